package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.TradeFormActivity;

/**
 * A form of the option account (R.layout.stockoptions_form), and of the margin account's collateral transfer
 * and interest payments: a line of information, a code, a choice of two, a price and a quantity, and 确定;
 * each screen shows the parts it uses.
 */
public abstract class StockOptionsForm extends TradeFormActivity {
    protected TextView infoText;
    protected EditText codeEdit, priceEdit, amountEdit;
    protected RadioGroup modeGroup;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showForm(R.layout.stockoptions_form);
        infoText = (TextView) findViewById(R.id.info_tv);
        codeEdit = (EditText) findViewById(R.id.code_et);
        priceEdit = (EditText) findViewById(R.id.price_et);
        amountEdit = (EditText) findViewById(R.id.amount_et);
        modeGroup = (RadioGroup) findViewById(R.id.mode_group);
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                codeChanged(s.toString());
            }
        });
        initForm();
    }

    /** The code field now reads code; nothing to do here. */
    protected void codeChanged(String code) {
    }

    /** Labels the form's parts (null hides one) and loads what it shows first. */
    protected abstract void initForm();

    /** 确定. */
    protected abstract void submit();

    protected void label(View view, String hint) {
        view.setVisibility(hint == null ? View.GONE : View.VISIBLE);
        if (view instanceof TextView) {
            ((TextView) view).setHint(hint);
        }
    }

    /** Names the two choices; the first is checked. */
    protected void modes(String first, String second) {
        ((RadioButton) findViewById(R.id.mode_first)).setText(first);
        ((RadioButton) findViewById(R.id.mode_second)).setText(second);
        modeGroup.check(R.id.mode_first);
    }

    /** "0" for the first choice, "1" for the second. */
    protected String mode() {
        return modeGroup.getCheckedRadioButtonId() == R.id.mode_second ? "1" : "0";
    }
}
