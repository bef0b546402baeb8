/*
 * Lets the user pick Celsius or Fahrenheit with two radio buttons and reports the choice through
 * TempConfirmListener on confirm. The radio group listener keeps celsiusSelected in step with the
 * checked button, and the confirm click reads that field.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fentedex.netmaster.R;

public class TemperatureDialog extends BaseDialog implements
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    Context context;

    RadioButton celsiusButton;
    RadioButton fahrenheitButton;

    /**
     * Starts false, so confirming before any button is checked reports Fahrenheit; the value
     * changes only through onCheckedChanged.
     */
    boolean celsiusSelected = false;

    private TempConfirmListener listener;

    public TemperatureDialog(Context context, TempConfirmListener listener) {
        super(context, R.style.CustomProgressDialog);
        Resources res = context.getResources();
        int windowWidth = res.getDisplayMetrics().widthPixels;
        int marginPadding = res.getDimensionPixelOffset(R.dimen.dp16);
        // Width is the smaller of the dp339 dimension and the window width minus the dp16
        // dimension. With 1017 px against 1080 - 48 = 1032 px, for example, the dialog keeps 1017
        // px.
        int targetWidth = res.getDimensionPixelOffset(R.dimen.dp339);
        int finalWidth = targetWidth;
        if (targetWidth > windowWidth - marginPadding) {
            finalWidth = windowWidth - marginPadding;
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(finalWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dailog_weather_temperature, null), params);
        this.context = context;
        this.listener = listener;

        bindViews();

    }

    private void bindViews() {
        celsiusButton = (RadioButton) findViewById(R.id.rbtn_temp_c);
        fahrenheitButton = (RadioButton) findViewById(R.id.rbtn_temp_f);
        ((RadioGroup) findViewById(R.id.rgroup_temp)).setOnCheckedChangeListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * Call this after construction, once bindViews has registered the group listener. Checking a
     * button inside the RadioGroup fires onCheckedChanged, which updates celsiusSelected.
     */
    public void setData(boolean isCel) {
        if (isCel) {
            celsiusButton.setChecked(true);
        } else {
            fahrenheitButton.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbtn_temp_c:
                celsiusSelected = true;
                break;
            case R.id.rbtn_temp_f:
                celsiusSelected = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // The listener is notified before dismiss, and with a null listener the click just
                // closes the dialog.
                if (listener != null) {
                    listener.onTempConfirm(celsiusSelected);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface TempConfirmListener {
        public void onTempConfirm(boolean isCelsius);
    }

}
