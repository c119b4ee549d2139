package com.android.dazhihui.ui.delegate.screen.threetrade;

/** 互报成交确认买入/卖出 ("screenId" 6/7): the same order page. */
public class OrderWithEachOtherEntrust extends OrderConfirmEntrust {
}
