package com.fentedex.netmaster.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import unnamed.BaseDialog;

/**
 * Asks to confirm a change: a message with cancel and save buttons. Cancel closes the dialog; save
 * goes to the SaveListener, which closes it when done.
 */
public class WarningDialog extends BaseDialog implements View.OnClickListener {

    private final TextView contentText;
    private final Button cancelButton;
    private final Button saveButton;
    private SaveListener saveListener;

    public WarningDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_warning);
        contentText = (TextView) findViewById(R.id.tv_warning_content);
        cancelButton = (Button) findViewById(R.id.btn_warning_cancel);
        saveButton = (Button) findViewById(R.id.btn_warning_save);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    public void setWarningContent(int resId) {
        contentText.setText(resId);
    }

    /**
     * For a message that needs no choice: only one button is left, reading OK.
     */
    public void setButtonContent() {
        cancelButton.setVisibility(View.GONE);
        saveButton.setText(android.R.string.ok);
    }

    public void setOnClickListener(SaveListener listener) {
        this.saveListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            if (saveListener != null) {
                saveListener.save();
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
    }
}
