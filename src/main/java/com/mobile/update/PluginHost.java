package com.mobile.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * The frame a plugin screen runs in: it switches to the plugin's other screens and asks before
 * the user leaves the payment.
 */
public class PluginHost {
    private final Activity activity;

    public PluginHost(Activity activity) {
        this.activity = activity;
    }

    /** Shows another plugin screen in place of the current one. */
    public void changeSubActivity(Intent intent) {
        activity.startActivity(intent);
    }

    /**
     * Asks whether to quit the payment: "back to merchant" leaves the plugin, "cancel" closes the
     * question.
     */
    public void quitNotice() {
        Dialog dialog = new Dialog(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(activity);
        message.setText(R.string.upomp_quit_notice);
        Button back = new Button(activity);
        back.setText(R.string.upomp_back_to_merchant);
        back.setOnClickListener(new BackToMerchantListener(this));
        Button cancel = new Button(activity);
        cancel.setText(R.string.upomp_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().dismiss();
            }
        });
        box.addView(message);
        box.addView(back);
        box.addView(cancel);
        dialog.setContentView(box);
        DialogManager.getInstance().show(dialog);
    }
}
