/*
 * Shows a full-width panel anchored to the bottom of the screen with the operation-list window
 * animation; tapping its fix button only dismisses it.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.netmaster.R;

public class AuthorRepairDialog extends BaseDialog implements View.OnClickListener {

	private View contentView;

	public AuthorRepairDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.operation_list_style);
		contentView = LayoutInflater.from(context).
				inflate(R.layout.dialog_author_repair, null);
		this.setContentView(contentView);
		// Width is set after setContentView so the window spans the full screen width.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
		findViewById(R.id.click_to_fix).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		dismiss();
	}
}
