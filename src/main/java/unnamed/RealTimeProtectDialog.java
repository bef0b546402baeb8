/*
 * Shows a full-width, top-anchored prompt to turn on real-time protection and reports the choice
 * through ProtectListener. The button turns the setting on and calls onOpen, while back and
 * up_arrow both call onCancel. Each showing stores the current time through ServerConfig and logs
 * a Flurry event.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

public class RealTimeProtectDialog extends BaseDialog implements View.OnClickListener {
    private ProtectListener listener;
    /**
     * Must be set before any findViewById call, since the override searches it; the constructor
     * sets it before its lookups.
     */
    private View contentView;

    public RealTimeProtectDialog(Context context, ProtectListener listener) {
        super(context, R.style.CustomProgressDialog);
        getWindow().setGravity(Gravity.TOP);
        getWindow().setWindowAnimations(R.style.open_real_time_protect_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dialog_open_real_time, null);
        setContentView(contentView);
        // Width is widened to the screen through the window's attributes after the content is set.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(windowParams);

        // Not cancelable, so the back key and outside touches do not close it; only the three
        // wired views do.
        setCancelable(false);
        this.listener = listener;

        this.findViewById(R.id.back).setOnClickListener(this);
        this.findViewById(R.id.button).setOnClickListener(this);
        this.findViewById(R.id.up_arrow).setOnClickListener(this);

    }

    public interface ProtectListener {
        public void onCancel();

        public void onOpen();
    }

    @Override
    public void show() {
        super.show();
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 2);

        ServerConfig.setSpeedBoostRealTimeProtectShowTime(getContext(), System.currentTimeMillis());

        FlurryAgent.logEvent("实时保护——引导开启对话框(新)——展示");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 65);
                if(RealTimeProtectDialog.this.listener != null){
                    RealTimeProtectDialog.this.listener.onCancel();
                }
                break;
            case R.id.button:
                FlurryAgent.logEvent("实时保护——引导开启对话框(新)——点击开启");
                // The setting is switched on before onOpen runs, so the listener already sees it
                // enabled.
                SettingsManager.getSettingInstance(getContext()).setRealTimeProtect(
                        true);
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 64);
                if (listener != null) {
                    listener.onOpen();
                }
                break;
            case R.id.up_arrow:
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 65);
                if(RealTimeProtectDialog.this.listener != null){
                    RealTimeProtectDialog.this.listener.onCancel();
                }
                break;
        }
        // Runs after the switch for any clicked view, so every handled click closes the dialog.
        dismiss();
    }

    @Override
    public void setTitle(int resId){
        ((TextView)this.findViewById(R.id.title_text)).setText(resId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // Views are looked up in the inflated content view rather than the dialog window
    @Override
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }


}
