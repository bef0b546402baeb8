/*
 * Two-button guide dialog: cancel only dismisses, while OK first calls the optional
 * PopupGuideListener's openPopupWindow and then dismisses. Layout and click wiring happen in
 * onCreate.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;

public class PopupGuideDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Null until setListener; OK still dismisses without one.
     */
    private PopupGuideListener listener;

    public PopupGuideDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_guild_popup);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        TextView okButton=(TextView)findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                // The listener runs before the dialog closes.
                if(listener!=null){
                    listener.openPopupWindow();
                }
                dismiss();
                break;
        }
    }

    public interface PopupGuideListener{
        public void openPopupWindow();
    }

    public void setListener(PopupGuideListener listener){
        this.listener=listener;
    }


}
