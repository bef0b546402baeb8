/*
 * Inflates a ViewStub into a tip panel whose label passes clicks to the caller's listener, while a
 * tap elsewhere on the panel hides it, and show and dismiss switch it between VISIBLE and GONE.
 */
package unnamed;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.fentedex.netmaster.R;

public class SettingTipView {
	private View rootView;

	public SettingTipView(ViewStub stub,View.OnClickListener listener) {
		// A ViewStub can inflate only once, so each stub can back just one instance.
		rootView = stub.inflate();
		setupViews(listener);

	}

	private void setupViews(final View.OnClickListener listener) {
		TextView disableTv = (TextView) rootView.findViewById(R.id.tv_disable);
		disableTv.setText(R.string.setting_title);
		disableTv.setOnClickListener(listener);

		// The label's own listener takes its clicks, so tapping the label does not hide the panel.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void show() {
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);

		}
	}

	public void dismiss() {
		if (rootView != null) {
			rootView.setVisibility(View.GONE);
		}
	}

}
