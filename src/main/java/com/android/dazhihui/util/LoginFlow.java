package com.android.dazhihui.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Walks the customer through the steps the trade server asks for after a login
 * (TradeLoginInfoScreen.loginInfo, from 22036): each step shows its text (1292: title, text,
 * flag split by \u0002) until the customer confirms it; the trade menu then moves to the next.
 * The position is kept across menus, so a step is shown once per login.
 */
public class LoginFlow {
    /** The step shown last; -1 before the steps of this login have begun. */
    public static int currentStep = -1;
    public static int stepCount;
    /** The menu shows the current step again instead of moving on. */
    public static boolean skipNextStep;
    /** Per step, the server's extra flag (6249). */
    public static String[] extraFlags;

    /** Told when the customer has confirmed a step (or the step could not be shown). */
    public interface LoginCallback {
        void onSuccess();

        void onFailure(String errorMsg);
    }

    private final LoginCallback callback;
    private BaseDialog dialog;

    public LoginFlow(LoginCallback callback) {
        this.callback = callback;
    }

    /** A step's dialog is open. */
    public boolean isBusy() {
        return dialog != null;
    }

    /** The login screen was left: the open step is dropped, the steps start again at the next login. */
    public void reset() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        currentStep = -1;
    }

    /** The screen a step opened came back done (result 2): the flow goes on. */
    public void resume() {
        callback.onSuccess();
    }

    /** Shows step `step`; past the last step the flow is over and nothing is shown. */
    public void start(Activity activity, int step, Fragment owner) {
        String[][] steps = TradeLoginInfoScreen.loginInfo;
        if (activity == null || steps == null || step < 0 || step >= steps.length || isBusy()) {
            return;
        }
        String[] parts = steps[step][0].split("\u0002", -1);
        if (parts.length < 2) {
            callback.onFailure(steps[step][0]);
            return;
        }
        dialog = new BaseDialog();
        dialog.setTitle(parts[0]);
        dialog.setContentText(parts[1]);
        dialog.setCancelable(false);
        dialog.setRightButton("确定", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                dialog = null;
                callback.onSuccess();
            }
        });
        dialog.showInActivity(activity);
    }
}
