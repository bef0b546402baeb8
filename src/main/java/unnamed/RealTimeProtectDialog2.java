/*
 * Centred, full-width info dialog with one button that dismisses it; an analytics event is logged
 * through FlurryAgent each time one is constructed. findViewById is overridden to search
 * contentView, which is why the button can be wired before setContentView.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;

public class RealTimeProtectDialog2 extends BaseDialog implements View.OnClickListener {


    View contentView;

    public RealTimeProtectDialog2(Context context) {
        super(context, R.style.CustomProgressDialog);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setWindowAnimations(R.style.operation_list_style);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_real_time_protect, null);
        // Works before setContentView because the override searches contentView, assigned on the
        // line above.
        findViewById(R.id.button).setOnClickListener(this);
        setContentView(contentView);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        FlurryAgent.logEvent("实时保护——FAQ对话框展示");
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }
}
