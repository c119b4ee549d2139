/*
 * Searches funds in one of two modes chosen by the isFuzzy extra. In fuzzy mode the search view
 * lists fund companies, and tapping one records it in history and opens FundOpenFormNew for a
 * result. Otherwise the user types a code or taps a history entry. queryFundByCode then sends
 * request 11916 and keeps it in fundRequest, and handleResponse matches the reply against that
 * field and reads its first row. It then opens FundEntrustNew when the jumpflag extra is set, or
 * FundDetailProductActivity otherwise. The header's back button first hides an open keyboard and
 * closes the screen only when no keyboard is shown.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.fund.BytesEncoder;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.HistoryRecorder;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.HistorySearchView;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.SearchClickListener;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

public class FundHistorySearch extends DelegateBaseActivity
		implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private HistorySearchView searchView;
	/**
	 * Read once in init; it picks the title, what onResume shows and what both search callbacks
	 * do.
	 */
	private boolean isFuzzy = false;
	/**
	 * Holds the latest code query. handleResponse compares requests to it by identity, so a reply
	 * to an older query that a newer one has replaced is ignored.
	 */
	private TradeRequest2 fundRequest;
	private DzhHeader header;
	/**
	 * When set, a found fund goes straight to the order screen and this screen closes, instead of
	 * the detail page opening.
	 */
	private boolean jumpFlag;

	@Override
	protected void init(Bundle bundle) {
		super.init(bundle);
		setContentView(R.layout.company_search_layout);
		// If the intent has no extras, both flags stay false, which gives code search that opens
		// the detail page.
		Bundle bda = getIntent().getExtras();
		if (bda != null) {
			isFuzzy = bda.getBoolean("isFuzzy", false);
			jumpFlag = bda.getBoolean("jumpflag", false);
		}
		initViews();
		// Must follow initViews, because searchView is only looked up there.
		searchView.setFuzzy(isFuzzy);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. Fuzzy mode reloads the full list with an empty key,
		// and code mode shows the history again.
		if (isFuzzy) {
			searchView.refreshList("");
		} else {
			searchView.setTextHintSearch("请输入基金代码搜索");
			searchView.showHistory();
		}
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		searchView = (HistorySearchView) findViewById(R.id.search_view);
		// Caps typed input at 20 characters; onSearch separately requires at least 6.
		searchView.setEditTextMaxLength(20);
		searchView.setOnClickSearch(new SearchClickListener() {

			@Override
			public void onItemClick(String name, String code, String type) {
				if (isFuzzy) {
					Bundle bundle = new Bundle();
					bundle.putString("cid", code);
					bundle.putString("cname", name);
					bundle.putString("ctype", type);
					HistoryRecorder.record(name, code, type, "1");
					Intent i = new Intent(FundHistorySearch.this, FundOpenFormNew.class);
					i.putExtras(bundle);
					startActivityForResult(i, 0);
				} else {
					// A tapped history entry in code mode is queried as it is, without the length
					// check that onSearch applies.
					queryFundByCode(code);
				}
			}

			@Override
			public void onSearch(String key) {
				if (!isFuzzy) {
					// Rejects empty keys and keys shorter than 6: "12345" gets the toast, while
					// "123456" and anything up to the 20-character cap is queried. In fuzzy mode a
					// typed search does nothing here.
					if (TextUtils.isEmpty(key) || key.length() != 0 && key.length() < 6) {
						showShortToast("请输入完整的6位代码！");
						return;
					}
					queryFundByCode(key);
				}
			}
		});
	}

	@Override
	public boolean OnChildClick(View v) {
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 0:
			// With the soft keyboard open, the back button only hides it
			if (this.isKeyboardVisible()) {
				View focusView = getWindow().peekDecorView();
				// The decor view can be null or not yet attached; then there is no token and
				// nothing is hidden.
				if (null != focusView && focusView.getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
				}
			} else {
				FundHistorySearch.this.finish();
			}
			break;
		default:
		}
		return false;
	}

	private void queryFundByCode(String key) {
		// Returns without any message when no trade session is logged in, so the search then has
		// no visible effect.
		if (!TradeManager.isLoggedIn())
			return;
		TradeResult tradeResult = TradeManager.createRequest(String.valueOf(11916)).put("1206", 0).put("1277", 1)
				.put("1090", key).put("1321", "0");
		tradeResult.put("1972", "");
		// The request wraps a single packet built from the encoded fields. The key goes into field
		// 1090, the same field that handleResponse reads back as the fund code.
		TradePacket[] packets = { new TradePacket(tradeResult.toBytes()) };
		fundRequest = new TradeRequest2(packets);
		registRequestListener(fundRequest);
		sendRequest(fundRequest, true);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
		titleConfig.style = 40;
		if (isFuzzy) {
			titleConfig.title = "基金公司搜索";
		} else {
			titleConfig.title = "产品搜索";
		}
		titleConfig.listener = this;
	}

	@Override
	public void getTitle(DzhHeader dzhHeader) {
		header = dzhHeader;
	}

	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		header.changeLookFace();
	}

	// Treats the keyboard as shown when the visible frame ends above two thirds of the window height
	private boolean isKeyboardVisible() {
		int displayHeight = getWindow().getDecorView().getHeight();
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// Example: a 1800-pixel decor view gives a threshold of 1200, so a visible frame ending at
		// 1000 counts as keyboard shown and one ending at 1800 does not.
		return displayHeight * 2 / 3 > r.bottom;
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// Null responses are dropped before the cast to PacketResponse2 below.
		if (response == null) {
			return;
		}
		if (request == fundRequest) {
			PacketResponse2 response2 = (PacketResponse2) response;
			TradePacket packet = response2.getPacket();
			// The payload is parsed only when checkResponse accepts the packet; otherwise this
			// method shows nothing further.
			if (TradePacket.checkResponse(packet, this)) {
				TradeResult result = TradeResult.parse(packet.getPayload());
				if (result.isSuccess()) {
					int length = result.getRowCount();
					// An empty result set means the code matched no fund.
					if (length <= 0) {
						showShortToast("未查到该基金信息");
						return;
					}
					// Only row 0 is used. Each field goes through Functions.toSafeString and trim
					// before use.
					String fundName = Functions.toSafeString(result.getString(0, "1091")).trim();
					String fundCode = Functions.toSafeString(result.getString(0, "1090")).trim();
					String fundValue = Functions.toSafeString(result.getString(0, "1094")).trim();
					String fundLevel = Functions.toSafeString(result.getString(0, "1336"))
							.trim();
					String fundType = Functions.toSafeString(result.getString(0, "1261")).trim();
					// BytesEncoder.statusName turns the status code into a display name. The jump
					// branches below compare that exact name, so they depend on its output.
					String fundStatus = BytesEncoder.statusName(Functions.toSafeString(
							result.getString(0, "1338")).trim());
					String ProductCompanyId = Functions.toSafeString(result.getString(0, "1115"))
							.trim();
					String ProductCompanyName = Functions.toSafeString(
							result.getString(0, "1089")).trim();
					String FundChargeWays = Functions.toSafeString(result.getString(0, "1256"))
							.trim();
					String fundstr1323 = Functions.toSafeString(result.getString(0, "1323")).trim();
					// History is saved before any navigation, even when the fund turns out not to
					// be open for purchase.
					HistoryRecorder.saveFundRecord(fundName, fundCode, "1");
					Bundle bundle = new Bundle();
					bundle.putString("productCode", fundCode);
					bundle.putString("productName", fundName);
					bundle.putString("productValue", fundValue);
					bundle.putString("productStatus", fundStatus);
					bundle.putString("productLevel", fundLevel);
					bundle.putString("productType", fundType);
					bundle.putString("productCompanyId", ProductCompanyId);
					bundle.putString("productCompanyName", ProductCompanyName);
					bundle.putString("productChargeWays", FundChargeWays);
					bundle.putString("productstr1323", fundstr1323);
					if (jumpFlag) {
						// One purchase status opens FundEntrustNew with screenId 1 and the other
						// with screenId 0; both pass the code under "codes".
						if (fundStatus.equals("可申购")) {
							Bundle b = new Bundle();
							b.putString("codes", fundCode);
							b.putInt("screenId", 1);
							startActivity(FundEntrustNew.class, b);
						} else if (fundStatus.equals("可认购")) {
							Bundle b = new Bundle();
							b.putString("codes", fundCode);
							b.putInt("screenId", 0);
							startActivity(FundEntrustNew.class, b);
						} else {
							showShortToast("该基金不可申认购");
						}
						// Finishes in all three branches, including the toast-only one, so the
						// user goes back to the previous screen.
						this.finish();
					} else {
						// Without the jump flag, the search screen stays on the back stack under
						// the detail page.
						startActivity(FundDetailProductActivity.class, bundle);
					}
				} else {
					showShortToast(result.getMessage());
				}
			}
		}
	}
}
