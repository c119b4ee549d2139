/*
 * Keeps texts, listeners and the send-button state in fields until onCreateView inflates the
 * layout, then applies them; setContent and setSendButtonState also update the views at once if
 * they already exist. Each button tap goes to its listener only; the dialog never dismisses
 * itself, so the caller's listeners must. getInputText is null until the views exist.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;

/**
 * Asks for an SMS code: a title, a text (where the code goes), the code field with a send button
 * whose look the caller sets while it counts down, and confirm / cancel buttons.
 */
public class SmsVerifyDialog extends DialogFragment {

    /**
     * One callback shape serves the send, confirm and cancel buttons.
     */
    public interface OnButtonClickListener {
        void onClick();
    }

    private String title;
    private String content;
    private String positiveText;
    private String negativeText;
    private OnButtonClickListener sendListener;
    private OnButtonClickListener positiveListener;
    private OnButtonClickListener negativeListener;
    private TextView contentView;
    private EditText codeInput;
    private Button sendButton;
    /** The send button's state set before the views exist: background, text colour, enabled, text. */
    private Object[] sendState;

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setOnSendListener(OnButtonClickListener listener) {
        this.sendListener = listener;
    }

    public void setPositiveButton(String text, OnButtonClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    public void setNegativeButton(String text, OnButtonClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
    }

    public void showDialog(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            // Skipped when there is no activity or it is finishing; the fragment tag is empty.
            show(activity.getFragmentManager(), "");
        }
    }

    /** The send button's look: background resource, text colour, whether it can be pressed, its text. */
    public void setSendButtonState(int background, int textColor, boolean enabled, String text) {
        // Boxed into an Object[] so onCreateView can replay it if the button does not exist yet;
        // the order background, colour, enabled, text must match the casts there.
        sendState = new Object[]{background, textColor, enabled, text};
        if (sendButton != null) {
            sendButton.setBackgroundResource(background);
            sendButton.setTextColor(textColor);
            sendButton.setEnabled(enabled);
            sendButton.setText(text);
        }
    }

    public String getInputText() {
        // Null before onCreateView, otherwise the field's current text, which may be empty.
        return codeInput == null ? null : codeInput.getText().toString();
    }

    public void clearInput() {
        if (codeInput != null) {
            // Does nothing before the views exist.
            codeInput.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops the dialog's own title bar; the layout's tv_title stands in for it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sms_verify_dialog, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        contentView.setText(content);
        codeInput = (EditText) view.findViewById(R.id.et_code);
        sendButton = (Button) view.findViewById(R.id.btn_get);
        // Replays a state set before the views existed; sendButton is now non-null, so the call
        // also applies it to the button.
        if (sendState != null) {
            setSendButtonState((Integer) sendState[0], (Integer) sendState[1], (Boolean) sendState[2], (String) sendState[3]);
        }
        // Null text keeps the send button's layout text, or the text just replayed.
        bind(sendButton, null, sendListener);
        bind((Button) view.findViewById(R.id.confirm), positiveText, positiveListener);
        bind((Button) view.findViewById(R.id.cancel), negativeText, negativeListener);
        return view;
    }

    private static void bind(Button button, String text, final OnButtonClickListener listener) {
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }
}
