/*
 * Two-button dialog that builds its layout in onCreate; OK calls the optional listener's
 * opensystemsting and then dismisses, while cancel only dismisses. If content holds text when
 * onCreate runs, it replaces the layout's content text.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentedex.netmaster.R;

public class SystemSettingGuideDialog extends BaseDialog implements View.OnClickListener {

	private SystemSettingGuideListener listener;

	/**
	 * Read once in onCreate; null keeps the layout's own text.
	 */
	private String content = null;

	private Context context = null;

	public SystemSettingGuideDialog(Context context) {
		super(context, R.style.ProcessCleanDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_seting_guid);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
		if (content != null) {
			((TextView) findViewById(R.id.content_text)).setText(content);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			dismiss();
			break;
		case R.id.ok_button:
			// The listener runs before the dialog closes, and OK still dismisses when none is set.
			if (listener != null) {
				listener.opensystemsting();
			}
			dismiss();
			break;
		}

	}

	public interface SystemSettingGuideListener {
		public void opensystemsting();
	}

	public void setListener(SystemSettingGuideListener listener) {
		this.listener = listener;
	}

}
