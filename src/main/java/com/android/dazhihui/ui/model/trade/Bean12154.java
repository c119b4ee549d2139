package com.android.dazhihui.ui.model.trade;

import com.android.dazhihui.response.binding.ParsedResponse;

/** Deal list (12154); EntrustPresenter's deal query, no field read yet. */
public class Bean12154 extends ParsedResponse {
}
