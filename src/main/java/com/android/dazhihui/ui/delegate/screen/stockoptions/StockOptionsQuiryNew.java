/*
 * Hosts one query table picked by the activity's category. Page adapts the shared query fragment
 * to the option account and widens the two history queries to a date range. On the
 * cancellable-orders query, a tapped row opens a cancel confirmation; the reply to that cancel is
 * prompted and the table is read again.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeBaseFragmentActivity;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;

import android.os.Bundle;

import java.util.Hashtable;

/**
 * An option account's query under the title "name_Mark", by "id_Mark": the day's orders (12572),
 * the orders open to cancel (12574; a row cancels its order, 12582), the day's deals (12576),
 * positions (12580), orders and deals of the last week or a date range (12588, 12590).
 * "mark_type" (4097, 4098, 4100) is where the home page opened it from.
 */
public class StockOptionsQuiryNew extends TradeBaseFragmentActivity {
    @Override
    public BaseFragment createFragment(int index) {
        Bundle args = new Bundle();
        // The activity's category becomes the page's argument, which the page reads back as its
        // own category to choose its query.
        args.putInt("category", category);
        Page page = new Page();
        page.setArguments(args);
        return page;
    }

    /** The table of the query. */
    public static class Page extends TradeNormalQueryFragment {
        /**
         * The cancel in flight. handleResponse matches the reply to it by identity, so table
         * replies are not taken for it.
         */
        private TradeRequest2 cancelRequest;

        @Override
        public void configureFlags() {
            isStockOptionsMode = true;
        }

        @Override
        public QueryConfig configureQuery(QueryConfig config) {
            // This applies only to the two history queries. Type 16 with a dayOffset of -6 gives,
            // counting today, a seven-day span as the starting range.
            if (category == 12588 || category == 12590) {
                config.type = 16;
                config.dayOffset = -6;
            }
            return config;
        }

        @Override
        public void onRowClicked(TableLayoutGroup.CellHolder selectedRow, int clickRow, String[] curHeaders, String[] curFieldIds) {
            // Rows of every other query fall back to the base class's row handling.
            if (category != 12574) {
                showCancelDialogFor(selectedRow, clickRow, curHeaders, curFieldIds);
                return;
            }
            final Hashtable<String, String> row = getRowData(clickRow);
            BaseDialog dialog = new BaseDialog();
            dialog.setTitle(getString(R.string.ifwantcancel));
            // 1042 is shown here and is also the only key the cancel sends, so the dialog names
            // the exact order that will be cancelled.
            dialog.setContentText(row.get("1037") + "  " + row.get("1042"));
            dialog.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    TradeResult order = TradeManager.createRequest("12582").put("1042", row.get("1042"));
                    cancelRequest = new TradeRequest2(new TradePacket[]{new TradePacket(order.toBytes())});
                    // The request is registered before it is sent, so its reply reaches this
                    // page's handleResponse.
                    registRequestListener(cancelRequest);
                    sendRequest(cancelRequest, true);
                }
            });
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.showInActivity(getActivity());
        }

        @Override
        public void handleResponse(Request request, Response response) {
            // The base class handles every response first. The branch below only adds the cancel's
            // prompt.
            super.handleResponse(request, response);
            if (request == cancelRequest) {
                TradeResult result = TradeResult.parse(((PacketResponse2) response).getPacket().getPayload());
                promptTrade(result.isSuccess() ? "撤单成功，委托编号：" + result.getString(0, "1042") : result.getMessage());
                // The table is read again after any cancel reply, whether it succeeded or failed.
                resetData();
            }
        }
    }
}
