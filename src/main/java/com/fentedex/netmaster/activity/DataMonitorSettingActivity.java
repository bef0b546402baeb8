/*
 * Lets the user enter a monthly mobile data plan and the amount already used, both in MB, and
 * stores them in bytes in a DPreference store. onCreate loads the stored byte values, shows them
 * in MB in two fields and wires listeners. While the total is being typed, and only when the
 * loaded used amount is zero, the used field is filled with a suggestion based on how far the
 * month has gone. Saving parses both fields, shows a WarningDialog, and writes the values, a
 * Flurry event and the current month only when that dialog's SaveListener fires.
 */
package com.fentedex.netmaster.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.dialog.SaveListener;
import com.fentedex.netmaster.dialog.WarningDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import me.dozen.dpreference.DPreference;

public class DataMonitorSettingActivity extends BaseActivity implements View.OnClickListener {
    EditText totalDataEditText;
    EditText useDataEditText;
    /**
     * MB values loaded in onCreate and overwritten by the parse in onClick; the save callback
     * reads these fields, not the text boxes.
     */
    long totalDataMb = 0;
    long useDataMb = 0;
    DPreference prefs;
    private Button saveButton;

    private View returnView;

    /** Fraction of the current month that has passed, by day. */
    private static float getMonthProgress() {
        Calendar calendar = Calendar.getInstance();
        return (float) calendar.get(Calendar.DAY_OF_MONTH) / calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Maps the data plan size in MB to the bucket label reported to Flurry. */
    private static String getDataPlanLabel(long totalMb) {
        if (totalMb <= 50) {
            return "小于50M";
        } else if (totalMb <= 100) {
            return "50M-100M";
        } else if (totalMb <= 200) {
            return "100M-200M";
        } else if (totalMb <= 500) {
            return "200M-500M";
        } else if (totalMb <= 1000) {
            return "500M-1G";
        } else if (totalMb <= 2000) {
            return "1G-2G";
        } else if (totalMb <= 3000) {
            return "2G-3G";
        } else if (totalMb <= 5000) {
            return "3G-5G";
        } else if (totalMb <= 10000) {
            return "5G-10G";
        }
        return "大于10G";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_monitor_setting);

        prefs = new DPreference(this, "com.powerwifi_dpref");

        totalDataEditText = (EditText) findViewById(R.id.et_total_data_plane);
        useDataEditText = (EditText) findViewById(R.id.et_use_data_plane);

        saveButton = (Button) findViewById(R.id.save_button);
        returnView = findViewById(R.id.imgReturn);

        totalDataMb = 0;
        useDataMb = 0;

        if (prefs != null) {
            // Stored values are bytes, so dividing by 1024 twice gives MB, truncated:
            // 1,610,612,736 bytes shows as 1536. The -1 written for a zero plan also reads back as
            // 0, because Java integer division truncates toward zero.
            totalDataMb = prefs.getPrefLong("total_data_flow", 0) / 1024 / 1024;
            useDataMb = prefs.getPrefLong("use_data_flow", 0) / 1024 / 1024;
        }

        totalDataEditText.setText(String.valueOf(totalDataMb));
        useDataEditText.setText(String.valueOf(useDataMb));

        // A zero total is shown as an empty field so the user can type straight away; the focus
        // listener below puts the "0" back if the field is left empty.
        if (totalDataEditText.getText().toString().trim().equals("0")) {
            totalDataEditText.setText("");
        }
        totalDataEditText.requestFocus();

        saveButton.setOnClickListener(this);
        returnView.setOnClickListener(this);

        // Clearing "0" on focus and restoring "0" when the field loses focus while empty keeps a
        // number in the field for the parse on save.
        totalDataEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (totalDataEditText.getText().toString().equals("0")) {
                        totalDataEditText.setText("");
                    }
                } else {
                    if (totalDataEditText.getText().toString().trim().isEmpty()) {
                        totalDataEditText.setText("0");
                    }
                }
            }
        });


        totalDataEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {

                // Returning on empty text keeps the parseInt below from throwing on an empty
                // string.
                if (str.toString().isEmpty()) {
                    return;
                }

                try {
                    // A leading zero is stripped: "05" becomes "5", and setText re-enters this
                    // watcher with "5". The rest of this call still parses "05", which gives the
                    // same 5.
                    if (str.length() > 1 && String.valueOf(str.charAt(0)).equals("0")) {
                        String newStr = str.toString().substring(1);
                        totalDataEditText.setText(newStr);
                        totalDataEditText.setSelection(newStr.length());
                    }

                    // Suggestions run only while useDataMb is 0; once a save click parses a
                    // non-zero used value, typing no longer overwrites the used field.
                    if (useDataMb == 0) {
                        long lastTotal = prefs.getPrefLong("last_total_data_flow", 0);
                        // Example: a total of 1000 on day 15 of a 30-day month gives 1000 × 0.8 ×
                        // 0.5 = 400 MB, or 419,430,400 bytes. Text that parseInt rejects, such as
                        // a value beyond int range, throws and is caught below, leaving the used
                        // field unchanged.
                        long auto_use_data_flow = (long) (Integer.parseInt(str.toString().trim()) * 0.8 *
                                getMonthProgress() * 1024.0 * 1024.0);

                        // The suggestion never goes below the stored last_total_data_flow byte
                        // count; the larger value is shown in MB.
                        long max = auto_use_data_flow >= lastTotal ? auto_use_data_flow : lastTotal;

                        useDataEditText.setText(String.valueOf(max / 1024 / 1024));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        useDataEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (useDataEditText.getText().toString().trim().equals("0")) {
                        useDataEditText.setText("");
                    }
                } else {
                    if (useDataEditText.getText().toString().trim().isEmpty()) {
                        useDataEditText.setText("0");
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                onBackPressed();

                break;

            case R.id.save_button:
                // Set when either field fails Long.parseLong, for example empty text, non-digits
                // or a value too large for a long.
                boolean isInValid = false;

                try {
                    totalDataMb = Long.parseLong(totalDataEditText.getText().toString());
                    useDataMb = Long.parseLong(useDataEditText.getText().toString());
                } catch (Exception ex) {
                    isInValid = true;
                    ex.printStackTrace();
                }

                final WarningDialog dialog = new WarningDialog(this);
                Display display = getWindowManager().getDefaultDisplay();
                //此处可以设置dialog显示的位置
                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                // Stretches the dialog to the full display width.
                p.width = display.getWidth();
                dialog.getWindow().setAttributes(p);
                if (!isInValid) {
                    // A zero total shows the zero-plan warning and normalises the fields to "0".
                    if (totalDataMb == 0) {
                        dialog.setWarningContent(R.string.dialog_data_monitor_zero);

                        totalDataEditText.setText("0");
                        if (useDataMb == 0) {
                            useDataEditText.setText("0");
                        }
                    } else {
                        dialog.setWarningContent(R.string.dialog_data_monitor_change);
                    }

                    // Nothing is stored until the user confirms in the dialog; closing it any
                    // other way leaves the preferences unchanged.
                    dialog.setOnClickListener(new SaveListener() {
                        @Override
                        public void save() {
                            if (prefs != null) {
                                if (totalDataMb == 0) {
                                    // -1 in both keys marks that no plan is set; no Flurry event
                                    // is logged in this case.
                                    prefs.setPrefLong("total_data_flow", -1);
                                    prefs.setPrefLong("use_data_flow", -1);
                                } else {
                                    // The multiplication is done in long because totalDataMb is a
                                    // long: 2048 MB gives 2,147,483,648 bytes, just past the int
                                    // range.
                                    prefs.setPrefLong("total_data_flow", totalDataMb * 1024 * 1024);
                                    prefs.setPrefLong("use_data_flow", useDataMb * 1024 * 1024);

                                    String label = getDataPlanLabel(totalDataMb);

                                    Map<String, String> m = new HashMap<String, String>();
                                    m.put("设定套餐", label);
                                    FlurryAgent.logEvent("流量套餐--设定套餐", m);
                                }
                                // Calendar.MONTH is zero-based (January is 0), and it is stored
                                // for both zero and non-zero plans.
                                int month = Calendar.getInstance().get(Calendar.MONTH);
                                prefs.setPrefInt("data_mobile_set_month", month);
                            }
                            dialog.dismiss();
                            onBackPressed();
                        }
                    });
                } else {
                    // For unparseable input the dialog only dismisses itself, and nothing is
                    // stored.
                    dialog.setButtonContent();
                    dialog.setWarningContent(R.string.dialog_data_monitor_errordata);
                    dialog.setOnClickListener(new SaveListener() {
                        @Override
                        public void save() {
                            dialog.dismiss();
                        }
                    });
                }
                // The dialog is not shown if the activity is already finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }
}
