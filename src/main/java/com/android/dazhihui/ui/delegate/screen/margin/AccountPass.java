package com.android.dazhihui.ui.delegate.screen.margin;

import android.os.Bundle;
import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.ui.delegate.DelegateManager;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeFormActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Changes a password of the trade account (extra type: 0 trade, 1 fund, 2 authentication, 3 communication
 * password; the title is its row of AccountPassTitles): the current one and the new one twice. 确定 sends
 * 13010 (1026 the type, 9031 the current, 9035 the new password; chosen, no code names the function) once
 * both new ones agree. A new trade password is the one the next login takes: the session is logged out
 * and the screen closes with result 1, which closes the menu that opened it too.
 */
public class AccountPass extends TradeFormActivity {
    protected EditText oldEdit, newEdit, confirmEdit;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showForm(R.layout.account_pass_layout);
        oldEdit = (EditText) findViewById(R.id.old_pass_et);
        newEdit = (EditText) findViewById(R.id.new_pass_et);
        confirmEdit = (EditText) findViewById(R.id.confirm_pass_et);
    }

    /** The type of the password changed. */
    protected int type() {
        return extras.getInt("type", 0);
    }

    @Override
    protected String title() {
        return getResources().getStringArray(R.array.AccountPassTitles)[type()];
    }

    @Override
    protected void submit() {
        String current = oldEdit.getText().toString();
        String next = newEdit.getText().toString();
        if (current.length() == 0 || next.length() == 0) {
            showPromptDialog(10);
        } else if (!next.equals(confirmEdit.getText().toString())) {
            promptTrade("两次输入的新密码不一致，请重新输入。");
        } else {
            send(TradeManager.createRequest("13010").put("1026", String.valueOf(type())).put("9031", current).put("9035", next));
        }
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        final boolean relogin = type() == 0;
        showMessage(relogin ? "交易密码修改成功，请使用新密码重新登录。" : result.get("1208"), new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                if (relogin) {
                    TradeManager.logout();
                    DelegateManager.getInstance().clearData();
                    setResult(1);
                }
                finish();
            }
        }, false);
    }
}
