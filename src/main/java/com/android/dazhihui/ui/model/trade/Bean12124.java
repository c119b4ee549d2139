package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.ParsedResponse;

/** Order list (12124); EntrustPresenter's order and cancel lists, no field read yet. */
public class Bean12124 extends ParsedResponse {
}
