package com.android.dazhihui.ui.delegate.screen.electroncontract;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;

/** An e-contract query (12436 state, 12438 history, 12440 cancelable): the table of function id_Mark. */
public class ElectronContractQuiry extends CashBaoQuirys {
}
