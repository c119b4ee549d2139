package com.android.dazhihui.ui.delegate.screen.cashbao;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class CashBaoMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	private DzhHeader header;

	private TradeRequest2 signInfoRequest;
	private boolean pendingQuickCash = false;
	private SignInfo pendingSignInfo;

	private String[] menuItems;
	
	private TradeRequest2 signStatusRequest = null;
	private String selectedItem = "";

	
	private String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = this.getResources().getStringArray(R.array.CashBaoMenu);
		}
		return menuItems;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);

		this.setContentView(R.layout.trade_fundmenu);

		this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		this.header.setup(this, this);
		ListView menu = (ListView) this.findViewById(R.id.FundMenu_ListView);

		String[] menus = this.getMenuItems();

		int i = 0, size = menus.length;
		while (i < size) {
			menus[i] = (i + 1) + "." + menus[i];
			i++;
		}

		StringListAdapter adapter = new StringListAdapter(this, menus);
		menu.setAdapter(adapter);
		menu.setOnItemClickListener(new MenuItemClickListener());
	}

	public void openMenuItem(String result) {
		Bundle bundle = new Bundle();
		Resources res = getResources();
		if (result.equals(res.getString(R.string.CashBaoMenu_YJQY))) {
			selectedItem = result;
			requestSignStatus();
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_DZQMHDS))) {
			bundle.putInt("id_Mark", 0x3058);
			bundle.putString("name_Mark", result);
			bundle.putInt("protocoltype", 0);
			startActivity(CashBaoQuirys.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XYQS))) {
			bundle.putInt("id_Mark", 0x3058);
			bundle.putInt("protocoltype", 1);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoQuirys.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_JJKH))) {
			Bundle bundle2 = new Bundle();
			bundle2.putInt("type", 6);
			bundle2.putBoolean("xjb", true);
			startActivity(TipActivity.class, bundle2);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_JHZCGLJHDZHT))) {
			bundle.putInt("id_Mark", 0x305e);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoQuirys.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBJY))) {
			if (AppConfig.getChannelId() == 8647 || AppConfig.getChannelId() == 8654 || AppConfig.getChannelId() == 8624
					|| AppConfig.getChannelId() == 8675 || AppConfig.getChannelId() == 8626 || AppConfig.getChannelId() == 8661) {
				bundle.putInt("id_Mark", 0x300c);
				bundle.putString("name_Mark", result);
				bundle.putInt("mark_type", 1);
				startActivity(CashBaoQuirys.class, bundle);
			} else {
				bundle.putInt("id_Mark", 0x3012);
				bundle.putString("name_Mark", result);
				startActivity(CashBaoHandler.class, bundle);
			}
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_ZJBLGDSZ))) {
			bundle.putInt("id_Mark", 0x3014);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoHandler.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBZTWH))) {
			if (AppConfig.getChannelId() == 8601 || AppConfig.getChannelId() == 8659 || AppConfig.getChannelId() == 8660
					|| AppConfig.getChannelId() == 8657 || AppConfig.getChannelId() == 8675 || AppConfig.getChannelId() == 8626) {
				bundle.putInt("id_Mark", 0x3010);
				bundle.putString("name_Mark", result);
				startActivity(CashBaoHandler.class, bundle);
			} else {
				bundle.putInt("id_Mark", 0x3010);
				bundle.putString("name_Mark", result);
				startActivity(CashBaoHandler.class, bundle);
			}
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_YYQKCX))) {
			bundle.putInt("id_Mark", 0x301a);
			bundle.putString("name_Mark", result);
			bundle.putInt("mark_type", 0);
			startActivity(CashBaoQuirys.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_YYQKCX_WithTrade))) {
			bundle.putInt("id_Mark", 0x301a);
			bundle.putString("name_Mark", result);
			bundle.putInt("mark_type", 1);
			startActivity(CashBaoQuirys.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_YYQK))) {
			if (AppConfig.getChannelId() == 8601 || AppConfig.getChannelId() == 8662) {
				bundle.putInt("id_Mark", 0x3018);
				bundle.putInt("query_Mark", 0x301e);
				bundle.putString("name_Mark", result);
				startActivity(CashBaoHandler.class, bundle);
			}
			else if (AppConfig.getChannelId() == 8624) {
				bundle.putInt("id_Mark", 0x3018);
				bundle.putInt("query_Mark", 0x301e);
				bundle.putString("name_Mark", result);
				startActivity(CashBaoAppointment.class, bundle);
			}
			else if (AppConfig.getChannelId() == 8659 || AppConfig.getChannelId() == 8660
					|| AppConfig.getChannelId() == 8665 || AppConfig.getChannelId() == 8675 || AppConfig.getChannelId() == 8626) {
				bundle.putInt("id_Mark", 0x3018);
				bundle.putInt("query_Mark", 0x300c);
				bundle.putString("name_Mark", result);
				startActivity(CashBaoHandler.class, bundle);
			}
			else {
				startActivity(CashBaoAppointment.class);
			}
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_ZZJHCX))) {
			bundle.putInt("id_Mark", 0x300c);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBQY))) {
			bundle.putInt("id_Mark", 0x3008);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoHandler.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_YYQKCD))) {
			bundle.putInt("id_Mark", 0x301a);
			bundle.putInt("trade_trade", 0x301c);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBWTCX))) {
			bundle.putInt("id_Mark", 0x30a6);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBDRWTCX))) {
			bundle.putInt("id_Mark", 0x30a6);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBLSWTCX))) {
			bundle.putInt("id_Mark", 0x30a6);
			bundle.putString("name_Mark", result);
			bundle.putBoolean("History_Mark", true);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_KSQKCX))) {
			bundle.putInt("id_Mark", 0x32b0);
			bundle.putString("name_Mark", result);
			bundle.putBoolean("History_Mark", true);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_KSQX))) {
			selectedItem = result;
			if (AppConfig.getChannelId() == 8665 || AppConfig.getChannelId() == 8662 || AppConfig.getChannelId() == 8626) {
				bundle.putString("name_Mark", result);
				startActivity(CashBaoQuickCash1.class, bundle);
			} else {
				requestSignStatus();
			}
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_LSCJCX))) {
			bundle.putInt("id_Mark", 0x30a8);
			bundle.putString("name_Mark", result);
			bundle.putBoolean("History_Mark", true);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_CPXXCX))) {
			bundle.putInt("id_Mark", 0x3006);
			bundle.putString("name_Mark", result);
			bundle.putBoolean("History_Mark", false);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.TradeStockMoreMenu_Transfer))) {
			startActivity(TransferMenuNew.class);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_YQDZHTCX))) {
			bundle.putInt("id_Mark", 0x300e);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoQuirys.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBSG))) {
			bundle.putInt("id_Mark", 0x560e);
			bundle.putInt("query_Mark", 0x3006);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoHandler.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBSH))) {
			bundle.putInt("id_Mark", 0x30cc);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoHandler.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBSHCD))) {
			bundle.putInt("id_Mark", 0x30e8);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBFECX))) {
			bundle.putInt("id_Mark", 0x3016);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
		else if (result.equals(res.getString(R.string.CashBaoMenu_XJBDJCX))) {
			bundle.putInt("id_Mark", 0x300a);
			bundle.putString("name_Mark", result);
			startActivity(CashBaoFragmentActivity.class, bundle);
		}
	}
	
	private void requestSignStatus() {
		if (!TradeManager.isLoggedIn())
			return;
		TradeResult result = TradeManager.createRequest("12796");
		TradePacket[] tradePacketArr = { new TradePacket(result.toBytes()) };
		this.signStatusRequest = new TradeRequest2(tradePacketArr);
		registRequestListener(this.signStatusRequest);
		sendRequest(this.signStatusRequest, true);
	}
	
	public void requestSignInfo() {
		TradeResult result = TradeManager.createRequest("12376").put("1026", "7").put("6002", "");
		TradePacket[] tradePacketArr = { new TradePacket(result.toBytes()) };
		this.signInfoRequest = new TradeRequest2(tradePacketArr);
		registRequestListener(this.signInfoRequest);
		sendRequest(this.signInfoRequest, true);
	}
	
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		TradePacket packet = ((PacketResponse2) response).getPacket();
		if (TradePacket.checkResponse(packet, this)) {
			if (request == this.signStatusRequest) {
				TradeResult result = TradeResult.parse(packet.getPayload());
				if (result.isSuccess()) {
					if (result.getRowCount() <= 0)
						return;
					handleSignInfo(new SignInfo(
							Functions.toSafeString(result.getString(0, "1090")),
							Functions.toSafeString(result.getString(0, "1115")),
							Functions.toSafeString(result.getString(0, "1800")),
							"1".equals(result.getString(0, "1863")),
							"1".equals(result.getString(0, "6040")),
							"1".equals(result.getString(0, "6041")),
							"1".equals(result.getString(0, "6154")),
							"1".equals(result.getString(0, "6156")),
							"1".equals(result.getString(0, "1946"))));
				} else {
					promptTrade(result.getMessage());
				}
			} else if (request == this.signInfoRequest) {
				TradeResult result = TradeResult.parse(packet.getPayload());
				if (result.isSuccess()) {
					if (!pendingQuickCash) {
						if (result.getRowCount() <= 0)
							return;
						String cIGNS = Functions.toSafeString(result.getString(0, "1867"));
						String cIFUNDCOD = Functions.toSafeString(result.getString(0, "1090"));
						String cIFUNDNAME = Functions.toSafeString(result.getString(0, "1115"));
						String cIENABLESTS = Functions.toSafeString(result.getString(0, "1864"));
						String cISIGNTYPE = Functions.toSafeString(result.getString(0, "1865"));
						String cIPROTTEXT = Functions.toSafeString(result.getString(0, "1800"));
						String cISIGNTEXT = Functions.toSafeString(result.getString(0, "1819"));
						String cIPROMPTTEXT = Functions.toSafeString(result.getString(0, "1021"));

						ArrayList<SignDomin> mSignDomins = parseSignDomins(cIGNS);
						ElecSignInfo esi = new ElecSignInfo(cIFUNDCOD, cIFUNDNAME, cIPROTTEXT,
								cIENABLESTS, cISIGNTEXT, cIPROMPTTEXT, cISIGNTYPE, cIGNS, mSignDomins);
						startElectronSign(esi);
					} else {
						pendingQuickCash = false;
						handleQuickCash(pendingSignInfo);
					}
				} else {
					promptTrade(result.getMessage());
				}
			}
		}
	}
	
	// Fields are separated by the character 0x02, four fields per entry
	static ArrayList<SignDomin> parseSignDomins(String cIGNS) {
		ArrayList<SignDomin> list = new ArrayList<SignDomin>();
		String[] parts = cIGNS.split("\\" + String.valueOf('\u0002'), -1);
		int count = parts.length / 4;
		for(int i=0;i<count;i++){
			list.add(new SignDomin(parts[i*4+0], parts[i*4+1],
					parts[i*4+2], parts[i*4+3]));
		}
		return list;
	}

	private void startElectronSign(ElecSignInfo esi) {
		Bundle bundle = new Bundle();
		bundle.putInt("id_Mark", 0x3058);
		bundle.putString("id_fundcode", esi.fundCode);
		bundle.putString("id_fundcompany", esi.fundCompany);
		bundle.putString("id_document", esi.document);
		bundle.putString("id_callARG", esi.callArg);
		bundle.putString("id_protocol", esi.protocol);
		bundle.putString("id_prompttext", esi.promptText);
		bundle.putString("id_signtype", esi.signType);
		bundle.putString("id_accounttype", esi.accountType);

		if (AppConfig.getChannelId() == 8659) {
			startActivity(CashBaoElectronSign.class, bundle);
		} else {
			startActivity(CashBaoElectronSign.class, bundle);
		}
	}

	private void handleSignInfo(final SignInfo signInfo) {
		if (selectedItem.equals(getString(R.string.CashBaoMenu_YJQY))) {
			if (AppConfig.getChannelId() == 8659) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("SignInfo", signInfo);
				startActivity(CashBaoOneKeySignActivity.class, bundle);
			}
			else {
				if (signInfo.secondSigned && signInfo.firstSigned && signInfo.thirdSigned && signInfo.fourthSigned) {
					promptTrade("您已完成签约");
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("SignInfo", signInfo);
					startActivity(CashBaoOneKeySignActivity.class, bundle);
				}
			}
		}
		else if (selectedItem.equals(getString(R.string.CashBaoMenu_KSQX))) {
			if (AppConfig.getChannelId() == 8659) {
				boolean bHasSignCertif = signInfo.firstSigned && signInfo.secondSigned && signInfo.thirdSigned && signInfo.fourthSigned;
				if (bHasSignCertif) {
					requestSignInfo();
					pendingQuickCash = true;
					pendingSignInfo = signInfo;
				} else {
					promptTrade("信息提示", "您尚未开通稳德利保证金理财功能，请点先开通。", "去开通", "取消",
							new BaseDialog.DialogListener() {
								@Override
								public void onListener() {
									Bundle bundle = new Bundle();
									bundle.putSerializable("SignInfo", signInfo);
									CashBaoMenu.this.startActivity(CashBaoOneKeySignActivity.class, bundle);
								}
							}, null, null);
				}
			} else {
				if (signInfo.quickCashSigned) {
					Bundle bundle = new Bundle();
					bundle.putString("name_Mark", selectedItem);
					startActivity(CashBaoQuickCash1.class, bundle);
				}
				else {
					promptTrade("提示信息", "您未签约月月红快取业务，请先进行协议签约，谢谢！", "签约", "取消",
						new BaseDialog.DialogListener() {
							@Override
							public void onListener() {
								requestSignInfo();
							}
						},null, null);
				}
			}
		}
	}
	
	private void handleQuickCash(SignInfo signInfo) {
		if (signInfo.quickCashSigned) {
			startActivity(CashBaoQuickCash1.class);
		}
		else {
			promptTrade("信息提示", "您未签约稳德利快取业务，请先进行协议签约，谢谢！", "签约", "取消",
				new BaseDialog.DialogListener() {
					@Override
					public void onListener() {
						requestSignInfo();
					}
				},null, null);
		}
	}
	
	@Override
	public boolean OnChildClick(View v) {
		int id = (Integer) v.getTag();
		switch (id) {
		case 0:
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context mContext,
			com.android.dazhihui.ui.widget.DzhHeader.TitleConfig back) {
		back.title = this.getResources().getString(R.string.TradeMenu_CashBao);
		back.style = 40;
		back.listener = this;
	}

	@Override
	public void getTitle(DzhHeader result) {
		this.header = result;
	}

	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		this.header.changeLookFace();
	}

	class MenuItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String text = ((TextView) view.findViewById(R.id.child_tv)).getText().toString();
			// Strip the "n." numbering prefix added in init
			String item = text.substring(text.indexOf(".") + 1);
			CashBaoMenu.this.openMenuItem(item);
		}
	}
}
