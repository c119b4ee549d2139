/*
 * Activity that hosts the account-diagnosis screens as fragments in one content area and switches
 * between them when a tab in the title selector is picked. Fragments are created lazily and kept
 * in the FragmentManager under their tab index as tag, so switching back shows the existing
 * instance instead of rebuilding it. On creation it sends a diagnosis request unless the
 * session-wide TradeSession.diagnosisVerified flag is already set, and a successful reply sets
 * that flag. The header's share button opens a lazily built dialog whose entries share a
 * screenshot of the screen. The back key steps back inside the capital analysis fragment before
 * closing the screen.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.ui.delegate.query.TradeConstants;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.fragment.PositionDiagosisFragment;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.fragment.StockDiagosisFragment;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.AccountDiagnosisTitleSelector;
import com.android.dazhihui.ui.delegate.newtrade.captialanal.fragment.CaptialAnalMainFragment;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeSession;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.ShareHelper;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class AccountDiagnosisMainScreen extends DelegateBaseActivity implements
		View.OnClickListener, IWXAPIEventHandler, AccountDiagnosisTitleSelector.OnTitleSelectedListener,DzhHeader.ChildClickListener,DzhHeader.HeaderListener
		 {
	
	/**
	 * Set in findViews and replaced by whatever header getTitle hands back.
	 */
	private DzhHeader header;
	/**
	 * Stays null until initHeaderAndFragments runs; showFragment does nothing while it is null.
	 */
	private FragmentManager fm;
	/**
	 * Fragment now on screen; showFragment hides it before showing the next one.
	 */
	private BaseFragment currentFragment;
	/**
	 * title
	 * 
	 */
	private AccountDiagnosisTitleSelector titleSelector;
	/**
	 * 分享
	 */
	private Dialog shareDialog;
	private LinearLayout shareLayout,wxLayout,wxMomentsLayout,weiboLayout,friendsLayout;
	private TextView cancelView;
	
    /**
     * Kept so handleResponse can tell this request's reply apart by identity.
     */
    private TradeRequest2 diagnosisRequest = null;

	/**
	 * The order matters: views must be found before the header is set up and listeners bound, and
	 * showFragment(0) needs fm, which initHeaderAndFragments sets.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.accountdigosis_main_layout);
		findViews();
		initHeaderAndFragments();
		bindListeners();
		showFragment(0);

		//获取服务器诊断信息标示符
		if(!TradeSession.diagnosisVerified){
			requestDiagnosis();
		}

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes the screen on return to the foreground if the trade session is no longer logged
		// in.
		if(!TradeManager.isLoggedIn()){
			finish();
		}
		
	}
	
	/**
	 * 查找View
	 */
	private void findViews(){
		header = (DzhHeader) findViewById(R.id.main_header);
		titleSelector = (AccountDiagnosisTitleSelector) findViewById(R.id.positionDiagnosisTitleSelector);
	}
	
	/**
	 * 头部和碎片初始化
	 */
	private void initHeaderAndFragments(){
		// Same manager that showFragment and findOrCreateFragment use to look up fragments by tag.
		fm = getSupportFragmentManager();
		header.setup(this, this);
	}
	
	/**
	 * 顶部监听初始化
	 */
	private void bindListeners(){
		titleSelector.setPositionDiagnosisTitleSelectorListener(this);
	}
	
	/**
	 * 分享对象初始化
	 */
	private void initShareDialog(){
		// Built only on first use, from OnChildClick when the share button is pressed.
		shareDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
		shareDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		shareDialog.setCancelable(true);
		shareLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.captial_share_layout, null);
		shareDialog.setContentView(shareLayout);
		wxLayout = (LinearLayout) shareLayout.findViewById(R.id.ll_wx);
		wxMomentsLayout = (LinearLayout) shareLayout.findViewById(R.id.ll_wxpyq);
		weiboLayout = (LinearLayout) shareLayout.findViewById(R.id.ll_xlwb);
		friendsLayout = (LinearLayout) shareLayout.findViewById(R.id.ll_gyq);
		cancelView = (TextView) shareLayout.findViewById(R.id.tv_cancel);

		wxLayout.setOnClickListener(this);
		wxMomentsLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		friendsLayout.setOnClickListener(this);
		cancelView.setOnClickListener(this);
	}

	/**
	 * 获取到当前碎片以后创建响应碎片页面
	 */
	private BaseFragment createFragment(int tag){
		// Tab index to fragment: 0 position, 1 stock, 2 action, 3 capital analysis; any other
		// index gets a plain DelegateBaseFragment.
		DelegateBaseFragment fragment = null;
		switch (tag) {
		case 0:
			fragment = new PositionDiagosisFragment();
			break;
		case 1:
			fragment = new StockDiagosisFragment();
			break;
		case 2:
			fragment = new ActionDiagosisFragment();
			break;
		case 3:
			fragment = new CaptialAnalMainFragment();
			break;
		default:
			fragment = new DelegateBaseFragment();
			break;
		}
		return fragment;
	}
	
	/**
	 * 显示碎片页面
	 */
	private void showFragment(int tag){
		// Example: going from tab 0 to tab 2 the first time hides fragment "0" and adds a new
		// fragment under tag "2"; going back to 0 finds "0" by tag and shows it again. The
		// fragment's show() runs before commit, so a fragment that is not yet added only loads
		// data from its own view creation.
		BaseFragment oldFragment = currentFragment;
		if(fm == null){
			return;
		}
		BaseFragment fragment = findOrCreateFragment(fm, tag);
		currentFragment = fragment;
		FragmentTransaction ft = fm.beginTransaction();
		if(oldFragment != null){
			// Lets the outgoing fragment react before it is hidden.
			oldFragment.beforeHidden();
			ft.hide(oldFragment);
		}
		if (!fragment.isAdded()) {
			ft.add(R.id.main_content, fragment, tag + "");
		}else{
			ft.show(fragment);
		}
		if(currentFragment != null){
			currentFragment.show();
		}
		ft.commit();
	}
	
	/**
	 * 如果有相应碎片页面显示相应页面，没有则创建新的
	 */
	private BaseFragment findOrCreateFragment(FragmentManager fm, int tag){
		// The tag is the tab index as text, matching the tag given to ft.add in showFragment.
		BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(tag + "");
		if (fragment == null) {
			fragment = createFragment(tag);
		}
		return fragment;
	}

	/**
	 * 通讯方法
	 */
	public void requestDiagnosis() {
		// Sends one packet holding field 1030 set to TradeConstants.diagnosisParam; registering
		// the request first routes its reply to handleResponse.
		TradeResult tr = TradeManager.createRequest("")
				.put("1030", TradeConstants.diagnosisParam);
		TradePacket[] tp = { new TradePacket(tr.toBytes()) };
		diagnosisRequest = new TradeRequest2(tp);
		registRequestListener(diagnosisRequest);
		sendRequest(diagnosisRequest, false);
	}
	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		// A null packet makes checkResponse show a toast and return false, so nothing is parsed.
		TradePacket packet = ((PacketResponse2) response).getPacket();
		if(!TradePacket.checkResponse(packet,this))
			return;
		byte[] payload = packet.getPayload();
		TradeResult result = TradeResult.parse(payload);
		// A failed reply leaves the flag false, so the next time this screen is created the
		// request is sent again.
		if (request == diagnosisRequest && result.isSuccess()) {
			//服务器获取验证成功标识
			TradeSession.diagnosisVerified = true;
		}
	}
	@Override
	public void netException(Request request, Exception e) {
		super.netException(request, e);
	}
	
	@Override
	public void handleTimeout(Request request) {
		super.handleTimeout(request);
	}
	
	
	@Override
	public void onClick(View v) {
		// Each share entry takes a fresh screenshot of this activity and closes the dialog
		// afterwards if it is still showing.
		int id = v.getId();
		BitmapDrawable bd = new BitmapDrawable(ShareHelper.takeScreenshot(this, false));
		final Bitmap b = bd.getBitmap();
		if (id == R.id.ll_wx){
			// If the app with that package is not installed, a toast is shown and the dialog stays
			// open.
			if(!ShareHelper.isAppInstalled(this, "com.tencent.mm")){
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				return;
			}
			 BitmapDrawable bd1 = new BitmapDrawable(ShareHelper.takeScreenshot(this, false));
			 Bitmap b1 = bd1.getBitmap();
			 // The last argument is false here and true for the moments entry below; the other
			 // arguments are the same.
			 ShareHelper.getInstance(this).share("", b1, "", "", false);
			 if(shareDialog.isShowing()){
				 shareDialog.dismiss();
			 }
		}else if(id == R.id.ll_wxpyq){
			if(!ShareHelper.isAppInstalled(this, "com.tencent.mm")){
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				return;
			}
			BitmapDrawable bd1 = new BitmapDrawable(ShareHelper.takeScreenshot(this, false));
			Bitmap b1 = bd1.getBitmap();
			ShareHelper.getInstance(this).share("", b1, "", "", true);
			if(shareDialog.isShowing()){
				 shareDialog.dismiss();
			 }
		}else if(id == R.id.ll_xlwb){
			BitmapDrawable bitmapDrawable = new BitmapDrawable(ShareHelper.takeScreenshot(this, false));
			ShareHelper.getInstance(this).shareToWeibo("",bitmapDrawable);
			if(shareDialog.isShowing()){
				 shareDialog.dismiss();
			 }
		}else if(id == R.id.ll_gyq){
			BitmapDrawable bd1 = new BitmapDrawable(ShareHelper.takeScreenshot(this, false));
			Bitmap b1 = bd1.getBitmap();
			ShareHelper.getInstance(this).shareToCircle("", "", b1);
			if(shareDialog.isShowing()){
				 shareDialog.dismiss();
			 }
		} else if(id == R.id.tv_cancel){
			// Builds the dialog if it does not exist yet, so dismiss always has a dialog to act
			// on.
			if(shareDialog == null){
				initShareDialog();
			}
			shareDialog.dismiss();
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeated key events go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// While the capital analysis fragment is on its second page, back returns to its first
			// page instead of closing the screen.
			if (currentFragment instanceof CaptialAnalMainFragment
					&& ((CaptialAnalMainFragment)currentFragment).pageIndex == 1) {
				((CaptialAnalMainFragment)currentFragment).switchPage(0);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		int errCode = resp.errCode;
	}

	@Override
	public boolean OnChildClick(View v) {
		// Header children carry Integer tags: 0 closes the screen, 3 opens the share dialog (built
		// on first use), and any other tag is consumed without action.
		Object tag = v.getTag();
		int t = (Integer)tag;
		switch (t){
		case 0:
			//返回
			finish();
			break;
		case 3:
			//分享
			if(shareDialog == null){
				initShareDialog();
			}
			shareDialog.show();
			break;
		}
		return true;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		// Setting the listener to this routes header child clicks to OnChildClick.
		config.style = 16424;
		config.title = "";
		config.subtitle = "";
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		// Keeps the header the DzhHeader passes in, which changeLookFace then themes.
		this.header = header;
	}


	@Override
	protected void changeLookFace(ThemeMode mode) {
		super.changeLookFace(mode);
		// A null mode is ignored after the superclass has handled it; the header may still be null
		// early on, so it is checked.
		if (mode == null){
			return;
		}
		switch (mode){
		case BLACK:
			if (header != null){
				header.setThemeMode(mode);
			}
			break;
		case WHITE:
			if (header != null){
				header.setThemeMode(mode);
			}
			break;
		}
	}
	
	@Override
	public void onTabSelected(int position) {
		showFragment(position);
	}

}
