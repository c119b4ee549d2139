/*
 * Shows an agreement page loaded from the "url" extra. Ticking the select row records consent and
 * enables the send button. Sending posts a signed agreement record for the current trade account.
 * When the server reports success, the screen fetches the strategy definitions and opens
 * NewRobotMain directly for one definition, or StrategyMenu for several. Both network callbacks
 * post their raw response to ProtocolHandler, with what 0 for the agreement result and what 1 for
 * the definitions. The handler then calls the matching result method on this activity.
 */
package com.android.dazhihui.ui.strategy.protocol;

import com.android.dazhihui.util.Functions;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.strategy.StrategyMenu;
import com.android.dazhihui.ui.strategy.model.StrategyItem;
import com.android.dazhihui.ui.strategy.callback.HttpResultCallback;
import com.android.dazhihui.ui.strategy.robot.NewRobotMain;
import com.android.dazhihui.ui.widget.MyWebView;
import com.android.dazhihui.util.HttpClient2;
import com.android.dazhihui.util.StrategyUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StrategyProtocolScreen extends BaseActivity {
    /**
     * Set to true by the first tap on the select row and never reset afterwards.
     */
    private boolean agreed;
    private ProtocolHandler handler;
    private int markId;
    private Button sendButton;
    private ImageView selectIcon;
    private RelativeLayout selectLayout;
    /**
     * Page address from the intent, or an empty string when the extra is missing.
     */
    private String url;
    private MyWebView webView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.strategy_protocol_layout);
        readIntent();
        findViews();
        setListeners();
    }

    private void readIntent() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            this.url = data.getString("url", "");
            this.markId = data.getInt("id_Mark", 0);
        }
        // The handler is created here, before any listener can start a request, so every callback
        // has a target to post to.
        this.agreed = false;
        this.handler = new ProtocolHandler(this);
    }

    private void findViews() {
        this.webView = (MyWebView) this.findViewById(R.id.myWebView);
        this.selectLayout = (RelativeLayout) this.findViewById(R.id.sel_rl);
        this.selectIcon = (ImageView) this.findViewById(R.id.sel_iv);
        this.sendButton = (Button) this.findViewById(R.id.send_btn);
    }

    private void setListeners() {
        this.webView.loadUrl(this.url);
        this.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes agreeing one-way: a second tap does not uncheck the box or
                // disable sending.
                if (!agreed) {
                    agreed = true;
                    selectIcon.setImageResource(R.drawable.check_select);
                    sendButton.setEnabled(true);
                }
            }
        });
        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAgreement();
            }
        });
    }

    private void submitAgreement() {
        // The base params gain the account and agreement id "1" and are then sorted. The signature
        // is computed over those sorted entries, and the same sorted list is posted, with the sign
        // carried in a separate map.
        Map<String, String> params = StrategyUtils.createBaseParams();
        params.put("userAcct", TradeManager.getInstance().getCurrentAccount().getAccount());
        params.put("agreementId", "1");
        List<Map.Entry<String, String>> sortedEntries = StrategyUtils.sortEntries(params);
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("sign", StrategyUtils.signParams(sortedEntries));
        // The callback does no UI work itself; it wraps the raw response as message 0 for the
        // handler.
        HttpClient2.post("https://203.0.113.10:9443/v1/agreement-def/saveTrace", sortedEntries, extraParams, new HttpResultCallback() {
            @Override
            public void onResult(String result) {
                Log.d("protocolscreen", "result=" + result);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    private void onSignResult(String result) {
        // A null or empty response is ignored with no message shown.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code", "");
                // Code "0" with result true shows the success toast and chains straight into the
                // definitions request. Code "0" with result false shows the failure toast. Any
                // other code is turned into a message by StrategyUtils.getErrorMessage. A response
                // that cannot be parsed is only printed.
                if (code.equals("0")) {
                    if (json.optBoolean("result")) {
                        showShortToast("协议签署成功");
                        loadStrategyDefs();
                        return;
                    }
                    showShortToast("协议签署失败");
                    return;
                }
                showShortToast(StrategyUtils.getErrorMessage(code));
            } catch (Exception e) {
                Functions.printException(e);
            }
        }
    }

    private void loadStrategyDefs() {
        Map<String, String> params = StrategyUtils.createBaseParams();
        // Only the base params are used here; the sign comes from their sorted entries, while the
        // params map itself is passed to the GET request.
        List<Map.Entry<String, String>> sortedEntries = StrategyUtils.sortEntries(params);
        Map<String, String> extraParams = new HashMap<>();
        extraParams.put("sign", StrategyUtils.signParams(sortedEntries));
        HttpClient2.request("https://203.0.113.10:9443/v1/strategy-def/defs?", params, extraParams, "GET", new HttpResultCallback() {
            @Override
            public void onResult(String result) {
                Log.d("protocolscreen", "result=" + result);
                Message msg = Message.obtain();
                // Tagged 1 so the handler routes the response to onStrategyDefsResult.
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    private void onStrategyDefsResult(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code", "");
                if (code.equals("0")) {
                    JSONArray arr = json.optJSONArray("result");
                    // A missing result array, or an empty one, opens nothing.
                    if (arr != null) {
                        // A single strategy opens directly; several are listed in a menu
                        if (arr.length() == 1) {
                            JSONObject obj = arr.getJSONObject(0);
                            Bundle b = new Bundle();
                            // The definition's name goes under "name_Mark", the same key
                            // StrategyMenu uses when it opens NewRobotMain.
                            b.putString("name_Mark", obj.optString("name"));
                            startActivity(NewRobotMain.class, b);
                        } else if (arr.length() > 1) {
                            ArrayList<StrategyItem> list = new ArrayList<>();
                            // Each definition's name, depict and icon become the item's title,
                            // desc and icon, each defaulting to an empty string. For example,
                            // three definitions give a three-row menu.
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject obj2 = arr.getJSONObject(i);
                                StrategyItem sItem = new StrategyItem();
                                sItem.setTitle(obj2.optString("name", ""));
                                sItem.setDesc(obj2.optString("depict", ""));
                                sItem.setIcon(obj2.optString("icon", ""));
                                list.add(sItem);
                            }
                            Bundle b2 = new Bundle();
                            // The menu's header title comes from a string resource, not from the
                            // server data.
                            b2.putString("name_Mark", getResources().getString(R.string.Strategy_Trade));
                            b2.putSerializable("list", list);
                            startActivity(StrategyMenu.class, b2);
                        }
                    }
                } else {
                    showShortToast(StrategyUtils.getErrorMessage(code));
                }
            } catch (Exception e) {
                Functions.printException(e);
            }
        }
    }

    // Delivers network results to the screen on the main thread
    private static class ProtocolHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a finished screen alive.
         */
        private final WeakReference<StrategyProtocolScreen> screenRef;

        public ProtocolHandler(StrategyProtocolScreen screen) {
            this.screenRef = new WeakReference<>(screen);
        }

        @Override
        public void handleMessage(Message msg) {
            StrategyProtocolScreen screen = this.screenRef.get();
            // If the screen has already been collected, the message is dropped.
            if (screen != null) {
                // 0 carries the agreement response and 1 the definitions response; any other code
                // is ignored.
                switch (msg.what) {
                    case 0:
                        screen.onSignResult((String) msg.obj);
                        return;
                    case 1:
                        screen.onStrategyDefsResult((String) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
