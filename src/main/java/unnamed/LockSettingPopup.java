/*
 * A drop-down popup with a single text action whose label depends on a lock flag. show records the
 * flag, picks the label and toggles the popup: it opens when hidden and dismisses when already
 * showing. Tapping the action passes the recorded flag unchanged to the registered callback and
 * then closes the popup.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.netmaster.R;

public class LockSettingPopup extends PopupWindow implements
        View.OnClickListener {

    private Context context;
    private View contentView;

    private TextView disableText;
    /**
     * The label from the layout, captured once in bindViews so updateText can restore it after
     * replacing it with the enable string.
     */
    private CharSequence disableLabel;

    private CloseMenuCallback closeCallback;
    /**
     * The value passed to the most recent show call, echoed back to the callback on click.
     */
    private boolean lockEnabled=false;

    public LockSettingPopup(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_lock_setting_window, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        this.context = context;

        // bindViews must run first, because setListeners dereferences disableText, which is
        // assigned only there.
        bindViews();
        setListeners();
    }

    private void bindViews() {
        if (null == contentView) return;
        disableText = (TextView) contentView.findViewById(R.id.tv_disable);
        disableLabel = disableText.getText();
    }

    private void setListeners() {
         disableText.setOnClickListener(this);
    }

    /**
     * Every click dismisses the popup, but only the tv_disable view reaches the callback. Without
     * a callback, the click just closes the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_disable:
            if (closeCallback != null) {
                closeCallback.close(lockEnabled);
            }
            break;
        default:
            break;
        }
        dismiss();
    }

    /**
     * The label is updated even on the call that dismisses, so the flag and the text always match
     * the latest call.
     */
    public void show(View v, boolean lockEnabled) {
        this.lockEnabled=lockEnabled;
        updateText();
        if (!isShowing()) {
            showAsDropDown(v, 0, 0);
        } else {
            dismiss();
        }
    }

    private void updateText(){
        // The label shows the enable text when the lock is off; otherwise the text from the layout is restored.
        if(!lockEnabled&&disableText!=null){
            disableText.setText(R.string.screen_lock_enable);
        }else if(disableText!=null){
            disableText.setText(disableLabel);
        }
    }

    /**
     * Returns this so the callback can be attached in the same expression that builds the popup.
     */
    public LockSettingPopup addCloseMenuCallBack(CloseMenuCallback callback) {
        this.closeCallback = callback;
        return this;
    }

    public interface CloseMenuCallback {
        void close(boolean enable);
    }

}
