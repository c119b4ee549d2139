package com.android.dazhihui.ui.delegate.screen;

import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.BaseDialog;

/** Base of the trade screens: a BaseActivity with the trade prompts and a loading dialog. */
public class DelegateBaseActivity extends BaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        onDataRefresh(true);
    }

    /**
     * The screen has come to the front: refreshRightNow asks it to reload what it shows.
     * Nothing to reload here.
     */
    public void onDataRefresh(boolean refreshRightNow) {
    }

    /** Opens the page url in the browser screen, telling it the code (a survey's code ...). */
    public void openUrlWithCode(String code, String url) {
        com.android.dazhihui.util.StockNavigator.openUrl(url + (url.contains("?") ? "&" : "?") + "code=" + code, this, null, null);
    }

    /** A notice the user confirms with 确定. */
    public void promptTrade(String message) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(message);
        dialog.setRightButton("确定", null);
        dialog.showInActivity(this);
    }

    /** The notice for a failed request: 0 no data from the server, 1 timeout, 2 network error. */
    public void promptError(int errorMode) {
        switch (errorMode) {
            case 0:
                promptTrade("未从服务器上取到数据，请重试。");
                break;
            case 1:
                promptTrade("网络连接超时，请重试。");
                break;
            default:
                promptTrade("网络连接异常，请重试。");
                break;
        }
    }


    /** Sends the trade call with the spinner showing; its answer comes to this screen's handleResponse. */
    protected TradeRequest2 send(TradeResult call) {
        TradeRequest2 request = new TradeRequest2(new TradePacket[]{new TradePacket(call.toBytes())});
        registRequestListener(request);
        sendRequest(request, true);
        return request;
    }

    /** Sends the request; with showProgress the spinner shows until its answer, error or timeout. */
    public void sendRequest(com.android.dazhihui.network.protocol.Request request, boolean showProgress) {
        if (showProgress && !isFinishing()) {
            getLoadingDialog().show();
        }
        sendRequest(request);
    }

    private void hideProgress() {
        if (getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void handleResponse(com.android.dazhihui.network.protocol.Request request, com.android.dazhihui.network.protocol.Response response) {
        hideProgress();
        super.handleResponse(request, response);
    }

    @Override
    public void netException(com.android.dazhihui.network.protocol.Request request, Exception ex) {
        hideProgress();
        super.netException(request, ex);
    }

    @Override
    public void handleTimeout(com.android.dazhihui.network.protocol.Request request) {
        hideProgress();
        super.handleTimeout(request);
    }

    /** A notice with 确定, which runs listener. */
    public void showMessage(String message, com.android.dazhihui.ui.widget.BaseDialog.DialogListener listener) {
        showMessage(message, listener, true);
    }

    /** A notice with 确定, which runs listener; cancelable says whether back or outside closes it. */
    public void showMessage(String message, com.android.dazhihui.ui.widget.BaseDialog.DialogListener listener, boolean cancelable) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(message);
        dialog.setRightButton("确定", listener);
        dialog.setCancelable(cancelable);
        dialog.showInActivity(this);
    }

    /** The HK-connect shareholder accounts {market, account, main flag} of 沪 (shSzType 0) or 深 (1); null when none. */
    public String[][] getAccounts(int shSzType) {
        return shSzType == 1 ? com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu.accounts21
                : com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu.accounts17;
    }

    /** Puts the HK-connect market of the request (1021): 17 for 沪 (shSzType 0), 21 for 深 (1). */
    public void fillMarketType(int shSzType, com.android.dazhihui.ui.delegate.model.TradeResult request) {
        request.put("1021", shSzType == 1 ? "21" : "17");
    }

    /** A notice for a form left incomplete: 10 a required password is empty. */
    public void showPromptDialog(int type) {
        switch (type) {
            case 10:
                promptTrade("请输入密码。");
                break;
            default:
                break;
        }
    }

    /** A notice with 确定 and nothing to run; cancelable says whether back or outside closes it. */
    public void showMessage(String message, boolean cancelable) {
        showMessage(message, null, cancelable);
    }

    /** The rows of the screen's query, kept by storeResult for a row's details. */
    private final java.util.List<java.util.Hashtable<String, String>> queryRows = new java.util.ArrayList<>();

    /** Keeps the rows of a page of the query from row offset on (a first page starts over). */
    public void storeResult(com.android.dazhihui.ui.delegate.model.TradeResult result, int offset) {
        while (queryRows.size() > offset) {
            queryRows.remove(queryRows.size() - 1);
        }
        queryRows.addAll(java.util.Arrays.asList(result.getRows()));
    }

    /** The fields of a kept row; null when there is none. */
    public java.util.Hashtable<String, String> getRowData(int index) {
        return index >= 0 && index < queryRows.size() ? queryRows.get(index) : null;
    }

    /** An item of the screen's option menu (resId) was chosen; nothing to do here. */
    public void onOptionMenuSelect(int resId) {
    }
}
