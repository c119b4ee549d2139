package com.mobile.update;

import android.app.Dialog;

/**
 * Keeps the one dialog the plugin shows at a time, so any screen's button can close it. Showing a
 * new dialog closes the one before.
 */
public class DialogManager {
    private static DialogManager instance;
    private Dialog current;

    private DialogManager() {
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public void show(Dialog dialog) {
        dismiss();
        current = dialog;
        dialog.show();
    }

    /** Closes the dialog on show, if any. */
    public void dismiss() {
        if (current != null) {
            if (current.isShowing()) {
                current.dismiss();
            }
            current = null;
        }
    }
}
