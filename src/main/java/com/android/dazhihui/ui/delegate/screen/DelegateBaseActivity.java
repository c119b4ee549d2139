package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

/** Base of the trade screens: a BaseActivity with the trade prompts and a loading dialog. */
public class DelegateBaseActivity extends BaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        onDataRefresh(true);
    }

    /**
     * The screen has come to the front: refreshRightNow asks it to reload what it shows.
     * Nothing to reload here.
     */
    public void onDataRefresh(boolean refreshRightNow) {
    }

    /** A notice the user confirms with 确定. */
    public void promptTrade(String message) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(message);
        dialog.setRightButton("确定", null);
        dialog.showInActivity(this);
    }

    /** The notice for a failed request: 0 no data from the server, 1 timeout, 2 network error. */
    public void promptError(int errorMode) {
        switch (errorMode) {
            case 0:
                promptTrade("未从服务器上取到数据，请重试。");
                break;
            case 1:
                promptTrade("网络连接超时，请重试。");
                break;
            default:
                promptTrade("网络连接异常，请重试。");
                break;
        }
    }
}
