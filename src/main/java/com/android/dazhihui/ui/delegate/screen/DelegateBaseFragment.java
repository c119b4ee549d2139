package com.android.dazhihui.ui.delegate.screen;

import android.app.Dialog;

import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * Base of the trade pages shown inside a screen: a BaseFragment with the trade prompts and the
 * loading dialog of the screen that holds it (a BaseActivity); P is the type of the page's
 * presenter, if it has one.
 */
public class DelegateBaseFragment<P> extends BaseFragment implements com.android.dazhihui.base.view.BaseModel {
    /** The page's presenter (the page makes it). */
    protected P presenter;
    /** Whether the page's next data load also asks for the stock's own data. */
    protected boolean requestStock;

    /** The spinner of the holding screen. */
    public Dialog getLoadingDialog() {
        return ((BaseActivity) getActivity()).getLoadingDialog();
    }

    /** Sends the request; with showProgress the spinner shows until its answer, error or timeout. */
    public void sendRequest(Request request, boolean showProgress) {
        if (showProgress && getActivity() != null && !getActivity().isFinishing()) {
            getLoadingDialog().show();
        }
        sendRequest(request);
    }

    private void hideProgress() {
        if (getActivity() != null && getLoadingDialog().isShowing()) {
            getLoadingDialog().dismiss();
        }
    }

    @Override
    public void handleResponse(Request request, Response response) {
        hideProgress();
        super.handleResponse(request, response);
    }

    @Override
    public void netException(Request request, Exception ex) {
        hideProgress();
        super.netException(request, ex);
    }

    @Override
    public void handleTimeout(Request request) {
        hideProgress();
        super.handleTimeout(request);
    }

    /** The spinner of a presenter's request (BaseModel). */
    public void showLoading() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getLoadingDialog().show();
        }
    }

    /** The HK-connect shareholder accounts of 沪 (shSzType 0) or 深 (1), as the holding screen has them. */
    public String[][] getAccounts(int shSzType) {
        return ((DelegateBaseActivity) getActivity()).getAccounts(shSzType);
    }

    /** The cached HK-connect price tick rules of 沪 (0) or 深 (1); null before they are read. */
    public String[][] queryRuleTable(int shSzType) {
        return shSzType == 1 ? com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu.szPriceRules
                : com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu.shPriceRules;
    }

    /** A question with 确定 (confirm) and 取消 (cancel). */
    public void showConfirmDialog(String message, BaseDialog.DialogListener confirm, BaseDialog.DialogListener cancel,
                                  boolean cancelable) {
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(message);
        dialog.setRightButton("确定", confirm);
        dialog.setLeftButton("取消", cancel);
        dialog.setCancelable(cancelable);
        dialog.showInActivity(getActivity());
    }

    /** The holding trade screen's notice for a form left incomplete (DelegateBaseActivity.showPromptDialog). */
    public void showPromptDialog(int type) {
        ((DelegateBaseActivity) getActivity()).showPromptDialog(type);
    }

    /** The page became shown (true) or hidden (false) as its pager changed pages. */
    public void onFragmentChanged(boolean visible) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onFragmentChanged(isVisibleToUser);
    }

    /** The spinner, when show is true. */
    public void showLoading(boolean show) {
        if (show) {
            showLoading();
        }
    }

    /** Sets up the requests the page sends; the base's pages make each as they send it. */
    public void prepareRequests() {
    }

    public void hideLoading() {
        hideProgress();
    }

    /** A presenter's notice (BaseModel): as promptTrade. */
    public void displayDialog(String message) {
        promptTrade(message);
    }

    /** A presenter's short message (BaseModel). */
    public void showMsg(String message) {
        showShortToast(message);
    }

    public void showMsg(int resId) {
        showShortToast(resId);
    }

    /** The holding screen's notice with its own buttons (BaseActivity.promptTrade). */
    public void promptTrade(String title, String content, String confirmText, String cancelText,
            BaseDialog.DialogListener confirmListener, BaseDialog.DialogListener cancelListener,
            BaseDialog.DialogListener dismissListener) {
        ((com.android.dazhihui.ui.screen.BaseActivity) getActivity()).promptTrade(title, content, confirmText, cancelText,
                confirmListener, cancelListener, dismissListener);
    }

    /** A notice the user confirms with 确定. */
    public void promptTrade(String message) {
        showMessage(message, null);
    }

    /** A notice with 确定, which runs listener. */
    public void showMessage(String message, BaseDialog.DialogListener listener) {
        showMessage(message, listener, true);
    }

    /** A notice with 确定 and nothing to run; cancelable says whether back or outside closes it. */
    public void showMessage(String message, boolean cancelable) {
        showMessage(message, null, cancelable);
    }

    private void showMessage(String message, BaseDialog.DialogListener listener, boolean cancelable) {
        if (getActivity() == null) {
            return;
        }
        BaseDialog dialog = new BaseDialog();
        dialog.setTitle("提示信息");
        dialog.setContentText(message);
        dialog.setRightButton("确定", listener);
        dialog.setCancelable(cancelable);
        dialog.showInActivity(getActivity());
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    /** Sets up the views the page shares with its base, after its own are found; the base has none. */
    public void initBaseView() {
    }

    public void setRequestStock(boolean requestStock) {
        this.requestStock = requestStock;
    }

    /** Reads the page's arguments (getArguments()) before its views are made. */
    public void readArguments() {
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /** Opens the screen cls with the extras (null for none). */
    public void startActivity(Class<?> cls, android.os.Bundle extras) {
        android.content.Intent intent = new android.content.Intent(getActivity(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** The rows of the page's query replies, page after page (setTradeData). */
    private final java.util.List<java.util.Hashtable<String, String>> tradeRows = new java.util.ArrayList<>();

    /** Keeps the reply's rows as the page at row offset: rows from the offset on are replaced. */
    public void setTradeData(com.android.dazhihui.ui.delegate.model.TradeResult result, int offset) {
        int from = Math.max(0, Math.min(offset, tradeRows.size()));
        tradeRows.subList(from, tradeRows.size()).clear();
        tradeRows.addAll(java.util.Arrays.asList(result.getRows()));
    }

    /** Row index of the replies kept by setTradeData; null past the last. */
    public java.util.Hashtable<String, String> getTradeRow(int index) {
        return index >= 0 && index < tradeRows.size() ? tradeRows.get(index) : null;
    }

    private final com.android.dazhihui.request.DisposableContainer requests = new com.android.dazhihui.request.DisposableContainer();

    /** Keeps a request the page made (a DataRequest.Builder) until the page goes: it is then released. */
    public void collect(com.android.dazhihui.request.Disposable request) {
        requests.add(request);
    }

    @Override
    public void onDestroy() {
        requests.disposeAll();
        super.onDestroy();
    }

    /** The notice for a failed request, as the holding trade screen words it (DelegateBaseActivity.promptError). */
    public void promptError(int errorMode) {
        if (getActivity() instanceof DelegateBaseActivity) {
            ((DelegateBaseActivity) getActivity()).promptError(errorMode);
        }
    }
}
