/*
 * Shows the agreements carried in an ElecSignInfo extra for one sign type (1 or 2) and records
 * which ones the user has clicked. init reads the intent, reloads names recorded earlier for that
 * type from the static typeOneSigned or typeTwoSigned list, and then builds the views, which
 * depend on both steps. An agreement of type "0" sends a signing request chosen by the sign type,
 * and type "1" opens its URL. onPause compares the number of recorded names with the number of
 * agreements, writes 0, 2 or 1 into the matching static state field of CashBaoOneKeySignActivity,
 * and stores the names back into the static list so a later instance starts from them.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

public class CashBaoElecSignActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private ElecSignInfo signInfo = null;
    private ArrayList<SignDomin> signDomins = null;
    private LinearLayout container = null;
    private DzhHeader header;
    private int signType = 0;
    /**
     * Names of agreements clicked in this screen or in earlier ones of the same sign type; the
     * list drives the grey colouring and the state written in onPause.
     */
    private List<String> signedNames = new ArrayList<String>();

    /**
     * Static, so recorded names outlive this activity and are shared by every instance of the same
     * sign type.
     */
    public static List<String> typeTwoSigned = new ArrayList<String>();
    public static List<String> typeOneSigned = new ArrayList<String>();
    /**
     * Set in buildLinks; stays 0 when no agreements arrived.
     */
    private int signCount;
    private TradeRequest2 typeTwoRequest;
    private TradeRequest2 typeOneRequest;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.trade_cashbao_elec_sign_layout);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        readIntent();
        restoreSigned();
        initViews();
    }

    /**
     * Needs signType from readIntent; a type other than 1 or 2 restores nothing.
     */
    private void restoreSigned() {
        switch (signType) {
            case 1:
                signedNames.addAll(typeOneSigned);
                break;
            case 2:
                signedNames.addAll(typeTwoSigned);
                break;
        }
    }

    private void buildLinks() {
        // A single agreement is handled at once without drawing links: the state for its type is
        // set to 0 and onSignClicked runs with isSingle true.
        if (signDomins == null) {
            return;
        }
        signCount = signDomins.size();
        if (signCount == 1) {
            switch (signType) {
                case 1:
                    CashBaoOneKeySignActivity.typeOneSignState = 0;
                    break;
                case 2:
                    CashBaoOneKeySignActivity.typeTwoSignState = 0;
                    break;
            }
            onSignClicked(null, signDomins.get(0), true);
        } else {
            // Each agreement becomes an underlined text link, grey if already recorded and blue
            // otherwise; with recorded names A and B, a third agreement C is drawn blue.
            for (int i = 0; i < signCount; i++) {
                final TextView textView = new TextView(this);
                textView.setTextSize(22f);
                if (signedNames.contains(signDomins.get(i).name)) {
                    textView.setTextColor(Color.LTGRAY);
                } else {
                    textView.setTextColor(Color.BLUE);
                }
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                textView.setClickable(true);
                textView.setText(signDomins.get(i).name);
                // The index and the view are captured as finals so the listener can fetch the
                // right agreement and grey its own link.
                final int position = i;
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSignClicked(textView, signDomins.get(position), false);
                    }
                });
                container.addView(textView);
            }
        }
    }

    /**
     * 处理协议点击：记录已签署并发起签署或打开协议页面
     */
    private void onSignClicked(TextView textView, SignDomin domin, boolean isSingle) {
        if (textView != null)
            textView.setTextColor(Color.LTGRAY);
        // The name is recorded before any request is sent or answered, so onPause counts an
        // agreement as soon as it is clicked; a repeated click does not add it twice.
        if (!signedNames.contains(domin.name)) {
            signedNames.add(domin.name);
        }
        // Types other than "0" and "1" are only recorded.
        if (domin.type.equals("0")) {// 请求签署
            dispatchSign(domin, isSingle);
        } else if (domin.type.equals("1")) {// 打开协议页面
            StockNavigator.openUrl(domin.url, this, null, null);
            if (isSingle) {
                finish();
            }
        }
    }

    /**
     * Sign types other than 1 or 2 send nothing.
     */
    private void dispatchSign(SignDomin domin, boolean isSingle) {
        switch (signType) {
            case 1:
                requestTypeOne(domin, isSingle);
                break;
            case 2:
                requestTypeTwo(domin, isSingle);
                break;
        }

    }

    /**
     * 协议类型1的签署请求
     */
    private void requestTypeOne(SignDomin domin, boolean isSingle) {
        TradeResult tradeResult = TradeManager.createRequest(String.valueOf(12384)).put("1090", signInfo.multiAccountFlag)
                .put("1115", signInfo.tradePassword).put("1868", domin.code).put("1800", signInfo.fundAccount);
        TradePacket[] tradeDataes = new TradePacket[1];
        tradeDataes[0] = new TradePacket(tradeResult.toBytes());
        typeOneRequest = new TradeRequest2(tradeDataes);
        // isSingle travels with the request as extra data so handleResponse can pass it on to
        // showMessage.
        typeOneRequest.setExtraData(Boolean.valueOf(isSingle));
        registRequestListener(typeOneRequest);
        sendRequest(typeOneRequest, true);
    }

    /**
     * 协议类型2的签署请求
     */
    private void requestTypeTwo(SignDomin domin, boolean isSingle) {
        // Unlike type one, this request sends the customer type instead of the multi-account flag
        // and trade password.
        TradeResult tradeResult = TradeManager.createRequest(String.valueOf(12378)).put("1864", signInfo.customerType)
                .put("1868", domin.code).put("1800", signInfo.fundAccount);
        TradePacket[] tradeDataes = new TradePacket[1];
        tradeDataes[0] = new TradePacket(tradeResult.toBytes());
        // Stored so handleResponse can match the reply by identity; a later click replaces it.
        typeTwoRequest = new TradeRequest2(tradeDataes);
        typeTwoRequest.setExtraData(Boolean.valueOf(isSingle));
        registRequestListener(typeTwoRequest);
        sendRequest(typeTwoRequest, true);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        TradePacket tradePacket = ((PacketResponse2) response).getPacket();
        if (TradePacket.checkResponse(tradePacket, this)) {
            if (request == typeTwoRequest || request == typeOneRequest) {
                boolean isSingle = false;
                // isSingle stays false when the extra data is missing or is not a Boolean.
                if (request.getExtraData() != null && request.getExtraData() instanceof Boolean) {
                    isSingle = (Boolean) request.getExtraData();
                }
                TradeResult res = TradeResult.parse(tradePacket.getPayload());
                // A successful reply with no rows leaves the message empty; a failure shows the
                // reply's own message.
                String msg = "";
                if (!res.isSuccess()) {// 数据错误
                    msg = res.getMessage();
                } else {// 成功
                    int rowNumber = res.getRowCount();
                    if (rowNumber > 0) {
                        msg = res.getString(0, "1208");
                    }
                }
                showMessage(msg, isSingle);
            }

        }

    }

    private void initViews() {
        // Runs after restoreSigned, since buildLinks colours links by signedNames.
        container = (LinearLayout) findViewById(R.id.ll_main);
        buildLinks();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Needs the ElecSignInfo parcel in the extras; its signDomins list becomes the
                // agreements shown.
                signInfo = (ElecSignInfo) bundle.getParcelable("ElecSignInfo");
                signDomins = signInfo.signDomins;
                signType = bundle.getInt("SignType");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With 3 agreements, 3 recorded names give 0, 1 or 2 give 2, and none gives 1; a count
        // above signCount matches no branch and leaves the state as it was. With no agreements
        // both counts are 0, so the first branch writes 0.
        int size = signedNames.size();
        switch (signType) {
            case 1:
                if (size == signCount) {
                    CashBaoOneKeySignActivity.typeOneSignState = 0;
                } else if (size < signCount && size > 0) {
                    CashBaoOneKeySignActivity.typeOneSignState = 2;
                } else if (size == 0) {
                    CashBaoOneKeySignActivity.typeOneSignState = 1;
                }
                // The static list is replaced, not merged, so it ends up equal to this screen's
                // names.
                typeOneSigned.clear();
                typeOneSigned.addAll(signedNames);
                break;
            case 2:
                if (size == signCount) {
                    CashBaoOneKeySignActivity.typeTwoSignState = 0;
                } else if (size < signCount && size > 0) {
                    CashBaoOneKeySignActivity.typeTwoSignState = 2;
                } else if (size == 0) {
                    CashBaoOneKeySignActivity.typeTwoSignState = 1;
                }
                typeTwoSigned.clear();
                typeTwoSigned.addAll(signedNames);
                break;
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig title) {
        title.title = getResources().getString(R.string.CashBao_HTXZ);
        title.style = 40;
        title.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public boolean OnChildClick(View v) {
        // Tag 0 is the back button; the method returns false for every tag.
        int tag = ((Integer) v.getTag()).intValue();
        switch (tag) {
            case 0:// 返回
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        header.changeLookFace();
    }

}
