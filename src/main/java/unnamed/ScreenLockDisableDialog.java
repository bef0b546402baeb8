/*
 * Confirmation dialog 280dp wide whose text, title, icon and OK label callers can change through
 * setters after construction. Cancel only dismisses; OK dismisses and then calls doDisable.
 * dismiss is overridden to call the listener's onDismiss each time, so on OK the listener hears
 * onDismiss before doDisable.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.netmaster.R;

public class ScreenLockDisableDialog extends BaseDialog implements View.OnClickListener {
    private ScreenLockDisableListener listener;

    public ScreenLockDisableDialog(Context context ,ScreenLockDisableListener listener) {
        super(context, R.style.CustomProgressDialog);
        // DensityUtil turns 280dp into pixels for the fixed content width.
        int width = DensityUtil.dp2Px(280);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_screenlock_disable, null), params);
        this.listener = listener;
        setListeners();
    }

    private void setListeners() {
        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    /**
     * Does nothing if the layout has no content_textview.
     */
    public void setContent(int resId) {
        TextView contentTextView = (TextView) findViewById(R.id.content_textview);
        if(contentTextView!=null){
            contentTextView.setText(resId);
        }
    }
    /**
     * Same as setIcon with the green circle background and the about icon text.
     */
    public void set_NM_icon(){
        TextView icon = (TextView) findViewById(R.id.icon);
        if(icon!=null){
            icon.setBackgroundResource(R.drawable.shape_circle_green);
            icon.setText(R.string.icon_about);
        }
    }

    /**
     * Unlike the setters around it there is no null check, so ok_button must exist, as
     * setListeners already requires.
     */
    public void setOkButtonText(int resId) {
        ((TextView) findViewById(R.id.ok_button)).setText(resId);
    }

    @Override
    public void setTitle(int id) {
        ((TextView) findViewById(R.id.title_textview)).setText(id);
    }

    public void setIcon(int backgroundResId, int textResId) {
        TextView icon = (TextView) findViewById(R.id.icon);
        if(icon!=null){
            icon.setBackgroundResource(backgroundResId);
            icon.setText(textResId);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                dismiss();
                if(listener!=null){
                    listener.doDisable();
                }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(listener!=null){
            listener.onDismiss();
        }
    }

    public interface ScreenLockDisableListener{
        public void doDisable();
        public void onDismiss();

    }
}
