package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

/** Base of the trade screens: a BaseActivity with the trade prompts. */
public class DelegateBaseActivity extends BaseActivity {

    /** A notice the user confirms with 确定. */
    public void promptTrade(String message) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(message);
        dialog.setRightButton("确定", null);
        dialog.showInActivity(this);
    }
}
