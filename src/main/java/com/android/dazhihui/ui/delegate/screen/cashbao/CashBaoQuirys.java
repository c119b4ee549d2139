package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Intent;
import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.screen.trade.FundsSingleCommitmentDetail;
import com.android.dazhihui.ui.delegate.screen.trade.TradeSignProtocolScreen;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import java.util.Hashtable;

/**
 * A query of the trade menus (cash bao, e-contracts ...): the rows that function id_Mark answers, as
 * a table titled name_Mark, its columns those of its table number (the function plus one), asked with the
 * caller's str1026 as 1026. The agreements (12376) are those of the caller's str1026 (6: the OTC account's, as
 * TradeMenuGpNew.requestOtcState reads its state; also for the OTC page's id_type) or else of the page's kind
 * (1026 = 10, 6002: 0 定增签名回单, 1 协议签署 by protocoltype, 2 小微融 with isxwrsign), their state 未签署/已签署;
 * a row opens its agreement to sign as TradeSignProtocolScreen does, and the table reloads on coming back.
 */
public class CashBaoQuirys extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int index) {
        QueryPage page = new QueryPage();
        Bundle bundle = extrasBundle == null ? new Bundle() : new Bundle(extrasBundle);
        bundle.putInt("category", category);
        page.setArguments(bundle);
        return page;
    }

    /**
     * The query's table. With the argument "row_form" (a screen's class) a row opens that screen with the
     * page's arguments, the row's fields ("row", by field number) and its code ("scode").
     */
    public static class QueryPage extends TradeTableBaseFragment {
        private TradeRequest2 rowRequest;

        /**
         * Asks (title, message) and, once confirmed, sends request (a row's cancel); the reply's text
         * (doneText) or error is told and the table reloads.
         */
        protected void sendOnConfirm(String title, String message, final TradeResult request) {
            promptTrade(title, message, null, getString(R.string.cancel), () -> {
                rowRequest = new TradeRequest2(new TradePacket[]{new TradePacket(request.toBytes())});
                registRequestListener(rowRequest);
                sendRequest(rowRequest, true);
            }, null, null);
        }

        /** What a successful reply to sendOnConfirm's request tells: its 1208. */
        protected String doneText(TradeResult result) {
            return result.get("1208");
        }

        @Override
        public void handleResponse(Request request, Response response) {
            if (request != rowRequest) {
                super.handleResponse(request, response);
                return;
            }
            TradePacket packet = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(packet, getActivity())) {
                TradeResult result = TradeResult.parse(packet.getPayload());
                promptTrade(result.isSuccess() ? doneText(result) : result.getMessage());
                resetData();
            }
        }

        @Override
        public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
            Class<?> form = getArguments() == null ? null : (Class<?>) getArguments().getSerializable("row_form");
            if (category == 12376) {
                startActivityForResult(new Intent(getActivity(), FundsSingleCommitmentDetail.class)
                        .putExtras(TradeSignProtocolScreen.agreement(getRowData(clickRow))), 0);
            } else if (form != null) {
                Hashtable<String, String> row = getRowData(clickRow);
                startActivity(new Intent(getActivity(), form).putExtras(getArguments()).putExtra("row", row)
                        .putExtra("scode", row.get("1036")));
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            resetData();
        }

        @Override
        public TradeResult preprocessResponse(TradeResult data) {
            String mode = getArguments().getString("str1026");
            if (mode == null && category == 12376) {
                mode = getArguments().containsKey("id_type") ? "6" : "10";
            }
            if (mode != null) {
                data.put("1026", mode);
            }
            return category != 12376 || !"10".equals(mode) ? data : data.put("6002", getArguments().getBoolean("isxwrsign")
                    ? "2" : String.valueOf(getArguments().getInt("protocoltype")));
        }

        @Override
        public String getCellOverride(String key, String value) {
            return category == 12376 && "1863".equals(key) ? ("1".equals(value) ? "已签署" : "未签署") : null;
        }

        @Override
        public void initSubviews() {
        }

        @Override
        public void loadInitialData() {
            requestData(true);
        }
    }
}
