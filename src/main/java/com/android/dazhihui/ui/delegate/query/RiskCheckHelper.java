package com.android.dazhihui.ui.delegate.query;

import android.app.Activity;

import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * The risk tip an order screen shows before it sends an order for a risky product: the user reads
 * it and goes on (the listener runs) or leaves it (nothing is sent).
 */
public class RiskCheckHelper {
    private final Activity activity;

    public RiskCheckHelper(Activity activity) {
        this.activity = activity;
    }

    public void showRiskDialog(String name, String code, BaseDialog.DialogListener onConfirm) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("风险提示");
        dialog.setContentText("您委托的" + name + "（" + code + "）属于高风险品种，价格波动大，可能造成较大损失。请确认您已了解其风险，是否继续？");
        dialog.setLeftButton("取消", null);
        dialog.setRightButton("继续", onConfirm);
        dialog.setCancelable(false);
        dialog.showInActivity(activity);
    }
}
