/*
 * Shows a paged list of fund companies fetched from the trade server and opens an account-opening
 * screen for the tapped company. onCreateView binds the views, wires pull-up paging and item
 * clicks, attaches the adapter and sends the first request, and show() resets paging and reloads.
 * loadCompanies picks request 12898 or 11924 according to AppConfig. handleResponse records every
 * row with HistoryRecorder, keeps rows whose 1944 is 0 (and, when the "xjb" argument is true,
 * whose 1115 is absent or 98), then appends to or replaces the shared companies list that
 * CompanyAdapter renders. pageStart, pageSize, loadedCount and totalCount carry paging state
 * between pull-up callbacks and responses.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.HistoryRecorder;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * 基金公司列表
 */

public class FundCompanyFragment extends TradeTabViewBaseFragment {

    private View rootView;

    private DzhRefreshListView refreshListView;
    private ImageView noRecordImage;
    private LayoutInflater inflater;
    private ListView listView;
    private CompanyAdapter adapter;
    private String extraValue;

    /**
     * 20 for the first page and after show(), 10 for every later pull-up page; sent as field 1277.
     */
    public int pageSize = 20;
    /**
     * Offset of the page being requested, sent as field 1206; zero marks the first page, which
     * handleResponse uses to decide on the no-record image.
     */
    private int pageStart = 0;
    /**
     * Set from field 1289 of each filtered response; pull-up only requests more while loadedCount
     * is below it.
     */
    protected int totalCount = 0;
    /**
     * Counts rows requested, not rows received: 20 after the first page, then each pull-up adds
     * 10, e.g. 20, 30, 40.
     */
    int loadedCount = pageSize; // 因为第一次进去是 0 开始到 20
    /**
     * Shared by handleResponse, which appends or replaces, by the adapter, and by item clicks,
     * which read it at position minus one.
     */
    private List<CompanyInfo> companies = new ArrayList<CompanyInfo>();

    /**
     * Kept so handleResponse can match replies by identity; each send replaces the reference, so a
     * reply to an older request of the same kind no longer matches.
     */
    private TradeRequest2 companyListRequest;
    private TradeRequest2 companyListRequestV2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fund_company_layout, null);
        bindViews(rootView);
        loadIfReady();
        onVisibilityLost();
        super.markReady();
        return rootView;
    }

    /**
     * Sets up pull-from-end paging and item clicks; it must precede onVisibilityLost because it
     * assigns listView.
     */
    private void loadIfReady() {
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example with totalCount 45: loadedCount 20 requests start 20 size 10 and becomes
                // 30, then 30 becomes 40, then 40 becomes 50, after which pulls load nothing.
                if (loadedCount < totalCount) {
                    // 加载下一页
                    pageSize = 10;
                    pageStart = loadedCount;
                    loadedCount += pageSize;
                    loadCompanies(false);
                } else {
                    // With nothing left to load, the refresh indicator is closed after a 100 ms
                    // delay rather than immediately.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshListView.finishRefresh(true);
                        }
                    }, 100);
                }
            }
        });
        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by one, so list position 1 maps to companies index 0.
                CompanyInfo info = companies.get(position - 1);

                Bundle bundle = new Bundle();
                bundle.putString("cid", Functions.formatText(info.code));
                bundle.putString("cname", Functions.formatText(info.name));
                // ctype is always "0"; str6225 is passed on only when the argument was non-empty.
                bundle.putString("ctype", "0");
                if (!TextUtils.isEmpty(extraValue)) {
                    bundle.putString("str6225", extraValue);
                }

                Intent intent = new Intent(getActivity(), FundOpenFormNew.class);
                intent.putExtras(bundle);
                // Started through the activity, so the result is delivered to the activity's
                // onActivityResult, not to this fragment.
                getActivity().startActivityForResult(intent, 0);
            }
        });
    }


    /**
     * Creates the inflater that CompanyAdapter.getView uses, so it must run before any row is
     * drawn; the first request is sent with false, so its reply appends instead of clearing.
     */
    private void onVisibilityLost() {
        inflater = LayoutInflater.from(getActivity());
        adapter = new CompanyAdapter();
        listView.setAdapter(adapter);
        Bundle savedInstanceState = getArguments();
        if (savedInstanceState != null) {
            // Missing argument defaults to the empty string, which the item click treats as
            // absent.
            extraValue = savedInstanceState.getString("str6225", "");
        }
        loadCompanies(false);

    }

    @Override
    public void show() {
        // Resets to the first page and sends with true, so the reply clears companies and scrolls
        // to the top before adding rows.
        pageSize = 20;
        pageStart = 0;
        loadedCount = pageSize;
        loadCompanies(true);
    }

    /**
     * The flag is stored as the request's extra data; in handleResponse true replaces the list and
     * false appends to it.
     */
    public void loadCompanies(boolean isPullUp) {
        if (AppConfig.isNewFundQuery()) {
            requestCompanyListV2(isPullUp);
        } else {
            requestCompanyList(isPullUp);
        }
    }

    public void requestCompanyList(boolean isPullUp) {

        // Nothing is sent while not logged in.
        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // Request 11924 carries an empty 1011 plus offset 1206 and size 1277.
        TradeResult request = TradeManager.createRequest("11924")
                .put("1011", "").put("1206", pageStart).put("1277", pageSize);

        // For app code 8651 the fields are overwritten with 1011 "0", 1206 "0" and 1277 empty, so
        // that build sends the same values whatever pageStart is.
        if (AppConfig.getAppCode() == 8651) {
            request.put("1011", "0").put("1206", "0").put("1277", "");
        }
        TradePacket[] p = new TradePacket[1];
        p[0] = new TradePacket(request.toBytes());
        companyListRequest = new TradeRequest2(p);

        // Read back in handleResponse to choose between replacing and appending.
        companyListRequest.setExtraData(isPullUp);
        registRequestListener(companyListRequest);
        sendRequest(companyListRequest, true);
    }

    public void requestCompanyListV2(boolean isPullUp) {

        if (!TradeManager.isLoggedIn()) {
            return;
        }
        // Request 12898 fixes 1011 at "1" and 2315 at "2" alongside the paging fields.
        TradeResult request = TradeManager.createRequest("12898")
                .put("1011", "1").put("2315", "2").put("1206", pageStart).put("1277", pageSize);

        TradePacket[] p = new TradePacket[1];
        p[0] = new TradePacket(request.toBytes());
        companyListRequestV2 = new TradeRequest2(p);

        companyListRequestV2.setExtraData(isPullUp);
        registRequestListener(companyListRequestV2);
        sendRequest(companyListRequestV2, true);
    }

    private void bindViews(View rootView) {
        refreshListView = rootView.findViewById(R.id.listView);
        noRecordImage = rootView.findViewById(R.id.norecordIv);
    }


    /**
     * 只保留 1944 字段等于 status 的记录
     */
    private TradeResult filterByStatus(TradeResult tradeResult, int status) {
        if (tradeResult == null) {
            return null;
        }
        if (tradeResult.getRows() == null) {
            return tradeResult;
        }
        // Rows are copied into an ArrayList because the Arrays.asList view is fixed-size and does
        // not support remove.
        List<Hashtable<String, String>> ftl = Arrays.asList(tradeResult
                .getRows());
        List<Hashtable<String, String>> data = new ArrayList<Hashtable<String, String>>();

        data.addAll(ftl);

        if (data != null && data.size() > 0) {
            // Walking backwards keeps unvisited indices stable as rows are removed; status is
            // compared as decimal text, so 0 matches only "0".
            for (int i = data.size() - 1; i >= 0; i--) {
                Hashtable<String, String> row = data.get(i);
                String state = row.get("1944");
                if (!state.equals("" + status)) {
                    data.remove(i);
                }
            }
        }

        if (data != null && data.size() > 0) {
            // Rebuilds the row array in the list's order.
            Hashtable<String, String>[] hts = new Hashtable[data.size()];
            for (int i = data.size() - 1; i >= 0; i--) {
                hts[i] = (Hashtable<String, String>) data
                        .get(i);
            }
            tradeResult.setRows(hts);
        } else {
            // An empty result is stored as null rows rather than an empty array.
            tradeResult.setRows((Hashtable<String, String>[]) null);
        }

        return tradeResult;
    }

    /**
     * 删除 1115 字段不为空且不等于 98 的记录
     */
    private TradeResult filterByFlag(TradeResult fundCompany) {
        if (fundCompany == null) {
            return null;
        }
        if (fundCompany.getRows() == null) {
            return fundCompany;
        }

        List<Hashtable<String, String>> ftl = Arrays.asList(fundCompany
                .getRows());
        List<Hashtable<String, String>> data = new ArrayList<Hashtable<String, String>>();

        data.addAll(ftl);

        if (data != null && data.size() > 0) {
            for (int i = data.size() - 1; i >= 0; i--) {
                Hashtable<String, String> state = data.get(i);
                String status = state.get("1115");
                // Rows without a 1115 value are kept; only rows with a value other than "98" are
                // dropped.
                if (status != null) {
                    if (!status.equals("98")) {
                        data.remove(i);
                    }
                }
            }
        }

        if (data != null && data.size() > 0) {
            Hashtable<String, String>[] hts = new Hashtable[data.size()];
            for (int i = data.size() - 1; i >= 0; i--) {
                hts[i] = data.get(i);
            }
            fundCompany.setRows(hts);
        } else {
            // As in filterByStatus, no remaining rows means null rows.
            fundCompany.setRows((Hashtable<String, String>[]) null);
        }

        return fundCompany;
    }

    /**
     * Renders companies one row per entry; item ids are simply positions.
     */
    class CompanyAdapter extends BaseAdapter {


        public int getCount() {
            return companies.size();
        }

        public Object getItem(int position) {
            return companies.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            CompanyViewHolder holder = null;
            // Recycled rows reuse the holder stored in the view tag instead of looking the child
            // views up again.
            if (convertView == null) {
                holder = new CompanyViewHolder();
                convertView = inflater.inflate(R.layout.fund_company_item, null);
                holder.nameView = convertView.findViewById(R.id.name);
                holder.codeView = convertView.findViewById(R.id.code);
                holder.gotoView = convertView.findViewById(R.id.img_goto);
                convertView.setTag(holder);
            } else {
                holder = (CompanyViewHolder) convertView.getTag();
            }

            // The icon is reset on every bind, recycled or not.
            holder.gotoView.setImageResource(R.drawable.button_kaihu);

            CompanyInfo info = companies.get(position);

            holder.nameView.setText(info.name);
            holder.codeView.setText(info.code);

            return convertView;
        }
    }

    class CompanyViewHolder {
        TextView nameView;
        TextView codeView;
        ImageView gotoView;
    }

    class CompanyInfo {
        String name;
        String code;
    }

    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
        // Called before the null check and the request match, so the indicator closes for any
        // reply.
        refreshListView.finishRefresh(true);
        if (response == null) {
            return;
        }
        if (request == companyListRequest || request == companyListRequestV2) {
            final TradePacket t = ((PacketResponse2) response).getPacket();
            if (TradePacket.checkResponse(t, getActivity())) {
                TradeResult an = TradeResult.parse(t.getPayload());
                if (an.isSuccess()) {
                    int len = an.getRowCount();
                    // Every row is recorded before filtering, including rows later dropped;
                    // hasOpened is read before record, so the flag reflects earlier history.
                    for (int i = 0; i < len; i++) {
                        String cname = Functions.formatText(an.getString(i, "1089")).trim();
                        String cid = Functions.formatText(an.getString(i, "1115")).trim();
                        String status = Functions.formatText(an.getString(i, "1944")).trim();
                        boolean hasOpened = HistoryRecorder.hasOpened(cname, cid);
                        HistoryRecorder.record(cname, cid, status, hasOpened ? "1" : "0");// 记录状态
                    }
                    // filterByStatus changes the rows of the parsed result in place and returns
                    // the same object.
                    TradeResult fundCompany = filterByStatus(an, 0);
                    if (getArguments() != null && getArguments().getBoolean("xjb", false)) {
                        // 按 1115 字段过滤
                        fundCompany = filterByFlag(fundCompany);
                    }
                    len = fundCompany.getRowCount();
                    // totalCount comes from the filtered result, so paging limits follow the
                    // server's 1289 value.
                    totalCount = fundCompany.getInt("1289");
                    // An empty first page shows the no-record image and returns without touching
                    // companies or the adapter.
                    if (len == 0 && pageStart == 0) {
                        noRecordImage.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                        return;
                    } else {
                        noRecordImage.setVisibility(View.GONE);
                        refreshListView.setVisibility(View.VISIBLE);
                    }
                    List<CompanyInfo> list = new ArrayList<CompanyInfo>();
                    for (int i = 0; i < len; i++) {
                        CompanyInfo ci = new CompanyInfo();
                        ci.name = Functions.formatText(fundCompany.getString(i, "1089")).trim();
                        ci.code = Functions.formatText(fundCompany.getString(i, "1115")).trim();
                        list.add(ci);
                    }
                    // 如果刷新
                    if ((Boolean) request.getExtraData()) {
                        // For a replace, the list scrolls to the top and old entries are cleared;
                        // otherwise new rows follow the existing ones.
                        listView.setSelection(0);
                        companies.clear();
                    }
                    if (list.size() > 0) {
                        companies.addAll(list);
                    }
                    // Called even when no rows were added.
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure the server message is shown and the list is hidden; the no-record
                    // image is left as it was.
                    showShortToast(an.getMessage());
                    refreshListView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void handleTimeout(Request request) {
        // Timeouts also close the refresh indicator so pulling works again.
        super.handleTimeout(request);
        refreshListView.finishRefresh(true);
    }

    @Override
    public void netException(Request request, Exception e) {
        // Network errors close the refresh indicator as well.
        super.netException(request, e);
        refreshListView.finishRefresh(true);
    }

}
