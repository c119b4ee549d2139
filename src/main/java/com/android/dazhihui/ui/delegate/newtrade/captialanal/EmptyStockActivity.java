/*
 * Fetches stock rows from one trade query and shows them in a list, where tapping a row opens a
 * detail screen with that row's data. Init wires the views, sets the adapter and sends the
 * request. handleResponse turns each reply row into an EmptyAccountData and sorts the list so the
 * largest empty-position date comes first. It then hands the list to the inner adapter, which
 * colours each row by the sign of its profit. The request field holds the latest request, so a
 * header refresh replaces it and only that request's reply is shown.
 */
package com.android.dazhihui.ui.delegate.newtrade.captialanal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.domain.EmptyAccountData;
import com.android.dazhihui.ui.delegate.model.PacketBuilder;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 清仓股票
 */
public class EmptyStockActivity
        extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    private ListView listView;
    private ImageView noRecordImage;

    private StockAdapter adapter;
    /**
     * Holds the most recently sent request; handleResponse compares against it by identity so a
     * reply to an older request is dropped.
     */
    private TradeRequest2 request = null;

    private DzhHeader header;

    /**
     * The order matters: listeners and the adapter need listView from initViews, and the adapter
     * must exist before the request's reply can arrive.
     */
    @Override protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.empty_stock_activity);
        initViews();
        setListeners();
        initAdapter();
        requestData();
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        noRecordImage = (ImageView) findViewById(R.id.norecord);
        header = (DzhHeader) findViewById(R.id.header);
        // Registers this activity as both the header's child-click and title listener, so
        // createTitleObj and OnChildClick are called back here.
        header.setup(this, this);
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns EmptyAccountData from getItem, so the cast holds for every
                // row it supplies.
                EmptyAccountData item = (EmptyAccountData) parent.getItemAtPosition(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The whole row object is passed as a Parcelable under key "emptydata" for the
                // detail screen to read.
                bundle.putParcelable("emptydata", item);
                intent.putExtras(bundle);
                intent.setClass(EmptyStockActivity.this, EmptyStockMsgActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new StockAdapter();
        listView.setAdapter(adapter);
    }

    /**
     * 发送网络请求
     */
    private void requestData() {
        // Builds the query with four keys all sent as empty strings, serialises it and wraps the
        // bytes as the only packet in a new TradeRequest2.
        TradeResult session = TradeManager.createRequest("");

        session.put("1022", "")
                .put("1023", "")
                .put("1277", "")
                .put("1206", "");
        byte[] packet = session.toBytes();
        TradePacket request1 = new TradePacket(packet);
        request = new TradeRequest2(new TradePacket[] {
                request1
        });
        // The listener is registered before sending so handleResponse and handleTimeout receive
        // this request's outcome.
        registRequestListener(request);
        sendRequest(request, true);
    }

    /**
     * 格式化日期为<code>yyyy-MM-dd</code>格式
     * @param date 日期, 格式<code>yyyyMMdd</code>
     * @return 格式化后的日期
     */
    private String formatDate(String date) {
        // Only input of eight or more characters is reformatted; for "abcdefgh" the result is
        // "abcd-ef-gh", and any characters past the eighth are dropped. Null, empty or shorter
        // strings come back unchanged.
        if (!TextUtils.isEmpty(date) && date.length() >= 8) {
            return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
        }
        return date;
    }

    @Override public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        if (!(response instanceof PacketResponse2)) {
            return;
        }
        final PacketResponse2 tradeResponse = (PacketResponse2) response;
        TradePacket packet = tradeResponse.getPacket();
        // The payload is decoded in place by PacketBuilder before TradeResult parses the same
        // array.
        if (TradePacket.checkResponse(packet, this)) {
            byte[] bytes = packet.getPayload();
            PacketBuilder.decode(bytes);
            TradeResult result = TradeResult.parse(bytes);

            // The parameter shadows the field; matching it against this.request ignores replies to
            // requests replaced by a refresh.
            if (request == this.request) {
                if (result.isSuccess()) {
                    int count = result.getRowCount();
                    // With no rows the placeholder image is shown and the method returns without
                    // calling setItems, so the adapter keeps whatever list it already had.
                    if (count == 0) {
                        noRecordImage.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        noRecordImage.setVisibility(View.GONE);
                    }
                    List<EmptyAccountData> items = new ArrayList<EmptyAccountData>();
                    for (int i = 0; i < count; i++) {
                        EmptyAccountData item = new EmptyAccountData();
                        // Each column key read per row is mapped onto one EmptyAccountData field
                        // after passing through Functions.formatText.
                        item.setStockCode(Functions.formatText(result.getString(i, "1036")));
                        item.setStockName(Functions.formatText(result.getString(i, "1037")));
                        item.setBeginBuyDate(Functions.formatText(result.getString(i, "9030")));
                        item.setEmptyPosDate(Functions.formatText(result.getString(i, "9031")));
                        item.setHoldPosDays(Functions.formatText(result.getString(i, "9032")));
                        item.setProfitAndLoss(Functions.formatText(result.getString(i, "3104")));
                        item.setProfitAndLossScale(Functions.formatText(result.getString(i, "1320")));
                        item.setTradeCost(Functions.formatText(result.getString(i, "1894")));
                        item.setCumInput(Functions.formatText(result.getString(i, "9033")));
                        item.setCumIncome(Functions.formatText(result.getString(i, "9034")));
                        items.add(item);
                    }
                    // Sorting happens before setItems, so the adapter never shows the list in
                    // reply order.
                    Collections.sort(items, emptyDateComparator);
                    adapter.setItems(items);
                } else {
                    // A failed result only shows the server's message; the current list and
                    // placeholder stay as they were.
                    showShortToast(result.getMessage());
                }
            }
        }
    }

    @Override public void handleTimeout(Request request) {
        super.handleTimeout(request);
    }

    /**
     * The header reports which button was clicked through the view's Integer tag: 0 closes the
     * screen, 3 resends the query, and any other value is ignored.
     */
    @Override public boolean OnChildClick(View v) {
        int id = (Integer) v.getTag();
        switch (id) {
            case 0:
                finish();
                break;
            case 3:
                requestData();
                break;
            default:
                break;
        }
        return true;
    }

    @Override public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 8232;
        titleConfig.listener = this;
        titleConfig.title = "";
        // The right-hand header image is the refresh icon whose click reaches OnChildClick.
        titleConfig.rightImage = getResources().getDrawable(R.drawable.icon_refresh);
    }

    @Override public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    /**
     * Backs the list with whatever list setItems last received, starting empty so getCount is zero
     * until the first reply.
     */
    class StockAdapter extends BaseAdapter {
        List<EmptyAccountData> items = new ArrayList<EmptyAccountData>();

        @Override public int getCount() {
            return items.size();
        }

        @Override public Object getItem(int position) {
            return items.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Stores the caller's list reference rather than copying it, then notifies the ListView to
         * redraw.
         */
        public void setItems(List<EmptyAccountData> items) {
            this.items = items;

            notifyDataSetChanged();
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
            // run only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.empty_stock_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.emptyDateView = (TextView) convertView.findViewById(R.id.tv_emptyDate);
                holder.holdDaysView = (TextView) convertView.findViewById(R.id.tv_holdPosDays);
                holder.profitView = (TextView) convertView.findViewById(R.id.tv_profitAndLoss);
                holder.profitScaleView = (TextView) convertView.findViewById(R.id.tv_profitAndLossScale);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Guards against a position outside the current list by returning the row as it
            // stands, without binding data.
            if (items == null || items.size() <= position) {
                return convertView;
            }
            EmptyAccountData item = items.get(position);
            holder.nameView.setText(item.getStockName());
            // The empty-position date is shown as yyyy-MM-dd through formatDate; the other fields
            // are shown as received.
            holder.emptyDateView.setText(formatDate(item.getEmptyPosDate()));
            holder.holdDaysView.setText(item.getHoldPosDays());
            // The sign of the parsed profit picks one colour for positive values, another for
            // negative values, and a neutral one for zero; the same colour goes to both the amount
            // and the ratio.
            float floatProfit = Functions.parseFloat(item.getProfitAndLoss());
            if (floatProfit > 0f) {
                holder.profitView.setTextColor(0xFFF62828);
                holder.profitScaleView.setTextColor(0xFFF62828);
            } else if (floatProfit < 0f) {
                holder.profitView.setTextColor(0xFF07AA1A);
                holder.profitScaleView.setTextColor(0xFF07AA1A);
            } else {
                holder.profitView.setTextColor(0xFF333333);
                holder.profitScaleView.setTextColor(0xFF333333);
            }

            holder.profitView.setText(item.getProfitAndLoss());
            holder.profitScaleView.setText(item.getProfitAndLossScale());

            return convertView;
        }
    }

    private class ViewHolder {
        TextView nameView;
        TextView emptyDateView;
        TextView holdDaysView;
        TextView profitView;
        TextView profitScaleView;
    }

    /**
     * Orders rows so a larger empty-position date comes first. If account0 is 5 and account1 is 3,
     * it returns 3 - 5 = -2, so account0 sorts ahead.
     */
    public static final Comparator<EmptyAccountData> emptyDateComparator = new Comparator<EmptyAccountData>() {
        public int compare(EmptyAccountData account0, EmptyAccountData account1) {
            // 日期越小的越靠后
            if (account0 == null || account0.getEmptyPosDate() == null) {
                // A null row or a null date in account0 always reports it as smaller, and this
                // check runs before account1 is examined.
                return -1;
            }
            if (account1 == null || account1.getEmptyPosDate() == null) {
                return 1;
            }

            // 空仓日期
            Double date0 = Double.valueOf(account0.getEmptyPosDate());
            Double date1 = Double.valueOf(account1.getEmptyPosDate());
            // The double difference is cast to int, so any fractional part is truncated toward
            // zero before the sign is read.
            return (int) (date1 - date0);
        }
    };
}
