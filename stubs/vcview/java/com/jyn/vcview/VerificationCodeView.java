package com.jyn.vcview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the VerificationCodeView widget of the "vcview" library (com.jyn.vcview), outside
 * code that no registry serves: a row of six one-digit cells. Typing fills a cell and moves to the
 * next one, delete on an empty cell goes back; the listener hears each change (onTextChange) and
 * the whole code once every cell is filled (onComplete).
 */
public class VerificationCodeView extends LinearLayout {
    private static final int CELLS = 6;

    private OnCodeFinishListener listener;

    public interface OnCodeFinishListener {
        /** The code changed; text is what the cells hold now. */
        void onTextChange(View view, String text);

        /** Every cell is filled; code is the whole code. */
        void onComplete(View view, String code);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < CELLS; i++) {
            final EditText cell = new EditText(context);
            cell.setGravity(Gravity.CENTER);
            cell.setInputType(InputType.TYPE_CLASS_NUMBER);
            cell.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            final int index = i;
            cell.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onCellChanged(index, s.length() > 0);
                }
            });
            cell.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                            && cell.length() == 0 && index > 0) {
                        EditText previous = (EditText) getChildAt(index - 1);
                        previous.setText("");
                        previous.requestFocus();
                        return true;
                    }
                    return false;
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    private void onCellChanged(int index, boolean filled) {
        if (filled && index + 1 < getChildCount()) {
            getChildAt(index + 1).requestFocus();
        }
        String code = getCode();
        if (listener == null) {
            return;
        }
        listener.onTextChange(this, code);
        if (code.length() == getChildCount()) {
            listener.onComplete(this, code);
        }
    }

    private String getCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < getChildCount(); i++) {
            code.append(((EditText) getChildAt(i)).getText());
        }
        return code.toString();
    }
}
