/*
 * Fills the inherited order screen from the share row in the extras and adapts it to the job in
 * "type". showContract sets the texts. For job 5 it hides the amount field and labels the button
 * with the other dividend mode; for job 6 it requests the fund list that showTargets turns into a
 * tap list. createOrder builds the request from the row, the amount and the picked target, and
 * onReply sends the list reply, the mode-change reply and all other replies each to their own
 * handling.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.offerrepurchase.n.OfferRepurchaseAdvanceActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A held open-end fund (the 11906 row, "row": 1090 code, 1091 name, 1092 shares, 1115 company, 1344
 * dividend mode, 1349 its name) for the job of FundFragmentActivity's mark_type ("type"): 3 赎回 and
 * 6 基金转换 send the shares entered as a fund order (11900: 1088 2 or 3, 1090, 1092; a conversion's
 * fund 1345 picked from the company's other funds, 11916); 5 分红方式 switches the fund to the other
 * mode (11914: 1090, 1344 0 现金红利 / 1 红利再投资).
 */
public class FundShareEntrust extends OfferRepurchaseAdvanceActivity {
    /**
     * Indexed by the 1344 value, so 1 minus the current mode gives the other one: mode "0" gives
     * index 1, 红利再投资.
     */
    private static final String[] MODES = {"现金红利", "红利再投资"};
    private Map<String, String> row;
    /**
     * Parallel to the names list in showTargets: the same position holds the same fund, which is
     * how a tapped row finds its code.
     */
    private final List<String> targets = new ArrayList<>();
    /**
     * Empty until a fund is tapped. It goes as 1345 in every 11900 order, redemptions included.
     */
    private String target = "";
    /**
     * Set only for a conversion, so onReply can pick out the fund-list reply.
     */
    private TradeRequest2 fundsRequest;

    @Override
    @SuppressWarnings("unchecked")
    protected void showContract() {
        row = (Map<String, String>) extras.getSerializable("row");
        ((TextView) findViewById(R.id.product_tv)).setText(row.get("1091") + "(" + row.get("1090") + ")");
        ((TextView) findViewById(R.id.info_tv)).setText("持有份额 " + row.get("1092") + "  分红方式 " + row.get("1349"));
        amountEdit.setHint("份额");
        // Changing the dividend mode needs no share count, only the switch to the other mode.
        if (extras.getInt("type") == 5) {
            amountEdit.setVisibility(View.GONE);
            ((Button) findViewById(R.id.submit_btn)).setText("改为" + MODES[1 - Integer.parseInt(row.get("1344"))]);
        } else if (extras.getInt("type") == 6) {
            // Sent with an empty 1090; showTargets filters the rows of the reply.
            fundsRequest = send(TradeManager.createRequest("11916").put("1090", ""));
        }
    }

    @Override
    protected TradeResult createOrder() {
        if (extras.getInt("type") == 5) {
            return TradeManager.createRequest("11914").put("1090", row.get("1090"))
                    .put("1344", String.valueOf(1 - Integer.parseInt(row.get("1344"))));
        }
        // A redemption (type 3) sends 1088=2; any other type that reaches this line, such as a
        // conversion, sends 3.
        return TradeManager.createRequest("11900").put("1088", extras.getInt("type") == 3 ? "2" : "3")
                .put("1090", row.get("1090")).put("1092", amountEdit.getText().toString()).put("1345", target);
    }

    @Override
    protected void onReply(Request req, TradeResult result) {
        // The fund-list check comes first. Otherwise, on a conversion screen, that reply would
        // fall through to the inherited order handling.
        if (req == fundsRequest) {
            showTargets(result);
        } else if (extras.getInt("type") == 5) {
            // Shows the mode name returned in 1349, or an empty name if the reply lacks it.
            promptTrade("分红方式已改为" + result.getString(0, "1349", ""));
        } else {
            super.onReply(req, result);
        }
    }

    /** The company's other funds, a tap picking the one converted into. */
    private void showTargets(TradeResult funds) {
        final List<String> names = new ArrayList<>();
        // Keeps funds of the same company (1115) other than the held one. For example, a holding
        // with code 000001 at company X lists only X's other codes.
        for (int i = 0; i < funds.getRowCount(); i++) {
            if (row.get("1115").equals(funds.getString(i, "1115")) && !row.get("1090").equals(funds.getString(i, "1090"))) {
                targets.add(funds.getString(i, "1090"));
                names.add(funds.getString(i, "1091") + "(" + funds.getString(i, "1090") + ")");
            }
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setVisibility(View.VISIBLE);
        // The list becomes visible only once the reply arrives, so it is never shown for
        // redemption or a mode change.
        list.setAdapter(new StringListAdapter(this, names.toArray(new String[0])));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because targets and names were filled together in the same order.
                target = targets.get(position);
                ((TextView) findViewById(R.id.info_tv)).setText("持有份额 " + row.get("1092") + "  转入 " + names.get(position));
            }
        });
    }

    @Override
    protected String title() {
        // Any type other than 3 or 5 is titled 基金转换.
        return extras.getInt("type") == 3 ? "赎回" : extras.getInt("type") == 5 ? "分红方式" : "基金转换";
    }
}
