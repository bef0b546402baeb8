/*
 * A dialog that asks for a star rating, then either sends a five-star user to the Play Store or
 * collects written feedback from anyone else. flowState holds the step. onClick's OK branch acts
 * on it, and playRatingHideAnimation moves it from 0 to 1 or 2 when its shrink animation ends.
 * Feedback is posted over HTTP on a background thread, and showSubmittedState then runs a timed
 * progress, check-mark and shrink sequence before dismissing. The cancel button and onCancel reset
 * the same RatePreferences counters. Creating the dialog counts a show.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.CustomTextView;
import com.fentedex.netmaster.view.RatingBar;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingDialog extends BaseDialog implements DialogInterface.OnCancelListener, View.OnClickListener{
    private Button okButton;
    private RatingBar ratingBar;
    private CustomTextView contentText;
    // 0: choosing a rating, 1: asking to rate on the Play Store, 2: writing feedback
    private int flowState = 0;
    private View ratingLayout;
    private EditText commentEdit;
    /**
     * Last positive value from the rating bar, 0 until one is picked; a value of exactly 5 leads
     * to step 1.
     */
    private float rating;
    private Context context;
    public RatingDialog(Context context) {
        super(context);
        // A transparent window background leaves only the layout's own shapes visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_rating);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        setOnCancelListener(this);
        okButton = (Button) findViewById(R.id.ok_button);
        contentText = (CustomTextView) findViewById(R.id.content_text);
        ratingLayout = findViewById(R.id.ratting_layout);
        okButton.setOnClickListener(this);
        // OK starts disabled and is enabled by a positive rating or by non-empty comment text.
        setOkButtonEnabled(false);
        commentEdit = (EditText) findViewById(R.id.ed_enter_comment);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabling follows the text length, so clearing the field disables OK again.
                if (s.length() > 0) {
                    setOkButtonEnabled(true);
                } else {
                    setOkButtonEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ratingBar = (RatingBar) findViewById(R.id.ratingBar_view);
        ratingBar.setClickable(true);
        ratingBar.setStar(0.0f);
        ratingBar.setStepSize(RatingBar.StepSize.Full);
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // A zero rating is ignored, so rating keeps its last positive value and OK stays
                // as it was.
                if (RatingCount > 0) {
                    setOkButtonEnabled(true);
                    rating = RatingCount;
                }
            }
        });
        // Increments the stored show count and stamps the show time each time onCreate runs.
        RatePreferences.setTotalRateShowTimes(context,RatePreferences.getTotalRateShowTimes(context) + 1);
        RatePreferences.setLastRatingShowTime(context);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                // The keyboard can be open only in step 2, where the comment field has focus.
                if (flowState == 2){
                    closeInput();
                }
                // These are the same resets as onCancel. They are repeated here because dismiss()
                // does not fire the cancel listener.
                RatePreferences.setInstallDate(context);
                RatePreferences.setCleanTimes(context,0);
                RatePreferences.setTodayBoostTimes(context,0);
                RatePreferences.setLastBoostTime(context,0L);
                this.dismiss();
                break;
            case R.id.ok_button:
                // Step 0 only starts the animation. flowState changes when the animation ends, and
                // OK is made unclickable when it starts, so a second tap in between does nothing.
                if (flowState == 0) {
                    playRatingHideAnimation();
                    try {
                        RatePreferences.setAgreeShowDialog(getContext(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(flowState == 1){
                    // Tries the Play Store app's own activity first. Any failure falls back to a
                    // plain VIEW intent. If nothing handles that intent, the method returns with
                    // the dialog still open and the flag unchanged.
                    try {
                        String packageName = getContext().getPackageName();
                        Intent intent = new Intent(Intent.ACTION_VIEW, PlayStoreUris.buildPlayStoreUri(packageName));
                        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        String packageName = getContext().getPackageName();
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, PlayStoreUris.buildPlayStoreUri(packageName));
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e2) {
                            return;
                        }
                    }
                    // 2.5 seconds after the store opens, posts an EventDebugToast from this
                    // background thread.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2500);
                                EventBus.getDefault().post(new EventDebugToast());
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    RatePreferences.setAgreeShowDialog(getContext(), false);
                    this.dismiss();
                } else if(flowState ==2){
                    // Empty text does nothing. Otherwise the comment is sent, the keyboard is
                    // hidden and the confirmation sequence starts.
                    String commentText = commentEdit.getText().toString();
                    if (!commentText.equals("")){
                        submitComment(commentText);
                        closeInput();
                        showSubmittedState();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void submitComment(final String commentText) {
        // Runs off the main thread because it builds the request and starts the HTTP call. Nothing
        // reports success or failure back to the dialog.
        Thread thread = new Thread(){
            @Override
            public void run() {
                Map<String,String> params = new HashMap<>();
                JSONObject jsonObject = new JSONObject();
                HttpClient httpClient = new HttpClient(context);
                try {
                    // Fields are added only when makeBasicParamJson returns true; otherwise
                    // nothing is sent.
                    if (ApiParamUtils.makeBasicParamJson(context, "feedback", jsonObject)) {
                        jsonObject.put("category", "Feedback");
                        jsonObject.put("content", commentText);
                        jsonObject.put("lang", LayoutUtils.getLanguageName(context));
                        // The float is concatenated as is, so a rating of 3 becomes "Rating_3.0".
                        jsonObject.put("contact", "Rating_"+rating);
                        String dataJson = jsonObject.toString();
                        params.put("data", dataJson);
                        // The signature is the MD5 of the exact JSON string plus a fixed suffix,
                        // so data and sig must be built from the same string.
                        params.put("sig", AppRunningUtils.MD5Encode(dataJson + "_YOUR_SIGN_SALT"));
                        if (NetworkUtils.isNetworkAvailable(context)){
                            httpClient.ajax("https://parameter.example/api.php", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                                @Override
                                public void callback(String url, JSONObject result, AjaxStatus response) {
                                    super.callback(url, result, response);
                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Shrinks the rating layout to zero over 400 ms, swaps its contents for step 1 or step 2, then
     * grows it back over 400 ms after a 400 ms delay.
     */
    private void playRatingHideAnimation() {
        ratingLayout.animate().scaleX(0.f).scaleY(0f).setDuration(400).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                okButton.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ratingBar.setVisibility(View.GONE);
                // Exactly 5 goes to the Play Store prompt, and any lower rating goes to the
                // feedback box.
                if (rating == 5) {
                    flowState = 1;
                    // OK is usable at once in step 1. In step 2 it waits for text, so the same
                    // button is re-enabled or kept off after being made unclickable at animation
                    // start.
                    setOkButtonEnabled(true);
                    contentText.setText(context.getResources().getString(R.string.thanks_rating) + "\n" + context.getResources().getString(R.string.ratting_go_gp));
                    okButton.setText(context.getResources().getString(R.string.ok_string));
                } else {
                    flowState = 2;
                    setOkButtonEnabled(false);
                    findViewById(R.id.edit_layout).setVisibility(View.VISIBLE);
                    contentText.setText(context.getResources().getString(R.string.thanks_rating) + "\n" + context.getResources().getString(R.string.edit_comment_title));
                    commentEdit.requestFocus();
                    okButton.setText(context.getResources().getString(R.string.btn_submit));
                }
                ratingLayout.animate().scaleX(1f).scaleY(1f).setDuration(400)
                        .setStartDelay(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The keyboard opens only after the layout has grown back, and only in the
                        // feedback step.
                        if(flowState==2){
                            AppRunningUtils.openKeyBoard(context);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * Timeline: at 0 ms OK is hidden and progress shown, at 2000 ms the spinner gives way to the
     * check mark, and at 2800 ms the layout shrinks for 400 ms and the dialog is dismissed. Each
     * step checks isShowing, so a dialog closed meanwhile is left alone.
     */
    private void showSubmittedState(){
        okButton.setVisibility(View.GONE);
        findViewById(R.id.pb_layout).setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isShowing()){
                    findViewById(R.id.pb_view).setVisibility(View.GONE);
                    findViewById(R.id.gou_view).setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isShowing()){
                                ratingLayout.animate().scaleX(0.f).scaleY(0f).setDuration(400).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        if (isShowing()){
                                            dismiss();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                }).start();

                            }
                        }
                    },800);
                }
            }
        },2000);



    }

    public void closeInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // commentEdit is null before onCreate runs, so then there is no window token to use.
        if (commentEdit != null){
            inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        try {
            View view = getWindow().peekDecorView();

            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changes clickability and background together instead of using setEnabled, so the button's
     * enabled state never changes.
     */
    private void setOkButtonEnabled(boolean isEnabled){
        if (isEnabled){
            okButton.setClickable(true);
            okButton.setBackgroundResource(R.drawable.selector_btn_green);
        } else{
            okButton.setClickable(false);
            okButton.setBackgroundResource(R.drawable.shape_dark_gray_bg);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Resets the install date and usage counters whenever the dialog is cancelled.
        RatePreferences.setInstallDate(context);
        RatePreferences.setCleanTimes(context,0);
        RatePreferences.setTodayBoostTimes(context,0);
        RatePreferences.setLastBoostTime(context,0L);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the bar is reset to zero stars after dismissal; the rating field keeps its value.
        if (ratingBar != null){
            ratingBar.setStar(0.0f);
        }
    }
}
