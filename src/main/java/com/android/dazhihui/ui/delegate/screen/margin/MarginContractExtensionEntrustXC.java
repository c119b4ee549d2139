/*
 * Lists margin contracts that can be extended, lets the user tick some, and sends one extension
 * request for the ticked ones. onCreateView binds views, wires listeners and calls initData, which
 * loads column definitions and the default date range and sends the first query. handleResponse
 * tells the two requests apart by object identity. A query response rebuilds items and refreshes
 * the adapter; an extension response shows the result and re-queries. The contract button must
 * fill selectedIds and selectedCount before sendExtension reads them, either directly from the
 * confirm dialog or after the appropriateness check calls onCheckPassed.
 */
package com.android.dazhihui.ui.delegate.screen.margin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.query.ColumnConfig;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.delegate.callback.ExtraViewListener;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessManager;
import com.android.dazhihui.ui.delegate.screen.fund.HistoryDateSelecteActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.ui.widget.SelfPopwindow;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StringFormatter;
import com.android.dazhihui.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements ExtraViewListener so the adapter's detail link reaches onViewClick, and
 * AppropriatenessCallback so the suitability check can report back before an extension is sent.
 */
public class MarginContractExtensionEntrustXC extends TradeTabViewBaseFragment implements ExtraViewListener, AppropriatenessManager.AppropriatenessCallback {
	private LayoutInflater inflater;

	private TextView dateShowText;
	private DzhRefreshListView refreshListView;
	private ListView listView;
	private ImageView noRecordImage;
	private TextView tipsText;
	private ImageView allSelectImage;
	private Button contractButton;
	
	/**
	 * selectedCount and selectedIds are rebuilt together on each contract-button press;
	 * sendExtension reads the first selectedCount entries of selectedIds, so the two must stay in
	 * step.
	 */
	private int selectedCount = 0;
	private List<String> selectedIds = new ArrayList<String>();

	/**
	 * Dates are eight-digit yyyyMMdd strings, which updateDateText cuts at positions 4, 6 and 8;
	 * marketType is overwritten for every parsed row, so it keeps the value of the last row in the
	 * latest response.
	 */
	private String startdate, enddate,marketType;
	private boolean allSelected;
	/**
	 * titles and codes are parallel: titles[i] labels the response field keyed by codes[i], and
	 * the adapter and detail popup index both with the same i.
	 */
	private String[] titles;
	private String[] codes;
	/**
	 * handleResponse matches responses against these references with ==, so each send replaces the
	 * field and only the newest request of each kind is handled.
	 */
	private TradeRequest2 queryRequest, extensionRequest;
	private String requestKey,contractNo;
	private View rootView;
	/**
	 * Paging state: totalCount is -1 until a response sets it from field "1289", and fullPage
	 * records whether a page came back with exactly pageSize rows when no total is known.
	 */
	private boolean fullPage;
	public int pageSize = 20;
	private int prevCount = 0;
	protected int totalCount = -1;
	int nextStart=20;
	private ImageView img_date;
	private LinearLayout date_show_linear;
	private List<ContractItem> items = new ArrayList<ContractItem>();
	/**
	 * Date check for the query button; equal-length digit strings compare lexicographically in
	 * calendar order, so compareTo > 0 means the start is after the end.
	 */
	private View.OnClickListener queryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_query) {
				if (startdate.compareTo(enddate) > 0) {
					promptTrade("\u3000\u3000\u8d77\u59cb\u65e5\u671f\u4e0d\u80fd\u6bd4\u7ed3\u675f\u65e5\u671f\u665a\u3002");
					return;
				}
				updateDateText();
				sendQuery();
			}
		}
	};
	/**
	 * Built lazily on first use and reused; detailValues holds the value cells that each later
	 * call refills.
	 */
	private SelfPopwindow detailPopup;
	private CustomTextView[] detailValues;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.margin_contractextension_xiangcai, null);
		// Order matters: bindViews fills the view fields that onVisibilityLost configures, and
		// onVisibilityLost sets listView, which initData needs for setAdapter.
		bindViews(rootView);
		onVisibilityLost();
		initData();
		markReady();
		return rootView;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
        // Resumes a suspended suitability check only when this fragment started it, for example
        // after the check opened another screen and the user returned.
        if (AppConfig.isAppropriatenessEnabled()) {
            if (AppropriatenessManager.getInstance().isCurrentCallback(this)&&AppropriatenessManager.getInstance().hasPendingCheck()) {
                AppropriatenessManager.getInstance().resumeCheck();
            }
        }
	}



	private void bindViews(View view) {
		dateShowText = (TextView) view.findViewById(R.id.date_show_tv);
		date_show_linear = (LinearLayout) view.findViewById(R.id.date_show_linear);
		refreshListView = (DzhRefreshListView) view.findViewById(R.id.listView);
		noRecordImage = (ImageView) view.findViewById(R.id.norecordIv);
		tipsText = (TextView) view.findViewById(R.id.tipsTv);
		allSelectImage = (ImageView) view.findViewById(R.id.allSelectIv);
		contractButton = (Button) view.findViewById(R.id.contractBtn);
		img_date = (ImageView) view.findViewById(R.id.img_date);
	}

	/**
	 * Sets up the list, tips and buttons. For account type 10 and two channels the date row is
	 * hidden, because sendQuery blanks the dates for those; otherwise the host activity's divider
	 * is hidden, which requires the activity to be MarginContractExtensionMain.
	 */
	private void onVisibilityLost() {
		inflater = LayoutInflater.from(getActivity());
		if(AppConfig.getAccountType()!=10&&AppConfig.getChannelId()!=8662&&AppConfig.getChannelId()!=8650){
			((MarginContractExtensionMain)getActivity()).divideLine.setVisibility(View.GONE);
		}else{
			date_show_linear.setVisibility(View.GONE);
		}
		refreshListView.setScrollingWhileRefreshingEnabled(true);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Pull-from-end loads more. Example: after the first page of 20 rows, a pull sets pageSize
		// to 10, prevCount to 20 and nextStart to 30 before querying.
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a reported total, keep paging only while the last page came back full
				if (totalCount == -1) {
					if (fullPage) {
						pageSize = 10;
						prevCount = nextStart;
						nextStart += pageSize;
						sendQuery();
					} else {
						// When nothing more is to be loaded, the refresh indicator is closed after
						// a 100 ms post, so the pull gesture still ends cleanly without a request.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								refreshListView.finishRefresh(true);
							}
						}, 100);

					}
				} else {
					// With a known total, another page is requested only while nextStart is below
					// it. Example: totalCount 25 and nextStart 20 loads once and moves nextStart
					// to 30; the next pull only finishes the refresh.
					if (nextStart < totalCount) {
						pageSize = 10;
						prevCount = nextStart;
						nextStart += pageSize;
						sendQuery();
					} else {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								refreshListView.finishRefresh(true);
							}
						}, 100);
					}
				}
			}
		});
		listView = refreshListView.getRefreshableView();
		
        // The tip text is chosen per channel, with a general string as the fallback.
        if (AppConfig.getChannelId() == 8628) {
            tipsText.setText(getString(R.string.margin_contract_tip1));
        } else if(AppConfig.getChannelId()==8624){
        	tipsText.setText(getString(R.string.nanjing_margin_contract_tip1));
        }else if(AppConfig.getChannelId()==8627){
		    tipsText.setText(getResources().getString(R.string.extension_tips_xiangcai));
        }else {
            tipsText.setText(getResources().getString(R.string.margin_contract_tip));
        }
		// Lets a long tip scroll inside its fixed-size TextView.
		tipsText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Flips allSelected, sets every item's checked flag to match, and redraws the rows so each
		// checkbox follows.
		allSelectImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isAll = allSelected;
				if (isAll) {
					allSelected = false;
					allSelectImage.setImageResource(R.drawable.check_unselect);
					for (int i = 0; i < items.size(); i++) {
						items.get(i).checked = false;
					}
				} else {
					allSelected = true;
					allSelectImage.setImageResource(R.drawable.check_select);
					for (int i = 0; i < items.size(); i++) {
						items.get(i).checked = true;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Collects the ticked contracts into a confirmation table and into selectedIds, which
		// sendExtension later reads.
		contractButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset on each press so selections from an earlier press are not sent again.
				selectedCount = 0;
				selectedIds.clear();
				DialogModel model = DialogModel.create();
				for (int i = 0; i < items.size(); i++) {
					ContractItem item = items.get(i);
					if (item.checked) {
						// Each ticked contract adds label/value rows to the table and ends with a
						// blank spacer row, so several contracts stay visually separate in the
						// dialog.
						model.add("", item.data.get("1037"));
	                    if(AppConfig.getChannelId()!=8662&&AppConfig.getChannelId()!=8650) {
	                        model.add("\u5f52\u8fd8\u622a\u6b62\u65e5\u671f:", item.data.get("1621"));
	                    }
						// Only for channel 8628, and only when field "6188" is non-empty, is an
						// extra row with that value added after field "1911".
						if(AppConfig.getChannelId()==8628 && !TextUtils.isEmpty(Functions.toSafeString(item.data.get("6188")))){
							model.add("", Functions.toSafeString(item.data.get("1911")));
							model.add("\u5c55\u671f\u540e\u8d1f\u503a\u5230\u671f\u65e5\u671f: ", Functions.toSafeString(item.data.get("6188")));
						}else{
							model.add("", item.data.get("1911"));
						}
						model.add(" ", " ");
						// Field "1800" is always copied into the item map during parsing, so this
						// id exists even if it is not a configured column.
						selectedIds.add(item.data.get("1800"));
						selectedCount++;
					}
				}
				// With nothing ticked, a toast is shown and no dialog opens.
				if (selectedCount == 0) {
					showShortToast("\u8bf7\u9009\u62e9\u60a8\u8981\u5c55\u671f\u7684\u5408\u7ea6");
					return;
				}
				String tip="";
				// The tip depends on the channel and, for one channel, on marketType from the last
				// parsed row; otherwise it stays empty.
				if(AppConfig.getChannelId()==8661&&marketType.equals("1")){
					tip=getResources().getString(R.string.extension_tips_guoyuan);
				}else if(AppConfig.getChannelId()==8628){
					tip=getResources().getString(R.string.margin_contract_tip1);
				}
				showConfirmDialog(model.getTableList(), tip);
			}
		});
		img_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDateSelector(true);
			}
		});
	}

	private void initData() {
		// contractNo comes from the launching intent and is later passed to sendExtension as field
		// "6225".
		Bundle bun2 = getActivity().getIntent().getExtras();
		if (bun2 != null) {
			contractNo = bun2.getString("");
		}
		String[][] columnArr = ColumnConfig.getColumns("");
		titles = columnArr[0];
		codes = columnArr[1];
		// Falls back to one empty column, so the per-title arrays in the adapter and popup have
		// length 1 rather than failing on null.
		if (titles == null || codes == null) {
			titles = new String[] {""};
			codes = new String[] {""};
		}
		startdate = TradeManager.getDate(0);
		enddate = TradeManager.getDate(30);
		// Called with false, openDateSelector does nothing, so no picker opens on first load.
		openDateSelector(false);
		updateDateText();

		// The adapter must exist before sendQuery, because handleResponse calls
		// notifyDataSetChanged on it.
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		sendQuery();
	}


	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 is handled; the picker returns dates as year-month-day text, which
		// formatDate turns into eight-digit strings.
		if (resultCode == 1) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String startDateString = bundle.getString("startdate");
				String endDateString = bundle.getString("enddate");
				startdate = formatDate(startDateString);
				enddate = formatDate(endDateString);
                if(getActivity()!=null&&getActivity() instanceof BaseActivity){
                    ActivityTracker.getInstance().track((BaseActivity) getActivity());
                }
				// Empties the list first so rows from the old range do not stay visible while the
				// new query runs.
				loadIfReady();
				updateDateText();
				sendQuery();
			}
		}
	}
	
	/**
	 * Builds year*10000 + month*100 + day, which zero-pads one-digit months and days; for example
	 * 2030-7-9 gives 20300709.
	 */
	private String formatDate(String s) {
		String[] am = s.split("-");
		String result = String.valueOf(Functions.parseInt(am[0]) * 10000 + Functions.parseInt(am[1]) * 100 + Functions.parseInt(am[2]));
		return result;
	}
	
	/**
	 * Starts the date picker with request code 1 and the current range; its result returns through
	 * onActivityResult.
	 */
	public void openDateSelector(boolean toSelect) {
		if (toSelect) {
			Intent intent = new Intent();
			intent.putExtra("parm_sDate", StringFormatter.toPickerDate(startdate));
			intent.putExtra("parm_eDate", StringFormatter.toPickerDate(enddate));
			intent.setClass(getActivity(), HistoryDateSelecteActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Shows the ticked contracts and the tip; the right button either continues to the extension
	 * or goes through the extra agreement dialog.
	 */
	private void showConfirmDialog(ArrayList<String[]> tableData, String tips) {
		final BaseDialog dialog1 = new BaseDialog();
        if(AppConfig.getChannelId()==8661&&marketType.equals("1")) {
            dialog1.setTitle("");
        }else{
            dialog1.setTitle("");
        }
		dialog1.setTableData(tableData);
		dialog1.setContentText(tips);
		dialog1.setRightButton("", new BaseDialog.DialogListener() {

			@Override
			public void onListener() {
				// Channel 8646 must first accept the agreement shown by showTipDialog, which then
				// starts the same check or sends the extension with no "6225" value.
				if(AppConfig.getChannelId()==8646){
					showTipDialog();
				}else{
					// When the suitability check applies, the extension is sent only from
					// onCheckPassed, using the value the check returns; otherwise it is sent at
					// once with contractNo.
					if(AppConfig.isAppropriatenessEnabled()&&AppConfig.getChannelId()!=8660) {
						AppropriatenessManager.getInstance().reset();
						AppropriatenessManager.getInstance().startCheck(getActivity(), MarginContractExtensionEntrustXC.this, "", null,null, "9", "7", "0");
					}else {
						sendExtension(contractNo);
					}
					dialog1.dismiss();
				}
			}
		});
		dialog1.setLeftButton(getString(R.string.cancel), null);
		dialog1.showInActivity(getActivity());

	}

	/**
	 * Reads a JSON list of tips from preferences and uses the first content entry of the first
	 * element for title and text; if parsing fails or the list is empty, the dialog shows empty
	 * text.
	 */
	private void showTipDialog() {
		String tipInfo =  "";
		String tipTitle = "";
		List<TipJson> tipsJson = null;
		String jsonInfo =  PreferenceStore.getInstance(getActivity()).getString("");
		try {
			tipsJson = (List<TipJson>) new Gson().fromJson(jsonInfo, new TypeToken<List<TipJson>>() {}.getType());
			if (tipsJson != null && tipsJson.size() > 0) {
				TipJson.Content tip = (TipJson.Content) (tipsJson.get(0).getData().getHyzq().get(0));
				tipInfo = tip.getInfo();
				tipTitle = tip.getFlag_id();
			}
		} catch (Exception e) {
			Functions.printException(e);
		}
		AgreementDialog tipdialog = new AgreementDialog();
		tipdialog.setTitle(tipTitle);
		tipdialog.setContentText(tipInfo);
		tipdialog.setLeftButton("", null);
		tipdialog.setRightButton("", new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
                if(AppConfig.isAppropriatenessEnabled()){
                    AppropriatenessManager.getInstance().reset();
                    AppropriatenessManager.getInstance().startCheck(getActivity(), MarginContractExtensionEntrustXC.this, "", null,null, "9", "7", "0");
                }else {
                    // Passing null leaves field "6225" out of the extension request.
                    sendExtension(null);
                }
			}
		});
		tipdialog.showInActivity(getActivity());
	}
	
	

	private ItemAdapter adapter;

	/**
	 * Clears items, the selection, the all-selected state and requestKey, and shows the
	 * empty-state image; pageSize goes back to 20 and prevCount to 0.
	 */
	public void loadIfReady() {
		items.clear();
		selectedIds.clear();
		prevCount = 0;
		pageSize = 20;
		requestKey = null;
		adapter.notifyDataSetChanged();
		allSelected = false;
		allSelectImage.setImageResource(R.drawable.check_unselect);
		noRecordImage.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	/**
	 * Parses the eight-digit dates into integers, so leading zeros drop (month "07" shows as 7);
	 * strings shorter than eight characters make substring throw.
	 */
	private void updateDateText() {
		int startIntYear = Integer.parseInt((startdate.substring(0, 4)));
		int startIntMonth = Integer.parseInt(startdate.substring(4, 6));
		int startIntDate = Integer.parseInt(startdate.substring(6, 8));
		int endIntYear = Integer.parseInt(enddate.substring(0, 4));
		int endIntMonth = Integer.parseInt(enddate.substring(4, 6));
		int endIntDate = Integer.parseInt(enddate.substring(6, 8));
		dateShowText.setText(
				String.valueOf(startIntYear) + "-" + String.valueOf(startIntMonth) + "-"
				+ String.valueOf(startIntDate) + "" + String.valueOf(endIntYear) + "-" + String.valueOf(endIntMonth) + "-"
				+ String.valueOf(endIntDate));
	}

	/**
	 * Does nothing when not logged in. Builds request 12952 with the date range, then registers
	 * the listener before sending so handleResponse receives the reply.
	 */
	private void sendQuery() {
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		// These accounts and channels query without a date range, which matches the date row
		// hidden for them in onVisibilityLost.
		if(AppConfig.getAccountType()==10||AppConfig.getChannelId()==8662||AppConfig.getChannelId()==8650){
			startdate="";
			enddate="";
		}

		TradeResult tReq = TradeManager.createRequest(String.valueOf(12952)).put("1022", startdate)
				.put("1023", enddate)
				.put("1206", "").put("1277", "");
		// A null requestKey is sent as an empty string.
		tReq.put("1972", ((requestKey == null) ? "" : requestKey));
		if(AppConfig.getChannelId()==8628 || AppConfig.getChannelId()==8662||AppConfig.getChannelId()==8650){
			tReq.put("1010", 1);
		}

		TradePacket[] pArray = { new TradePacket(tReq.toBytes()) };
		queryRequest = new TradeRequest2(pArray);
		registRequestListener(queryRequest);
		sendRequest(queryRequest, true);
	}

	/**
	 * Builds request 18404 as a table with one row per selected contract, each carrying its "1800"
	 * id and fixed "1552" and "2315" values. Example: two ticked contracts give rows 0 and 1 from
	 * selectedIds[0] and selectedIds[1].
	 */
	private void sendExtension(String param) {
		TradeResult tReq = TradeManager.createRequest(String.valueOf(18404));
		if(param!=null){
			tReq.put("6225", param);
		}
		tReq.beginTable(selectedCount);
		for (int i = 0; i < selectedCount; i++) {
			tReq.beginRow(i);
			tReq.setRowValue("1800", selectedIds.get(i))
					.setRowValue("1552", "1".trim())
					.setRowValue("2315", "0");
			tReq.endRow(i);
		}
		tReq.endTable(selectedCount);

		TradePacket[] pArray = { new TradePacket(tReq.toBytes()) };
		Functions.log("" + tReq.toString());
		extensionRequest = new TradeRequest2(pArray);
		registRequestListener(extensionRequest);
		sendRequest(extensionRequest, true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		refreshListView.finishRefresh(true);
		if (response == null) {
			return;
		}
		if (request == queryRequest) {
			TradePacket tpk = ((PacketResponse2) response).getPacket();
			if (!TradePacket.checkResponse(tpk, getActivity())) {
				return;
			}
			TradeResult tRsp = TradeResult.parse(tpk.getPayload());
			// On a failed query the message is shown centred and the empty-state image replaces
			// the list.
			if (!tRsp.isSuccess()) {
				Toast toast = Toast.makeText(getActivity(), tRsp.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				noRecordImage.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				return;
			}
			// When no total is reported, fullPage is true only if the row count equals pageSize,
			// for example 20 rows for a pageSize of 20; that flag decides whether a later pull
			// loads more.
			int count = tRsp.getRowCount();
			int num = tRsp.getInt("1289");
			totalCount = num;
			if(totalCount == -1){
				if(count == pageSize){
					fullPage = true;
				}else{
					fullPage = false;
				}
			}
			Functions.log("totalCount = " + totalCount);

			Functions.log("" + tRsp.toString());
			// Zero rows shows the empty-state image and keeps the previous items in memory.
			if (count <= 0) {
				noRecordImage.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				return;
			}
			noRecordImage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// Items are replaced rather than appended, so the list shows only the rows of this
			// response, all unticked.
			items.removeAll(items);
			for (int i = 0; i < count; i++) {
				marketType = tRsp.getString(i, "1010", "");
				ContractItem item = new ContractItem();
				Hashtable<String, String> map = new Hashtable<String, String>();
				// Copies every configured column, then always adds "1800", "1621" and "1911",
				// which the confirm dialog and sendExtension need even when they are not columns.
				for (String key : codes) {
					String value = tRsp.getString(i, key, "");
					map.put(key, value);
				}
				map.put("1800", tRsp.getString(i, "1800", ""));
				map.put("1621", tRsp.getString(i, "1621", ""));
				map.put("1911", tRsp.getString(i, "1911", ""));
				item.data = map;
				item.checked = false;
				items.add(item);
			}
			adapter.notifyDataSetChanged();
		} else if (request == extensionRequest) {
			TradePacket tpk = ((PacketResponse2) response).getPacket();
			TradeResult tRsp = TradeResult.parse(tpk.getPayload());
			if (!tRsp.isSuccess()) {
				Toast toast = Toast.makeText(getActivity(), tRsp.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			String msg = "" + tRsp.getString(0, "1273", "") + "\n";
			for (int i = 0; i < tRsp.getRowCount(); i++) {
				if (tRsp.getInt(i, "6146") == 0) {
					msg = msg + tRsp.getString(i, "6147") + "\n";
				}
			}
			promptTrade(msg);
			loadIfReady();
			sendQuery();
		}
	}

	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
		refreshListView.finishRefresh(true);
	}

	@Override
	public void netException(Request request, Exception e) {
		super.netException(request, e);
		refreshListView.finishRefresh(true);
	}
	
	/**
	 * One list row: its tick state and the field map taken from the query response.
	 */
	class ContractItem {
		boolean checked;
		Hashtable<String, String> data;
	}

	/**
	 * Builds the contract rows. The constructor registers item_detail as an extra layout with the
	 * fragment as listener, so tapping tv_detail calls onViewClick with the row's data.
	 */
	class ItemAdapter extends BaseAdapter {

		private int itemLayoutRes;
		private ExtraViewListener listener;
		private int[] clickIds;

		public ItemAdapter() {
			setExtraLayout(R.layout.item_detail, MarginContractExtensionEntrustXC.this, R.id.tv_detail);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setExtraLayout(int layoutRes, ExtraViewListener listener, int... clickIds) {
			itemLayoutRes = layoutRes;
			this.listener = listener;
			this.clickIds = clickIds;
		}

		/**
		 * Replaces the container's children with a fresh extra view and wires each registered
		 * click id to report the row's FundRecord to the listener.
		 */
		private void bindExtraView(FrameLayout container, final FundRecord item) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			container.removeAllViews();
			View extra = inflater.inflate(itemLayoutRes, null);
			for (int id : clickIds) {
				extra.findViewById(id).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onViewClick(item, v.getId());
						}
					}
				});
			}
			container.addView(extra, params);
			if (listener != null) {
				listener.onViewBind(extra, item);
			}
		}
		/**
		 * These two fields are overwritten on every getView call and hold the current row's holder
		 * and toggle listener only during that call.
		 */
		ItemHolder holder;
		DetailToggleListener toggleListener;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view gets one name/value pair per title; the first four sit in
			// always-visible columns and the rest in the collapsible ones, even indexes left and
			// odd right, so index 2 goes to showLayout1 and index 5 to goneLayout2.
			if (convertView == null) {
				this.holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.magincontract_item, null);
				holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.titleRL);
				holder.selectLayout = (LinearLayout) convertView.findViewById(R.id.select_ll);
				holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIv);
				holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
				holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);

				holder.detailsLayout = (RelativeLayout) convertView.findViewById(R.id.detailsRL);
				holder.showLayout = (LinearLayout) convertView.findViewById(R.id.ll_show);
				holder.showLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_show1);
				holder.showLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_show2);
				holder.goneLayout = (LinearLayout) convertView.findViewById(R.id.ll_gone);
				holder.goneLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_gone1);
				holder.goneLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_gone2);
				holder.contentFrame = (FrameLayout) convertView.findViewById(R.id.content_fl);

				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv);
				View[] views = new View[titles.length];
				holder.nameViews = new TextView[titles.length];
				holder.sourceViews = new TextView[titles.length];
				for (int i = 0; i < views.length; i++) {
					views[i] = inflater.inflate(R.layout.info_query_item, null);
					holder.nameViews[i] = (TextView) views[i].findViewById(R.id.tv_name);
					holder.sourceViews[i] = (TextView) views[i].findViewById(R.id.tv_source);
					// The first four fields are always shown, the rest only when expanded
					if (i < 4) {
						if (i % 2 == 0) {
							holder.showLayout1.addView(views[i]);
						} else {
							holder.showLayout2.addView(views[i]);
						}
					} else {
						if (i % 2 == 0) {
							holder.goneLayout1.addView(views[i]);
						} else {
							holder.goneLayout2.addView(views[i]);
						}
					}
				}

				toggleListener = new DetailToggleListener();
				holder.detailsLayout.setOnClickListener(toggleListener);
				// The toggle listener is stored as a keyed tag under the arrow's id and the holder
				// as the plain tag, so both can be recovered when the view is reused.
				convertView.setTag(holder.arrowIcon.getId(), toggleListener);

				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
				toggleListener = (DetailToggleListener) convertView.getTag(holder.arrowIcon.getId());
			}
			final ContractItem item = items.get(position);
			Hashtable<String, String> map = item.data;
			holder.contentFrame.setVisibility(View.GONE);
			// A FundRecord wraps the row map so the extra view's click reports this row.
			if (itemLayoutRes > 0) {
				FundRecord fs = new FundRecord(map);
				bindExtraView(holder.contentFrame, fs);
			}
			// The expanded flag lives on the holder, so it travels with the recycled view rather
			// than with the contract at this position.
			if (holder.expanded) {
				holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
				holder.goneLayout.setVisibility(View.VISIBLE);
				holder.contentFrame.setVisibility(View.VISIBLE);
			} else {
				holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
				holder.goneLayout.setVisibility(View.GONE);
				holder.contentFrame.setVisibility(View.GONE);
			}

			// Rebound on every call so the click toggles the item now shown; all-selected is
			// recomputed by scanning every item.
			holder.selectLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					item.checked = !item.checked;
					boolean checkAll = true;
					for (int i = 0; i < items.size(); i++) {
						if (!items.get(i).checked) {
							checkAll = false;
							break;
						}
					}
					if (checkAll) {
						allSelected = true;
						allSelectImage.setImageResource(R.drawable.check_select);
					} else {
						allSelected = false;
						allSelectImage.setImageResource(R.drawable.check_unselect);
					}
					adapter.notifyDataSetChanged();
				}
			});

			if (item.checked) {
				holder.selectIcon.setImageResource(R.drawable.check_select);
			} else {
				holder.selectIcon.setImageResource(R.drawable.check_unselect);
			}
			holder.nameView.setText(map.get("1037"));
			holder.codeView.setText(map.get("1036"));

			// count is the display slot: codes "1037" and "1036" are skipped because they are
			// shown in the title. Example: codes [1037, 1036, A, B] put A in slot 0 and B in slot
			// 1.
			int count = 0;
			for (int i = 0; i < titles.length; i++) {
				holder.nameViews[i].setVisibility(View.GONE);
				holder.sourceViews[i].setVisibility(View.GONE);

				if ("1037".equals(codes[i]) || "1036".equals(codes[i])) {
					continue;
				}
				if (count < codes.length) {
					holder.nameViews[count].setVisibility(View.VISIBLE);
					holder.sourceViews[count].setVisibility(View.VISIBLE);
					holder.nameViews[count].setText(titles[i]);
					String value = Functions.toSafeString(TradeManager.formatValue(codes[i], map.get(codes[i])));
					// Blank values show as "--".
					if (value.trim().equals("")) {
						value = "--";
					}
					holder.sourceViews[count].setText(value);
				}
                count++;
                // The arrow and the expand click are enabled only when more than four slots are
                // filled, since four are visible without expanding.
                if (count > 4){
                    holder.arrowIcon.setVisibility(View.VISIBLE);
                    holder.detailsLayout.setEnabled(true);
                }else {
                    holder.arrowIcon.setVisibility(View.GONE);
                    holder.detailsLayout.setEnabled(false);
                }

			}
			// Points the reused toggle listener at this row's holder so a tap expands the right
			// view.
			toggleListener.position = position;
			toggleListener.holder = holder;
			return convertView;
		}

	}

	/**
	 * Caches a row's views plus its expanded state, which DetailToggleListener flips.
	 */
	class ItemHolder {
		RelativeLayout titleLayout;
		LinearLayout selectLayout;
		ImageView selectIcon;
		TextView nameView;
		TextView codeView;

		RelativeLayout detailsLayout;
		LinearLayout showLayout;
		LinearLayout showLayout1;
		LinearLayout showLayout2;
		LinearLayout goneLayout;
		LinearLayout goneLayout1;
		LinearLayout goneLayout2;
		FrameLayout contentFrame;
		ImageView arrowIcon;
		TextView[] nameViews;
		TextView[] sourceViews;
		boolean expanded;
	}


	@Override
	public void show() {
		super.show();
		sendQuery();
	}

	/**
	 * Flips the holder's expanded state and its visibility, then notifies the adapter, whose
	 * getView reapplies the same state from holder.expanded.
	 */
	class DetailToggleListener implements View.OnClickListener {
		int position;
		ItemHolder holder;
		@Override
		public void onClick(View v) {
			if (holder.expanded) {
				holder.goneLayout.setVisibility(View.GONE);
				holder.contentFrame.setVisibility(View.GONE);
				holder.arrowIcon.setImageResource(R.drawable.list_arrow_down_selector);
				holder.expanded = false;
			} else {
				holder.goneLayout.setVisibility(View.VISIBLE);
				holder.contentFrame.setVisibility(View.VISIBLE);
				holder.arrowIcon.setImageResource(R.drawable.list_arrow_up_selector);
				holder.expanded = true;
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onViewClick(FundRecord record, int clickId) {
		showDetailPopup(record.getData());
	}

	@Override
	public void onViewBind(View view, FundRecord record) {

	}
	/**
	 * Lists every column, including the two shown in the row title. The popup and its rows are
	 * built once from titles, so later calls only refill values; blank values show as "--".
	 */
	private void showDetailPopup(Hashtable<String, String> data) {
		if (data == null || data.size() <= 0) {
			return;
		}
		int count = titles.length;
		if (detailPopup == null) {
			LinearLayout liner = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fund_detail_popwin, null);
			TableLayout autoTable = (TableLayout) liner.findViewById(R.id.auto_table);
			TableRow[] rows = new TableRow[count];

			CustomTextView[] titleViews = new CustomTextView[count];
			detailValues = new CustomTextView[count];
			for (int i = 0; i < titles.length; i++) {
				rows[i] = new TableRow(getActivity());
				rows[i].setGravity(Gravity.CENTER);
				titleViews[i] = new CustomTextView(getActivity());
				titleViews[i].setWidth(0);
				titleViews[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
				titleViews[i].setTextColor(-10192715);
				titleViews[i].setGravity(Gravity.LEFT);
				titleViews[i].setMaxSize(50);
				titleViews[i].setPadding(50, 5, 10, 5);
				rows[i].addView(titleViews[i]);
				titleViews[i].setText(titles[i]);

				detailValues[i] = new CustomTextView(getActivity());
				detailValues[i].setWidth(0);
				detailValues[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1));
				detailValues[i].setTextColor(getActivity().getResources().getColor(R.color.black));
				detailValues[i].setGravity(Gravity.LEFT);
				detailValues[i].setMaxSize(50);
				detailValues[i].setPadding(50, 5, 50, 5);
				rows[i].addView(detailValues[i]);
				detailValues[i].setText("--");
				autoTable.addView(rows[i]);
			}
			detailPopup = new SelfPopwindow(getActivity());
			detailPopup.setContent(liner);
			detailPopup.setTitle("");
		}
		for (int i = 0; i < count; i++) {
			// toSafeString and trim make a null or whitespace-only value count as empty.
			String source = Functions.toSafeString(data.get(codes[i])).trim();
			if (!TextUtils.isEmpty(source)) {
				detailValues[i].setText(TradeManager.formatValue(codes[i], data.get(codes[i])));
			} else {
				detailValues[i].setText("--");
			}
		}
		detailPopup.showAtView(getActivity().getWindow().getDecorView());
	}

	@Override
	public void onCheckFailed(String promptStr) {
		if(promptStr!= null)
		promptTrade(promptStr);
	}

	@Override
	public void onCheckError() {
		promptTrade("\u7f51\u7edc\u6216\u63a5\u53e3\u5f02\u5e38\uff0c\u9002\u5f53\u6027\u68c0\u67e5\u4e2d\u65ad");
		AppropriatenessManager.getInstance().reset();
	}
	
	@Override
	public void onCheckPassed(final String a2251) {
		sendExtension(a2251);
	}
}
