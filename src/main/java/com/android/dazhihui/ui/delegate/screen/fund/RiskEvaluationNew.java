package com.android.dazhihui.ui.delegate.screen.fund;

/** The customer's risk evaluation as the fund screens read it: 1 once taken in the new (appropriateness) form, else 0. */
public class RiskEvaluationNew {
    public static int evaluationMode;
}
