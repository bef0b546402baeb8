package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

import com.fentedex.netmaster.R;

/**
 * Tells the user which permission to switch on while the system settings page is open. It is
 * built on the application context, so the caller gives it an overlay window type.
 */
public class AuthorityDialog extends BaseDialog implements View.OnClickListener {

    public AuthorityDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_authority);
        findViewById(R.id.btn_authority_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
