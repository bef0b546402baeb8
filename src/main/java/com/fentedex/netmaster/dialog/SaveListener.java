package com.fentedex.netmaster.dialog;

/**
 * Called when the user confirms a WarningDialog.
 */
public interface SaveListener {
    void save();
}
