package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.TradeFormActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * 风险测评, as TradeManager.startRiskEvaluation opens it for the kind of account in extra "category"
 * (1 stock, 2 fund, 7 OTC): the questionnaire of the trade server (12278: 6229 question no., 6230 text,
 * 6231 the options "A.…|B.…"), one choice each; 提交 sends the answers (12280, 6232 "no:letter,…"), which
 * the server scores and records as the customer's risk level (read back with 12282, RiskAbilityQuery).
 */
public class RiskEvaluationNew extends TradeFormActivity {
    /** 1 once the customer took the evaluation in this (the appropriateness) form, else 0. */
    public static int evaluationMode;

    private LinearLayout questionsView;
    private TradeRequest2 questionsRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        showForm(R.layout.risk_evaluation_layout);
        questionsView = (LinearLayout) findViewById(R.id.ll_questions);
        questionsRequest = send(TradeManager.createRequest("12278").put("1671", category()));
    }

    /** The kind of account assessed (1671): extra "category", 2 (fund) without it. */
    private String category() {
        return String.valueOf(extras.getInt("category", 2));
    }

    @Override
    protected String title() {
        return getString(R.string.HZ_JJFXCF);
    }

    /** Sends the checked option of each question; a question left open is sent without one. */
    @Override
    protected void submit() {
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < questionsView.getChildCount(); i++) {
            View child = questionsView.getChildAt(i);
            if (child instanceof RadioGroup && ((RadioGroup) child).getCheckedRadioButtonId() != -1) {
                RadioButton checked = (RadioButton) child.findViewById(((RadioGroup) child).getCheckedRadioButtonId());
                answers.append(answers.length() > 0 ? "," : "").append(child.getTag()).append(':').append(checked.getTag());
            }
        }
        send(TradeManager.createRequest("12280").put("1671", category()).put("6232", answers.toString()));
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        if (req != questionsRequest) {
            evaluationMode = 1;
            showMessage(result.getString(0, "1208", ""), new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    finish();
                }
            }, false);
            return;
        }
        questionsView.removeAllViews();
        for (int i = 0; i < result.getRowCount(); i++) {
            TextView question = new TextView(this);
            question.setText(result.getString(i, "6229", "") + "." + result.getString(i, "6230", ""));
            questionsView.addView(question);
            RadioGroup options = new RadioGroup(this);
            options.setTag(result.getString(i, "6229", ""));
            for (String option : result.getString(i, "6231", "").split("\\|")) {
                RadioButton button = new RadioButton(this);
                button.setId(View.generateViewId());
                button.setText(option);
                button.setTag(option.substring(0, 1));
                options.addView(button);
            }
            questionsView.addView(options);
        }
    }
}
