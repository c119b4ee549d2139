/*
 * Lists the strategy appointment execution records for the current trade account within a date
 * range. The range is chosen either with three preset tabs or with a date-picker activity; both
 * paths rewrite startDate and endDate (eight-digit yyyyMMdd strings) and call reloadRecords, which
 * clears the list and sends a signed GET request. The HTTP callback passes the raw response to
 * ResultHandler, which calls parseRecords to refill the shared records list that RecordAdapter
 * renders. The first request is made in onResume, and later ones are made each time the tab
 * becomes visible again.
 */
package com.android.dazhihui.ui.strategy.robot;

import com.android.dazhihui.util.Functions;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.delegate.screen.newstock.NewStockFragmentActivity;
import com.android.dazhihui.ui.strategy.callback.HttpResultCallback;
import com.android.dazhihui.ui.strategy.model.AppointmentRecord;
import com.android.dazhihui.util.HttpClient2;
import com.android.dazhihui.util.StrategyUtils;
import com.android.dazhihui.util.StringFormatter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 策略查询
 */
public class StrategyQueryFragment extends DelegateBaseFragment {
    private View rootView;
    private TextView weekTv, oneMonthTv, threeMonthTv, dateShowTv;
    private ImageView dateImg, noRecordImg;
    private LinearLayout dateLayout;
    private ListView listView;
    private RecordAdapter adapter;
    private List<AppointmentRecord> records;
    /**
     * Stays true until the first onResume, so the initial request is made exactly once, from
     * onResume.
     */
    private boolean firstLoad = true;
    /**
     * Created in initAdapter before any request can be sent, because the HTTP callback posts to
     * it.
     */
    private ResultHandler handler;

    // 开始 - 结束日期
    private String startDate = "", endDate = "";
    // 当前标签 0：近一周 1：近一月 2：近三月 -1:自定义
    private int rangeIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.strategy_paybill_detail_layout, null);
        initViews();
        bindListeners();
        initAdapter();
        return rootView;
    }

    private void initViews() {
        // The default range matches the week preset (offsets -6 and 0), and initAdapter sets
        // rangeIndex to 0 so the two agree.
        startDate = TradeManager.getDate(-6);
        endDate = TradeManager.getDate(0);

        weekTv = (TextView) rootView.findViewById(R.id.week);
        oneMonthTv = (TextView) rootView.findViewById(R.id.one_month);
        threeMonthTv = (TextView) rootView.findViewById(R.id.three_month);
        dateImg = (ImageView) rootView.findViewById(R.id.img_date);
        dateLayout = (LinearLayout) rootView.findViewById(R.id.ll_date);
        dateShowTv = (TextView) rootView.findViewById(R.id.date_show_tv);
        listView = (ListView) rootView.findViewById(R.id.listview);
        noRecordImg = (ImageView) rootView.findViewById(R.id.norecord_iv);
    }

    private void bindListeners() {
        RangeClickListener rangeClickListener = new RangeClickListener();
        weekTv.setOnClickListener(rangeClickListener);
        oneMonthTv.setOnClickListener(rangeClickListener);
        threeMonthTv.setOnClickListener(rangeClickListener);

        dateImg.setOnClickListener(dateClickListener);
    }

    private void initAdapter() {
        // The handler is bound to the thread running onCreateView, which is Android's main thread,
        // so parseRecords can touch views when it handles a message.
        handler = new ResultHandler(this);
        records = new ArrayList<AppointmentRecord>();
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);

        weekTv.setBackgroundResource(R.drawable.card_item_history_date_left);
        weekTv.setTextColor(0xffffffff);
        // Marking the week tab as selected makes a repeated tap on it return early instead of
        // refetching the same range.
        rangeIndex = 0;

        updateDateText();
    }

    /**
     * Expects both dates as eight-digit yyyyMMdd strings and throws on shorter ones. Parsing each
     * part to int drops leading zeros, so a month "03" and a day "07" display as 3 and 7.
     */
    private void updateDateText() {
        int startYear = Integer.parseInt(startDate.substring(0, 4));
        int startMonth = Integer.parseInt(startDate.substring(4, 6));
        int startDay = Integer.parseInt(startDate.substring(6, 8));
        int endYear = Integer.parseInt(endDate.substring(0, 4));
        int endMonth = Integer.parseInt(endDate.substring(4, 6));
        int endDay = Integer.parseInt(endDate.substring(6, 8));

        dateShowTv.setText(startYear + "年" + startMonth + "月" + startDay + "日——"
                + endYear + "年" + endMonth + "月" + endDay + "日");
        dateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can fire before onCreateView, when the views and handler do not exist yet; the
        // !firstLoad check leaves the first load to onResume and refetches only on later visits.
        if (isVisibleToUser) {
            if (!firstLoad) {
                requestRecords();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before requesting makes later resumes skip this request; later
        // refreshes come from setUserVisibleHint.
        if (firstLoad) {
            firstLoad = false;
            requestRecords();
        }
    }

    private void requestRecords() {
        Map<String, String> params = StrategyUtils.createBaseParams();
        params.put("userAcct", com.android.dazhihui.ui.delegate.TradeManager.getInstance().getCurrentAccount().getAccount());
        // Dates are kept as yyyyMMdd internally but sent to the server as yyyy-MM-dd.
        params.put("startDate", StrategyUtils.convertDateFormat(startDate, "yyyyMMdd", "yyyy-MM-dd"));
        params.put("endDate", StrategyUtils.convertDateFormat(endDate, "yyyyMMdd", "yyyy-MM-dd"));

        // The signature is built from the sorted entries, so every request parameter must be put
        // into params before this point.
        List<Map.Entry<String, String>> mappingList = StrategyUtils.sortEntries(params);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("sign", StrategyUtils.signParams(mappingList));

        HttpClient2.request("https://203.0.113.61:9443/v1/newstock/appointment/exerecords", params, headers, "GET",
                new HttpResultCallback() {
            @Override
            public void onResult(String result) {
                Log.d("StrategyQueryFragment", "result=" + result);
                Message msg = Message.obtain();
                // what = 0 is the only value ResultHandler acts on.
                msg.what = 0;
                msg.obj = result;
                // Views are not touched here; the result is handed to the handler so parsing and
                // view updates run on the handler's thread.
                handler.sendMessage(msg);
            }
        });
    }

    private void parseRecords(String result) {
        // A null or empty response changes nothing: the list and the no-record image keep their
        // current state.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(result);
            String code = obj.optString("code", "");
            // Only code "0" counts as success; any other code is turned into a toast through
            // StrategyUtils.getErrorMessage.
            if (code.equals("0")) {
                JSONArray list = obj.optJSONArray("result");
                // A missing or empty array shows the no-record image and hides the list. The
                // records are not cleared here, but reloadRecords has already cleared them before
                // each request.
                if (list != null && list.length() > 0) {
                    noRecordImg.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // Clearing before filling makes a new response replace the rows rather than
                    // append to them.
                    records.clear();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject itemObj = list.getJSONObject(i);
                        AppointmentRecord item = new AppointmentRecord();
                        item.setDate(itemObj.optString("applyTime", ""));
                        item.setTime(itemObj.optString("applyTimeFrame", ""));
                        item.setPrice(itemObj.optString("price", ""));
                        item.setQuantity(itemObj.optString("quantity", ""));
                        item.setCode(itemObj.optString("stockCode", ""));
                        item.setName(itemObj.optString("stockName", ""));
                        item.setStrategyName(itemObj.optString("title", ""));
                        item.setStatus(itemObj.optString("triggerStatus", ""));
                        item.setUserAcct(itemObj.optString("userAcct", ""));
                        records.add(item);
                    }
                    // One notify after the loop redraws the list once for the whole batch.
                    adapter.notifyDataSetChanged();
                } else {
                    noRecordImg.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                showShortToast(StrategyUtils.getErrorMessage(code));
            }
        } catch (Exception e) {
            // A malformed response is only logged; no toast is shown to the user.
            Functions.printException(e);
        }
    }

    /**
     * Static with a weak reference so that a pending message does not keep the fragment alive. If
     * the fragment has been collected, the message is dropped.
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<StrategyQueryFragment> fragmentRef;

        public ResultHandler(StrategyQueryFragment fragment) {
            fragmentRef = new WeakReference<StrategyQueryFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            StrategyQueryFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == 0) {
                String result = (String) msg.obj;
                fragment.parseRecords(result);
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is treated as a confirmed choice from the date picker; any other result
        // leaves the range unchanged. data is dereferenced only inside this branch.
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String startdate = bundle.getString("startdate");
                String enddate = bundle.getString("enddate");

                // Converted with toPlainDate because showSelectedRange and requestRecords both
                // read these fields as yyyyMMdd substrings.
                startDate = StringFormatter.toPlainDate(startdate);
                endDate = StringFormatter.toPlainDate(enddate);

                // Both calls read the new field values, so the request and the displayed range
                // always describe the same dates.
                reloadRecords();
                showSelectedRange();
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    private void showSelectedRange() {
        // A custom range is shown with dashes, unlike the year/month/day characters that
        // updateDateText uses for presets; the same int parsing drops leading zeros.
        int startYear = Integer.parseInt(startDate.substring(0, 4));
        int startMonth = Integer.parseInt(startDate.substring(4, 6));
        int startDay = Integer.parseInt(startDate.substring(6, 8));
        int endYear = Integer.parseInt(endDate.substring(0, 4));
        int endMonth = Integer.parseInt(endDate.substring(4, 6));
        int endDay = Integer.parseInt(endDate.substring(6, 8));
        dateShowTv.setText(startYear + "-" + startMonth + "-" + startDay + "——" + endYear
                + "-" + endMonth + "-" + endDay);
        dateLayout.setVisibility(View.VISIBLE);
        // All three preset tabs are un-highlighted and rangeIndex becomes -1, so the next tap on
        // any preset passes its early-return guard and reloads.
        weekTv.setBackgroundResource(0);
        weekTv.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        oneMonthTv.setBackgroundResource(0);
        oneMonthTv.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        threeMonthTv.setBackgroundResource(0);
        threeMonthTv.setTextColor(getResources().getColor(R.color.fundtxtcolor));
        rangeIndex = -1;
    }

    /**
     * 重新加载数据
     */
    private void reloadRecords() {
        // The old rows are cleared and redrawn empty first, so they disappear while the new
        // request is pending.
        records.clear();
        adapter.notifyDataSetChanged();
        requestRecords();
    }

    class RecordAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public int getCount() {
            // A null or empty list reports zero rows, so getView is not called with a stale
            // position.
            if (records != null && records.size() > 0) {
                return records.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (records != null && records.size() > 0) {
                return records.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            if (records != null && records.size() > 0) {
                return position;
            } else {
                return 0;
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses recycled rows through the tag; the shared holder field is reassigned on every
            // call and must not be relied on outside getView.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.strategy_detail_item, null);
                holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.checkEntrustBtn = (Button) convertView.findViewById(R.id.check_entrust_btn);
                holder.stockNameTv = (TextView) convertView.findViewById(R.id.stockname_tv);
                holder.conditionTv = (TextView) convertView.findViewById(R.id.condition_tv);
                holder.priceTv = (TextView) convertView.findViewById(R.id.price_tv);
                holder.purchaseNumTv = (TextView) convertView.findViewById(R.id.purchase_num_tv);
                holder.purchaseDateTv = (TextView) convertView.findViewById(R.id.purchase_date_tv);
                holder.stateTv = (TextView) convertView.findViewById(R.id.state_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppointmentRecord item = records.get(position);
            holder.titleTv.setText(StringFormatter.toDisplayText(item.getStrategyName()));
            holder.stockNameTv.setText(StringFormatter.toDisplayText(item.getName()) + " "
                    + StringFormatter.toDisplayText(item.getCode()));
            holder.conditionTv.setText(StringFormatter.toDisplayText(item.getTime()));
            holder.priceTv.setText(StringFormatter.toDisplayText(item.getPrice()));
            holder.purchaseNumTv.setText(StringFormatter.toDisplayText(item.getQuantity()));
            holder.purchaseDateTv.setText(StringFormatter.toDisplayText(item.getDate()));
            // The raw trigger status is mapped to display text by StrategyUtils rather than shown
            // directly.
            holder.stateTv.setText(StrategyUtils.getTriggerStatusText(item.getStatus()));

            // The listener is reattached on every bind because rows are recycled. It ignores the
            // row's item, so every row opens NewStockFragmentActivity with the same extras.
            holder.checkEntrustBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("mark_type", 5);
                    bundle.putString("name_Mark", getResources().getString(R.string.shot_search));
                    bundle.putBoolean("gotoFlag", true);
                    startActivity(new Intent(getActivity(), NewStockFragmentActivity.class).putExtras(bundle));
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView titleTv, stockNameTv, conditionTv, priceTv, purchaseNumTv,
                    purchaseDateTv, stateTv;
            Button checkEntrustBtn;
        }

    }

    class RangeClickListener implements View.OnClickListener {
        @SuppressLint("ResourceAsColor")
        @Override
        public void onClick(View v) {
            // Each branch returns early if its tab is already active. Otherwise it recomputes the
            // range from today, refreshes the date text, highlights its own tab with its
            // position-specific drawable, resets the other two, records its index and reloads.
            int id = v.getId();
            if (id == R.id.week) {
                if (rangeIndex == 0) {
                    return;
                }
                // Week preset: offsets -6 to 0, the same range set in initViews.
                startDate = TradeManager.getDate(-6);
                endDate = TradeManager.getDate(0);
                updateDateText();
                weekTv.setBackgroundResource(R.drawable.card_item_history_date_left);
                weekTv.setTextColor(0xFFFFFFFF);
                oneMonthTv.setBackgroundResource(0);
                oneMonthTv.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                threeMonthTv.setBackgroundResource(0);
                threeMonthTv.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                rangeIndex = 0;
                reloadRecords();
            } else if (id == R.id.one_month) {
                if (rangeIndex == 1) {
                    return;
                }
                // One-month preset: offsets -30 to 0.
                startDate = TradeManager.getDate(-30);
                endDate = TradeManager.getDate(0);
                updateDateText();
                oneMonthTv.setBackgroundResource(R.drawable.card_item_history_date_selector);
                oneMonthTv.setTextColor(0xFFFFFFFF);
                weekTv.setBackgroundResource(0);
                weekTv.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                threeMonthTv.setBackgroundResource(0);
                threeMonthTv.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                rangeIndex = 1;
                reloadRecords();
            } else if (id == R.id.three_month) {
                if (rangeIndex == 2) {
                    return;
                }
                // Three-month preset: offsets -90 to 0.
                startDate = TradeManager.getDate(-90);
                endDate = TradeManager.getDate(0);
                updateDateText();
                threeMonthTv.setBackgroundResource(R.drawable.card_item_history_date_right);
                threeMonthTv.setTextColor(0xFFFFFFFF);
                weekTv.setBackgroundResource(0);
                weekTv.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                oneMonthTv.setBackgroundResource(0);
                oneMonthTv.setTextColor(getResources().getColor(R.color.fundtxtcolor));
                rangeIndex = 2;
                reloadRecords();
            }
        }
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_query) {
                // Fixed-width yyyyMMdd strings compare digit by digit in calendar order, so a
                // positive result means the start date is after the end date; the user is prompted
                // and nothing is reloaded.
                if (startDate.compareTo(endDate) > 0) {
                    promptTrade("　　起始日期不能比结束日期晚。");
                    return;
                }
                reloadRecords();
            } else if (id == R.id.img_date) {
                // Opens the picker with the current range converted for it; the chosen dates come
                // back through onActivityResult with request code 1.
                Intent intent = new Intent();
                intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
                intent.putExtra("parm_sDate", StringFormatter.toPickerDate(startDate));
                intent.putExtra("parm_eDate", StringFormatter.toPickerDate(endDate));
                startActivityForResult(intent, 1);
            }
        }
    };
}
