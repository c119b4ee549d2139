/*
 * Shows one offer-repurchase query table whose behaviour is chosen by the integer category read
 * from its arguments, together with the menu label stored under name_Mark. readArguments has to
 * run before the other overrides, because configureFlags, onAdapterReady, configureQuery,
 * buildRequest and show all branch on category or markName. For categories 12286 and 12406,
 * tapping a row (through either the adapter listener or onRowClicked) opens a confirmation dialog
 * that sends a 12288 or 12408 trade request. handleResponse matches the reply to the stored
 * request object, prompts the result and reloads the table on success. Other categories send row
 * taps to the base class cancel dialog.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.HoldListAdapter;
import com.android.dazhihui.ui.delegate.model.FundRecord;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

/**
 * 报价回购查询Fragment
 */
public class OfferRepurchaseQueryFragment extends TradeNormalQueryFragment {

	/**
	 * Holds the request built by the latest sendPresubRevokeRequest call, so handleResponse can
	 * match its reply by reference; each send replaces it.
	 */
	private TradeRequest2 presubRevokeRequest;
	/**
	 * Holds the request built by the latest sendRepurchaseRequest call, so handleResponse can
	 * match its reply by reference; each send replaces it.
	 */
	private TradeRequest2 repurchaseRequest;
	/**
	 * Menu label from name_Mark, defaulting to empty; configureQuery and buildRequest compare it
	 * with string resources.
	 */
	private String markName;
	
 	@Override
	public void readArguments() {
		Bundle args = getArguments();
		if (null != args) {
			// Defaults to 0 when absent, which falls into the default branches below, for example
			// query type 2.
			this.category = args.getInt("category", 0);
			markName = args.getString("name_Mark", "");
		}
	}
 	
 	@Override
	public void configureFlags() {
 		// Categories 12656 and 12676 hide the date picker; every other category shows it.
 		if (category != 12656 && category != 12676) {
 			showDatePicker = true;
 		} else {
 			hideDatePicker = true;
 		}
	}
 	
 	@Override
	public void onAdapterReady(HoldListAdapter adapter) {
 		super.onAdapterReady(adapter);
 		adapter.setCheckable(true);
 		// The final colour key is "1039" for 12284 and "1045" for 12290, because the later
 		// setColorKey call replaces the first; it stays "1038" for 12340.
 		if (category == 12284 || category == 12340 || category == 12290) {
 			adapter.setColorType(1);
 			adapter.setColorKey("1038");
 			if (category == 12284) {
 				adapter.setColorKey("1039");
 			} else if (category == 12290) {
 				adapter.setColorKey("1045");
 			}
 		} else if (category == 12286) {
			// Action type 3 plus a listener sends item taps to the repurchase confirmation; the
			// 12406 branch below does the same for the revoke confirmation.
			adapter.setActionType(3);
			adapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
				@Override
				public void onItemClick(
						FundRecord handler, String[] strings, String[] keys) {
					showRepurchaseConfirm(handler.getData(), strings, keys);
				}
			});
		} else if (category == 12406) {
			adapter.setActionType(3);
			adapter.setOnItemClickListener(new HoldListAdapter.ItemClickListener() {
				@Override
				public void onItemClick(
						FundRecord handler, String[] strings, String[] keys) {
					showPresubRevokeConfirm(handler.getData(), strings, keys);
				}
			});
		}
 	}
 	
 	@Override
	public QueryConfig configureQuery(QueryConfig q) {
		// Each branch sets fields on the config passed in; for example, 12340 gives type 16 with
		// dayOffset -6 and endDays 0, while 12418 gives type 9 with dayOffset 0 and endDays 6.
		if (category == 12284) {
			// 当日委托
			q.type = 3;
		} else if (category == 12340) {
			// 历史委托
			q.type = 16;
			q.dayOffset = -6;
			q.endDays = 0;
		} else if (category == 12418) {
			q.type = 9;
			q.dayOffset = 0;
			q.endDays = 6;
		}else if (category == 12290) { 
			// Category 12290 serves both daily and history deals, so the menu label picks the
			// type; a label matching none of the three resources leaves q.type as it was passed
			// in.
			if (markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
				// 成交查询
				q.type = 3;
			} else if (markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ)) || markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCX))) {
				//历史成交
				q.type = 16;
				q.dayOffset = -6;
				q.endDays = 0;
			}
		}else {
			// Any other category, including the cancel tabs 12286 and 12406 and a missing category
			// 0, queries type 2.
			q.type = 2;
		}

		// Only for app code 8661 are the quick date options replaced, pairing the offsets -6, -15
		// and -30 with the three labels in order.
		if (AppConfig.getAppCode() == 8661) {
			setQuickDateOptions("近一周", "近半月", "近一月", -6, -15, -30);
		}
		return q;
	}
	
	@Override
	public String getCellOverride(String id, String data) {
		// Appends a percent sign to columns 1683 and 1684 in category 12418, so "3.5" becomes
		// "3.5%"; every other cell uses the base formatting.
		if (category == 12418 && (id.equals("1683") || id.equals("1684"))) {
			return data + "%";
		}
		return super.getCellOverride(id, data);
	}
	
	@Override
	public TradeResult buildRequest(TradeResult r) {
		// For the daily-deal label, fields 1022 and 1023 are both set to TradeManager.getDate(0);
		// other labels return the request unchanged.
		if (markName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCJ))) {
			r.put("1022", TradeManager.getDate(0))
			 .put("1023", TradeManager.getDate(0));
		}
		return r;
	}
	
	@Override
	public void onRowClicked(TableLayoutGroup.CellHolder holder, int pos, String[] strings, String[] keys) {
		// Mirrors the adapter listeners so a table row tap reaches the same dialogs, using the row
		// data returned by getRowData.
		if (category == 12286) {
			showRepurchaseConfirm(getRowData(pos), strings, keys);
		} else if (category == 12406) {
			showPresubRevokeConfirm(getRowData(pos), strings, keys);
		} else {
			showCancelDialogFor(holder, pos, strings, keys);
		}
	}
	
	@Override
	public void show() {
		super.show();
		// Without a view there is nothing to refresh or restyle, so both steps are skipped.
		if (rootView == null) return;
		// 触发刷新
		if (category == 12284 || category == 12286 || category == 12406 
				|| category == 12340 || category == 12290 
				|| category == 12194 || category == 12418 || category == 12210) {
			resetData();
		}
		// The theme is reapplied in both show and onResume, so a mode change made elsewhere takes
		// effect either way.
		mLookFace = AppConfig.getInstance().getThemeMode();
		changeLookFace(mLookFace);
	}

	@Override
	public void onResume() {
		super.onResume();
		mLookFace = AppConfig.getInstance().getThemeMode();
		changeLookFace(mLookFace);
	}
	
	/**
	 * 确认撤单
	 */
	private void showRepurchaseConfirm(final Hashtable<String, String> f, String[] strings, String[] keys) {
		DialogModel model = DialogModel.create();
		// Builds one label/value row per key by pairing strings[i] with keys[i]; a missing value
		// shows as an empty string and is not formatted.
		for (int i = 0; i < keys.length; i++) {
			model.add(strings[i] + ":", f.get(keys[i]) == null ? "" : TradeManager.formatValue(keys[i], f.get(keys[i])));
		}
		BaseDialog confirm = new BaseDialog();
		confirm.setTitle(getString(R.string.confirmcancel));// 标题
		confirm.setTableData(model.getTableList());
		confirm.setContentText(getString(R.string.ifwantcancel));// 询问信息
		confirm.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				// Passes false, which sendRepurchaseRequest stores as the request's extra data.
				sendRepurchaseRequest(f, false);
			}
		});
		confirm.setLeftButton(getString(R.string.cancel), null);
		confirm.showInActivity(getActivity());
	}
	
	/**
	 * 预约撤销操作
	 */
	private void showPresubRevokeConfirm(final Hashtable<String, String> p, String strings[], String[] keys) {
		DialogModel model = DialogModel.create();
		for (int i = 0; i < keys.length; i++) {
			model.add(strings[i] + ":", p.get(keys[i]) == null ? "" : TradeManager.formatValue(keys[i], p.get(keys[i])));
		}
		BaseDialog d = new BaseDialog();
		d.setTitle(getString(R.string.confirmcancel));// 标题
		d.setTableData(model.getTableList());
		d.setContentText("您确认预约撤单吗?");
		d.setRightButton(getString(R.string.confirm), new BaseDialog.DialogListener() {
			@Override
			public void onListener() {
				sendPresubRevokeRequest(p);
			}
		});
		d.setLeftButton(getString(R.string.cancel), null);
		d.showInActivity(getActivity());
	}

	
	/**
	 * 回购
	 */
	private void sendRepurchaseRequest(Hashtable<String, String> p, boolean yuyue) {
		// Both row fields go through Functions.toSafeString, and the method returns without
		// sending when TradeManager reports no login.
		String wtbh = Functions.toSafeString(p.get("1042"));
		// 预约委托编号
		String yywtbh = Functions.toSafeString(p.get("1800"));
		if (!TradeManager.isLoggedIn()) {
			return;
		}
		TradeResult tr = TradeManager.createRequest(String.valueOf(12288))
				.put("1042", wtbh)
				.put("1800", yywtbh);
		TradePacket[] packets = {new TradePacket(tr.toBytes())};
		repurchaseRequest = new TradeRequest2(packets);
		repurchaseRequest.setExtraData(yuyue);
		registRequestListener(repurchaseRequest);
		sendRequest(repurchaseRequest, true);
	}
	
	/**
	 * 预约撤销
	 */
	private void sendPresubRevokeRequest(Hashtable<String, String> p) {
		// The request code 12408 is held in a variable named wtbh here; only field 1800 from the
		// row is sent.
		String wtbh = String.valueOf(12408);
		// 预约委托编号
		String yywtbh = Functions.toSafeString(p.get("1800"));
		TradeResult tr = TradeManager.createRequest(wtbh)
				.put("1800", yywtbh);
		TradePacket[] packets = {new TradePacket(tr.toBytes())};
		presubRevokeRequest = new TradeRequest2(packets);
		registRequestListener(presubRevokeRequest);
		sendRequest(presubRevokeRequest, true);
	}
	
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		PacketResponse2 r = (PacketResponse2) response;
		TradePacket packet = r.getPacket();
		// Replies that fail checkResponse are not parsed; replies to requests other than the two
		// stored ones only reach the base handler.
		if (TradePacket.checkResponse(packet, getActivity())) {
			TradeResult result = TradeResult.parse(packet.getPayload());
			if (request == repurchaseRequest) {
				if (!result.isSuccess()) {
					promptTrade(result.getMessage());
				} else {
					// The success message shows field 1208 of row 0, or an empty string if it is
					// absent; the table then reloads so the changed entry appears.
					promptTrade("赎回成功,委托编号为:" + result.getString(0, "1208", ""));
					// 刷新
					resetData();
				}
            } else if (request == presubRevokeRequest) {
            	if (!result.isSuccess()) {
					promptTrade(result.getMessage());
				} else {
					promptTrade("预约赎回成功,委托编号为:" + result.getString(0, "1208", ""));
					// 刷新
					resetData();
				}
            }
		}
	}
	
}
