package com.mobile.update;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.dazhihui.R;

/**
 * Starts a balance query for a bank card. The query (card number, card password) is handed to the
 * screen's submit handler as one message, which the plugin's transport behind that handler
 * answers.
 */
public class BankCardBalanceQueryRequester {

    /**
     * Sends the query under {@code cmdId} (message what; data "pan" and "password"). An empty
     * card number is not sent: the user is asked for one instead. Nothing is sent for a screen
     * that is closing.
     */
    public static void send(String pan, String password, int cmdId, Context context, Activity owner, Handler handler) {
        if (owner.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(pan)) {
            Toast.makeText(context, R.string.upomp_input_card_number, Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle query = new Bundle();
        query.putString("pan", pan);
        query.putString("password", password);
        Message message = handler.obtainMessage(cmdId);
        message.setData(query);
        message.sendToTarget();
    }
}
