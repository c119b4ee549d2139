package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.app.Activity;
import android.text.TextUtils;

import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.callback.CallbackHolder;
import com.android.dazhihui.ui.widget.BaseDialog;

/**
 * The appropriateness check an order screen runs before it sends a buy or a subscription: the
 * server (22010, through AppropriatenessQuery) compares the product with the customer's risk
 * level. A match lets the order go at once; a mismatch asks the user to confirm the server's
 * warning first; a refusal (no valid risk assessment ...) stops the order. One check runs at a
 * time; the screen that started it gets the outcome.
 */
public class AppropriatenessManager {

    /** The outcome of a check, told to the screen that started it. */
    public interface AppropriatenessCallback {
        /** The server's reason for refusing the order, told just before onCheckFailed. */
        default void onCheckMessage(String message) {
        }

        /** The order is not to be sent; message is the server's reason, null when the user declined. */
        void onCheckFailed(String message);

        /** The check could not be made (network error or timeout). */
        void onCheckError();

        /** The order may go; value is the one set with setBizCode (sent with the order as 6225). */
        default void onCheckPassed(String value) {
        }

        /** As onCheckPassed(value), with the category the check was started for (startCheck's category). */
        default void onCheckPassed(String value, String category) {
            onCheckPassed(value);
        }
    }

    private static AppropriatenessManager instance;

    private Activity activity;
    private AppropriatenessCallback callback;
    private CallbackHolder<TradeResult> holder;
    private String code;
    private String bizCode;
    /** The product type the check was started for (startCheck's category). */
    private String productType;
    /** A reply that asks the user to confirm, until the user answers. */
    private TradeResult pending;
    private BaseDialog dialog;
    /** Set with setProductInfo: code, name, product type, business type, market, risk level, investment term. */
    private String[] productInfo;

    public static synchronized AppropriatenessManager getInstance() {
        if (instance == null) {
            instance = new AppropriatenessManager();
        }
        return instance;
    }

    /** Forgets the check under way: its reply, if it still comes, is ignored. */
    public void reset() {
        activity = null;
        callback = null;
        holder = null;
        code = null;
        bizCode = null;
        pending = null;
        dialog = null;
    }

    /**
     * Asks the server whether the product (code 1036 in market 1021, shareholder account 1019,
     * productType 1026, flag 2315) suits the customer; the outcome goes to callback.
     */
    public void startCheck(Activity activity, AppropriatenessCallback callback, String code, String market,
                           String account, String productType, String businessType, String flag) {
        this.activity = activity;
        this.callback = callback;
        this.code = code;
        this.bizCode = null;
        this.productType = productType;
        this.pending = null;
        final CallbackHolder<TradeResult> query = new AppropriatenessQuery().queryAppropriateness(code, market, account, productType, flag);
        holder = query;
        query.setCallback(new CallbackHolder.Callback<TradeResult>() {
            private TradeResult result;

            @Override
            public void setResult(TradeResult result) {
                this.result = result;
            }

            @Override
            public void handleResponse(Request request, Response response) {
                if (holder != query) {
                    return;
                }
                if (!result.isSuccess()) {
                    AppropriatenessCallback target = AppropriatenessManager.this.callback;
                    reset();
                    target.onCheckMessage(result.getMessage());
                    target.onCheckFailed(result.getMessage());
                } else if ("1".equals(result.get("1396"))) {
                    pending = result;
                    resumeCheck();
                } else {
                    AppropriatenessManager.this.callback.onCheckPassed(bizCode, productType);
                }
            }

            @Override
            public void handleTimeout(Request request) {
                if (holder == query) {
                    AppropriatenessManager.this.callback.onCheckError();
                }
            }

            @Override
            public void netException(Request request, Exception ex) {
                if (holder == query) {
                    AppropriatenessManager.this.callback.onCheckError();
                }
            }
        });
    }

    /** The value the started check hands back through onCheckPassed ("1": the risk tip was confirmed). */
    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    /** The product the user confirmed the risk tip of, shown with a mismatch warning for the same code. */
    public void setProductInfo(String code, String name, String productType, String businessType,
                               String market, String riskLevel, String investTerm) {
        productInfo = new String[]{code, name, productType, businessType, market, riskLevel, investTerm};
    }

    /** The title and text of the appropriateness agreement a fund order shows before its check. */
    public String[] getAgreementTexts(android.content.Context context) {
        return context.getResources().getStringArray(com.android.dazhihui.R.array.appropriateness_agreement);
    }

    public boolean isCurrentCallback(AppropriatenessCallback callback) {
        return callback != null && this.callback == callback;
    }

    /** A mismatch warning waits for the user and is not on screen (the screen was left meanwhile). */
    public boolean hasPendingCheck() {
        return pending != null && (dialog == null || !dialog.isAdded());
    }

    /** Shows the waiting mismatch warning: confirming lets the order go, cancelling stops it. */
    public void resumeCheck() {
        if (pending == null) {
            return;
        }
        StringBuilder text = new StringBuilder(TextUtils.isEmpty(pending.get("1208")) ? "" : pending.get("1208"));
        if (productInfo != null && productInfo[0] != null && productInfo[0].equals(code)) {
            text.append("\n产品：").append(productInfo[1]).append("（").append(productInfo[0]).append("）");
            if (!TextUtils.isEmpty(productInfo[5])) {
                text.append("\n您的风险等级：").append(productInfo[5]);
            }
        }
        final AppropriatenessCallback target = callback;
        dialog = new BaseDialog();
        dialog.setTitle("适当性匹配提示");
        dialog.setContentText(text.toString());
        dialog.setLeftButton("取消", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                pending = null;
                target.onCheckFailed(null);
            }
        });
        dialog.setRightButton("确认继续", new BaseDialog.DialogListener() {
            @Override
            public void onListener() {
                pending = null;
                target.onCheckPassed(bizCode, productType);
            }
        });
        dialog.setCancelable(false);
        dialog.showInActivity(activity);
    }
}
