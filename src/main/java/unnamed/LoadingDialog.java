package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fentedex.netmaster.R;

/**
 * Small dialog with a spinner and a line of text telling what is being waited for.
 */
public class LoadingDialog extends BaseDialog {

    private final TextView loadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        loadingText = (TextView) findViewById(R.id.tv_loading_text);
    }

    public void setLoadingText(int resId) {
        loadingText.setText(resId);
        loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves only the spinner.
     */
    public void hideLoadText() {
        loadingText.setVisibility(View.GONE);
    }
}
