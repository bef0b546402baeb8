package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.fentedex.netmaster.R;

/**
 * Explains why usage access is needed (to see each app's traffic) and opens its settings page on
 * confirmation.
 */
public class PromptDialog extends BaseDialog implements View.OnClickListener {

    private final Activity activity;

    public PromptDialog(Activity activity) {
        super(activity, R.style.CustomProgressDialog);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_prompt);
        findViewById(R.id.btn_prompt_cancel).setOnClickListener(this);
        findViewById(R.id.btn_prompt_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_prompt_ok) {
            PermissionUtils.showUsageAccessSettings(activity);
        }
        dismiss();
    }
}
