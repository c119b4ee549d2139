/*
 * Shows up to two news items about the user's self-selected stocks, each with its stock name and
 * price-change badge, and keeps those badges refreshed. requestSelfNews sends one JSON news
 * request built by newsPacket from the self-stock list. When the response arrives, handleResponse
 * fills newsItems, shows the view and registers a periodic binary quote request with the
 * HomeFragment for the first two items' codes. parseQuoteResponse reads each quote reply and
 * mergeQuotes writes the change values into newsItems and the parallel marketStocks list.
 * NewsAdapter then rebinds the rows. requestSelfNews must run first, because it supplies the
 * HomeFragment that the auto request is registered with.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.stock.BodyField;
import com.android.dazhihui.ui.model.stock.HeaderField;
import com.android.dazhihui.ui.model.stock.JsonHeader;
import com.android.dazhihui.ui.model.stock.JsonNewsItem;
import com.android.dazhihui.ui.model.stock.MarketVo;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.market.MarketStockVo;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.HomeFragment;
import com.android.dazhihui.ui.screen.stock.MoreNewsListScreen;
import com.android.dazhihui.ui.screen.stock.NewsDetailInfo;
import com.android.dazhihui.ui.screen.stock.PlateListScreen;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ResponseListener for two requests and tells their responses apart by object
 * identity against newsRequest and autoRequest.
 */
public class SelfStockNewsView extends LinearLayout implements ResponseListener {
    private Context context;
    /**
     * The one-shot news request. It is replaced on each requestSelfNews call, so only the latest
     * one's response is handled.
     */
    private RequestTask newsRequest;
    /**
     * The periodic quote request. The previous one is removed from the fragment before a new one
     * is registered.
     */
    private RequestTask autoRequest;
    /**
     * Set only by the first requestSelfNews call. Later calls keep the first fragment even if they
     * pass another.
     */
    private HomeFragment homeFragment;
    private RecyclerView newsList;
    private NewsAdapter adapter;
    private ThemeMode theme;
    private LayoutInflater inflater;
    private RelativeLayout titleLayout;
    private TextView newsNameText;
    private TextView moreButton;
    /**
     * Parallel to newsItems: index i holds the quote matched to news item i, or null. It is
     * emptied whenever a new news list arrives, until quotes come back.
     */
    private List<MarketStockVo> marketStocks = new ArrayList<>();
    private ArrayList<JsonNewsItem> newsItems = new ArrayList<>();
    /**
     * The auto-refresh period in milliseconds (10 seconds).
     */
    private final int requestPeriod = 10*1000;

    /**
     * The other two constructors delegate here, so every instance stores the context and builds
     * its layout exactly once.
     */
    public SelfStockNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public SelfStockNewsView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SelfStockNewsView(Context context) {
        this(context,null);
    }

    /**
     * Inflates the layout into this LinearLayout and wires the adapter before any data exists.
     * getItemCount is 0 while newsItems is empty.
     */
    private void initView(){
        theme = AppConfig.getInstance().getThemeMode();
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.selfstock_news_view, this);
        newsList = (RecyclerView)findViewById(R.id.rv);
        titleLayout = (RelativeLayout)findViewById(R.id.relTitle);
        newsNameText = (TextView)findViewById(R.id.home_news_name);
        moreButton = (TextView)findViewById(R.id.home_news_more_button);
        adapter = new NewsAdapter();
        newsList.setAdapter(adapter);
        // Vertical scrolling is turned off, so the list never scrolls on its own. getItemCount
        // caps it at two rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        newsList.setLayoutManager(layoutManager);
        // "More" records a statistics event, then opens the full self-stock news list with a fixed
        // url, type and name, and the self_news_all flag set.
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.statisticsCount("", 1148);
                Intent in = new Intent(context, MoreNewsListScreen.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "1");
                bundle.putInt("type", 2);
                bundle.putString("name", context.getResources().getString(R.string.stock_self_news));
                bundle.putBoolean("self_news_all", true);
                in.putExtras(bundle);
                context.startActivity(in);
            }
        });
    }

    /**
     * 开始自动刷新
     */
    private void startAutoRequest(ArrayList<JsonNewsItem> responseList) {
        // Unregisters the earlier quote task, if any, so the fragment never polls two quote sets
        // for this view.
        if (this.autoRequest != null) {
            this.homeFragment.removeRequest(this.autoRequest);
        }
        this.autoRequest = new RequestTask();
        this.autoRequest.setRequestName("资讯-快讯-股票-自动请求-NioRequest");
        this.autoRequest.setMode(RequestTask.RequestMode.BEFRORE_LOGIN);
        this.autoRequest.setRequestPackets(buildQuoteRequest(responseList));
        this.autoRequest.setResponseListener(this);
        // The period is set before the task is registered and the timer is started. The task is
        // also sent once right away, so the badges fill in without waiting the first 10 seconds.
        this.homeFragment.setAutoRequestPeriod(requestPeriod);
        this.homeFragment.setAutoRequest(this.autoRequest);
        this.homeFragment.startAutoRequestPeriod();
        this.homeFragment.sendRequest(this.autoRequest);
    }

    /**
     * 新请求头码流
     */
    private List<RequestPacket> buildQuoteRequest(ArrayList<JsonNewsItem> responseList) {

        // Collects the codes of at most the first two items, the same rows getItemCount shows. For
        // example, five news items give codes for items 0 and 1 only.
        Vector<String> codes = new Vector<String>();
        String prodcode = "";

        for (int i = 0; i < responseList.size(); i++) {
            if (i < 2) {
                prodcode = responseList.get(i).getStockcode();
                codes.add(prodcode);
            }

        }
        RequestPacket packet;
        ArrayList<RequestPacket> requests = new ArrayList<RequestPacket>();
        int count = codes.size();
        // The header shorts 0x6B (107) and 0 are the service and size values parseQuoteResponse
        // expects to find echoed at the start of the reply. All codes go into one packet, so total
        // equals codes.size().
        packet = new RequestPacket(0xB8B);
        packet.writeShort(0x6B);
        packet.writeShort(0);
        packet.writeStringVector(codes);
        packet.setDescription("资讯-快讯-股票-自动请求-index=0 total=" + count);
        requests.add(packet);
        return requests;
    }

    /**
     * The view starts hidden and becomes visible only when a non-empty news list arrives in
     * handleResponse.
     */
    public void requestSelfNews(HomeFragment homeFragment) {
        setVisibility(GONE);
        if (this.homeFragment == null){
            this.homeFragment = homeFragment;
        }
        // The request type is fixed at 1 by parsing this constant.
        String type = "1";
        int n = Integer.parseInt(type);
        Vector<SelfStock> selfStocks = getFirstSelfStockVector();
        // With no self stocks, the fragment's requests are cleared and the view stays hidden. This
        // early return also ensures newsPacket gets at least one stock.
        if (selfStocks == null || selfStocks.size() == 0) {
            this.homeFragment.clearRequest();
            setVisibility(GONE);
            return;
        }
        // Sent once through NetworkManager rather than registered with the fragment. Only the
        // quote request is made periodic.
        this.newsRequest = new RequestTask(newsPacket(selfStocks, n));
        this.newsRequest.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(this.newsRequest);
    }

    /**
     * The 3005 request for the news of the first 50 of these self stocks (at least one), of
     * request type n; the home block sends it, and so does the whole self-news list.
     */
    public static RequestPacket newsPacket(Vector<SelfStock> selfStocks, int n) {
        // The body is a one-element JSON array holding an object with "data" then "header".
        // LinkedHashMap keeps that key order. HTML escaping is off, so characters such as '<' or
        // '=' are written as-is.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Map<String, Object> headerMap = new LinkedHashMap<>();
        StringBuilder sb = new StringBuilder();
        // Caps the list at 50 codes. For example, codes SH600000 and SZ000001 become the string
        // "SH600000,SZ000001".
        int max = selfStocks.size() > 50 ? 50 : selfStocks.size();
        for (int i = 0; i < max; i++) {
            sb.append(selfStocks.get(i).getCode());
            sb.append(",");
        }
        // The callers' early return guarantees at least one code was appended, so there is always a
        // trailing comma to delete.
        sb.deleteCharAt(sb.length() - 1);
        headerMap.put("data", new BodyField(0, "", "", n, sb.toString()));
        headerMap.put("header", new HeaderField(100));
        List<Map<String, Object>> data = new ArrayList(1);
        data.add(headerMap);
        String pack = gson.toJson(data);
        RequestPacket session = new RequestPacket(0xBBD);
        session.setVersion(2);
        Log.i("GUH", "3005自选新闻=" + pack);
        session.setBody(pack.getBytes());
        return session;
    }

    /**
     * Returns the manager's current self-stock vector. It may be null or empty, which
     * requestSelfNews checks.
     */
    private Vector<SelfStock> getFirstSelfStockVector() {
        return SelfSelectedStockManager.getInstance().getSelfStockVec();
    }

    @Override
    public void handleResponse(Request request, Response response) {
        if(request == this.newsRequest){
            PacketResponse.ResponseData responseData1 = ((PacketResponse) response).getResponseData();
            byte[] data = responseData1.data;
            if (data == null || data.length <= 0) {
                return;
            }
            try {
                // The first byte of the payload is skipped and the remaining bytes are decoded as
                // a JSON array. Only its first element is read, for its "header" object and its
                // "data" array. The length is kept as an int.
                int optLength = data.length - 1;
                String json = new String(data, 1, optLength);
                JSONArray jsonArray = new JSONArray(json);
                JSONObject object = jsonArray.getJSONObject(0);
                Gson gson = new Gson();
                JsonHeader header = gson.fromJson(object.getJSONObject("header").toString(), JsonHeader.class);
                // An error flag of "1" shows a toast, but parsing still continues below.
                if ("1".equals(header.getError())) {
                    Toast.makeText(context, getResources().getString(R.string.data_Loading_error), Toast.LENGTH_SHORT).show();
                }
                // A reply for service "100" with a type other than "0" is dropped without changing
                // the shown list.
                if ("100".equals((header.getService())) && !"0".equals((header.getType()))) {
                    return;
                }
                ArrayList<JsonNewsItem> responseList = gson.fromJson(object.getJSONArray("data").toString(),
                        new com.google.gson.reflect.TypeToken<ArrayList<JsonNewsItem>>() {
                        }.getType());
                // A non-empty list replaces newsItems. marketStocks is cleared, so stock taps do
                // nothing until fresh quotes are merged. After the rows are redrawn, quote polling
                // restarts for the new codes. An empty list hides the view and leaves the old
                // quote polling in place.
                if(responseList != null && responseList.size() > 0) {
                    setVisibility(VISIBLE);
                    this.newsItems.clear();
                    this.newsItems.addAll(responseList);
                    marketStocks.clear();
                    adapter.notifyDataSetChanged();
                    startAutoRequest(responseList);
                }
                else {
                    setVisibility(GONE);
                }
            } catch (JSONException e) {
                Functions.printException(e);
            } catch (Exception e2) {
                Functions.printException(e2);
            }
        } else if (request == this.autoRequest){
            PacketResponse.ResponseData responseData = ((PacketResponse) response).getResponseData();
            if (responseData == null) {
                return;
            }
            parseQuoteResponse(responseData);
        }
    }

    @Override
    public void netException(Request request, Exception e) {
        Log.e("SelfStockNewsView","异常");
    }

    @Override
    public void handleTimeout(Request request) {
        Log.e("SelfStockNewsView","超時");
    }

    /**
     * Reads four shorts: service, size, an ignored value, and the record count. Records are read
     * only when service is 107 and size is 0. Otherwise an empty list is merged, which leaves
     * every marketStocks slot null.
     */
    private void parseQuoteResponse(PacketResponse.ResponseData responseData) {
        try {
            PacketReader reader = new PacketReader(responseData.data);
            int service = reader.readShort();
            int size = reader.readShort();
            reader.readShort();
            int index = reader.readShort();
            ArrayList<MarketStockVo> marketStockList = new ArrayList<>();
            int count = 0;
            if (service == 107) {
                boolean flag = false;
                if (service == 107 && size == 0) {
                    while (count < index) {
                        // Each record holds code and name strings, two bytes and six ints. Only
                        // the first, third and sixth ints are kept, as zs, zxData and cje. Every
                        // parsed quote is marked not loanable.
                        MarketStockVo vo = new MarketStockVo();
                        String code = reader.readString();
                        String name = reader.readString();
                        vo.setStockCode(code);
                        vo.setStockName(name);
                        vo.setDecl(reader.readByte());
                        vo.setType(reader.readByte());
                        vo.setZs(reader.readInt());
                        reader.readInt();
                        vo.setZxData(reader.readInt());
                        reader.readInt();
                        reader.readInt();
                        vo.setCje(reader.readInt());
                        vo.setLoanable(flag);
                        marketStockList.add(vo);
                        count++;
                    }
                }
                reader.close();
            }
            // Any read failure is caught below, in which case mergeQuotes is not called and the
            // previous quotes stay.
            mergeQuotes(marketStockList);
        } catch (Exception e) {
            Functions.printException(e);
        }
    }

    /**
     * marketStocks gets one entry per news item, in newsItems order, null where no quote was found.
     * Its index equals the row position.
     */
    private void mergeQuotes(ArrayList<MarketStockVo> responseList) {
        // Rebuilds the list from scratch, so its size always equals newsItems.size() after the
        // loop.
        marketStocks.clear();
        //将行情的涨幅与stockCode一致的新闻的涨幅结合在一起
        for (JsonNewsItem newsItem : newsItems) {
            MarketStockVo match = null;
            // Takes the first quote whose code equals the item's code and copies its change into
            // the item. An item with no match keeps its old change text and gets null.
            for (MarketStockVo responseItem : responseList) {
                if (newsItem.getStockcode().equals(responseItem.getStockCode())) {
                    newsItem.setZf(responseItem.getZf());
                    match = responseItem;
                    break;
                }
            }
            marketStocks.add(match);
        }
        adapter.notifyDataSetChanged();
    }

    private class NewsAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return inflateItemView(parent, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
            NewsViewHolder viewHolder = (NewsViewHolder) vh;
            bindItem(viewHolder,i);
        }

        @Override
        public int getItemCount() {
            if (newsItems == null) {
                return 0;
            }
            // Shows at most two rows. For example, five news items give 2 and one item gives 1.
            return newsItems.size() <= 2 ? newsItems.size() : 2;
        }

        public NewsViewHolder inflateItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.selfstock_news_item,null);
            NewsViewHolder viewHolder = new NewsViewHolder(view);
            return viewHolder;
        }

        /**
         * Reads everything from newsItems[position]. The stock quote comes from marketStocks only
         * when that index exists, and the tag is set to null otherwise, so a recycled row never
         * keeps an older row's stock.
         */
        public void bindItem(NewsViewHolder holder, final int position) {
            String time = Functions.formatNewsTime(newsItems.get(position).getOtime());
            holder.timeText.setText(time);
            holder.titleText.setText(newsItems.get(position).getTitle());
            holder.stockNameText.setText(newsItems.get(position).getStockname());
            String zfStr = newsItems.get(position).getZf();
            // Picks the badge colour from the change text: "+1.23" gives red, "0.00" or "--" gives
            // grey, and anything else, such as "-0.50", gives green.
            if(zfStr.startsWith("+")){//正数
                holder.zfText.setBackgroundColor(Color.parseColor("#ff6060"));
            }else if(zfStr.startsWith("0.0") || zfStr.equals("--")){//零
                holder.zfText.setBackgroundColor(Color.parseColor("#8d8d8d"));
            }else{
                holder.zfText.setBackgroundColor(Color.parseColor("#289b09"));
            }

            // The source label is hidden when the item has no source text.
            if (TextUtils.isEmpty(newsItems.get(position).getSource())) {
                holder.sourceText.setVisibility(GONE);
            } else {
                holder.sourceText.setVisibility(VISIBLE);
                holder.sourceText.setText(newsItems.get(position).getSource());
            }

            holder.zfText.setText(newsItems.get(position).getZf());
            // The news item is stored as the row's default tag for the row click, and the quote
            // under R.id.stock for the stock-area click.
            holder.itemView.setTag(newsItems.get(position));
            if(marketStocks.size() > 0 && position <= marketStocks.size() - 1) {
                holder.itemView.setTag(R.id.stock, marketStocks.get(position));
            } else {
                holder.itemView.setTag(R.id.stock, null);
            }

            // Row colours follow the theme field, which applyTheme updates before forcing a
            // rebind.
            if(theme == ThemeMode.WHITE){
                holder.lineView.setBackgroundColor(0xffdddddd);
                holder.topLineView.setBackgroundColor(0xffdddddd);
                holder.titleText.setTextColor(0xff343434);
                holder.stockNameText.setTextColor(0xff343434);
                holder.stockLayout.setBackgroundResource(R.drawable.bg_white);
                holder.itemView.setBackgroundResource(R.drawable.bg_white);
            }else {
                holder.lineView.setBackgroundColor(0xff13232c);
                holder.topLineView.setBackgroundColor(0xff13232c);
                holder.titleText.setTextColor(0xffb4bfcc);
                holder.stockNameText.setTextColor(0xffb4bfcc);
                holder.stockLayout.setBackgroundResource(R.drawable.functions_item_black_bg);
                holder.itemView.setBackgroundResource(R.drawable.functions_item_black_bg);
            }
        }

        public class NewsViewHolder extends RecyclerView.ViewHolder {
            private View lineView;
            private View topLineView;
            private LinearLayout stockLayout;
            private TextView stockNameText;
            private TextView zfText;
            private TextView timeText;
            private TextView titleText;
            private TextView sourceText;

            public NewsViewHolder(View itemView) {
                super(itemView);
                lineView = itemView.findViewById(R.id.line);
                topLineView = itemView.findViewById(R.id.topLine);
                stockLayout = (LinearLayout)itemView.findViewById(R.id.layStock);
                zfText = (TextView)itemView.findViewById(R.id.tvZf);
                timeText = (TextView)itemView.findViewById(R.id.tvTime);
                titleText = (TextView)itemView.findViewById(R.id.tvTitle);
                sourceText = (TextView)itemView.findViewById(R.id.tvSource);
                stockNameText = (TextView) itemView.findViewById(R.id.tvStockName);

                // A tap on the stock area reads the tags from the last bind, not from a captured
                // position, so it stays correct after the holder is recycled.
                stockLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JsonNewsItem newsItem = (JsonNewsItem) itemView.getTag();
                        MarketStockVo marketStock = (MarketStockVo) itemView.getTag(R.id.stock);
                        String code = newsItem.getStockcode();
                        //点击的是板块
                        if (code.contains("BI")) {
                            MarketVo vo = new MarketVo(newsItem.getStockcode(), false, false, -1);
                            Bundle bundle = new Bundle();
                            bundle.putString("code", code);
                            bundle.putParcelable("market_vo", vo);
                            Intent intent = new Intent();
                            intent.putExtras(bundle);
                            intent.setClass(context, PlateListScreen.class);
                            context.startActivity(intent);
                        }else {//点击的是股票
                            // A stock opens only after a matching quote has been merged. Before
                            // that, or if no quote matched, the tap is ignored.
                            if(marketStock != null) {
                                StockVo stockVo = new StockVo(marketStock.getStockName(), marketStock.getStockCode(), marketStock.getType(), marketStock.isLoanable());
                                Vector<StockVo> stockList = new Vector<>();
                                stockList.add(stockVo);
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("stock_vo", stockList.get(0));
                                StockNavigator.openStock(context, stockList, 0, bundle);
                            }else{
                                return;
                            }
                        }
                    }
                });

                // A tap anywhere else on the row opens the article for the news item stored in the
                // row's tag.
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNews(context, (JsonNewsItem) v.getTag());
                    }
                });
            }
        }

    }

    /** Opens a self-stock news item's article (its page on the app's news host), as a tap on its row does. */
    public static void openNews(Context context, JsonNewsItem newsItem) {
        // Rebuilds the article address from the app's news host plus the item url from its "wap"
        // segment onward. For example, ".../wap/news/1.html" keeps "wap/news/1.html".
        String urlStr = newsItem.getUrl();
        String type = newsItem.getType();
        String newUrl = "https://news.stockapp.example/" + urlStr.substring(urlStr.indexOf("wap"), urlStr.length());
        String[] typeString = {"", "", ""};
        // Types "1" to "5" each map to a label string. Any other type leaves the label empty.
        if (type.equals("1")) {
            typeString[0] = context.getResources().getString(R.string.news_xxdl);
        } else if (type.equals("2")) {
            typeString[0] = context.getResources().getString(R.string.news_yjbg);
        } else if (type.equals("3")) {
            typeString[0] = context.getResources().getString(R.string.news_gsxw);
        } else if (type.equals("4")) {
            typeString[0] = context.getResources().getString(R.string.news_gsgg);
        } else if (type.equals("5")) {
            typeString[0] = context.getResources().getString(R.string.news_zxyq);
        }

        // A view statistic is counted only for items that have a non-empty id.
        if (newsItem.getId() != null && !newsItem.getId().isEmpty())
            Functions.statisticsCount(newsItem.getId(), 0);
        NewsDetailInfo.open(context, newUrl, newsItem.getId(), newsItem.getTitle(),
                typeString[0], "", "", "", newsItem.getAdvTypeShare());
    }

    /**
     * Rows use the passed theme through the theme field, but the title bar colours follow the
     * app-wide setting in AppConfig. Notifying the adapter rebinds the visible rows in the new
     * colours.
     */
    public void applyTheme(ThemeMode myTheme){
        theme = myTheme;
        if(AppConfig.getInstance().getThemeMode() == ThemeMode.BLACK){
            titleLayout.setBackgroundColor(0xff262d38);
            newsNameText.setTextColor(0xffd6e0ed);
            moreButton.setTextColor(0xff939495);
        }else {
            titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_main_screen_tab_bg_white));
            newsNameText.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
            moreButton.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text));
        }
        adapter.notifyDataSetChanged();
    }
}
