/*
 * A settings screen that shows on/off switches for several kinds of push message and stores each
 * choice in the shared AppConfig singleton. init inflates the layout, hands every switch image's
 * clicks to this activity, hides the rows whose feature switch is off, and paints each remaining
 * switch from its stored flag. onClick flips one flag and swaps its image; the watch-list warning
 * and new-stock switches also call a sync method with 1 for on and 0 for off. onResume repaints
 * those two switches, and onStop saves the config so the in-memory changes persist.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.FeatureSwitch;

/**
 * 消息设置界面;
 * 各类消息推送提醒的开关设置。
 */
public class MessageCenterSettingScreen extends BaseActivity implements
		View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

	private ImageView selfStockToggle;//自选股消息开关按钮
	private ImageView warnStockToggle;//股票预警开关按钮
	private ImageView publicMessageToggle;//公共消息开关按钮
	private ImageView lotteryToggle;//抽奖消息开关按钮
	private ImageView warnZixuanToggle;//自选预警开关按钮
	private ImageView newStockToggle;//新股开关按钮
	private ImageView cloudStrategyToggle;//云选股开关按钮
	/**
	 * Fetched once in the constructor, so it is ready before init or onResume read any flag; it is
	 * the same singleton as the AppConfig.getInstance() calls below.
	 */
	private AppConfig settingManager;
	/**
	 * Replaced on every showWarnDialog call; the button listeners dismiss whatever dialog this
	 * field holds when they are clicked.
	 */
	private Dialog warnDialog;

	private View cloudStrategyLayout;//云选股 条目
	private View cloudStrategyNotice; //云选股 提示
	private View publicNewsNotice;
	private View stockWarnNotice;
	private View selfStockNewsLayout;//自选股 新闻 条目
	private View selfStockNewsNotice; //自选股 新闻 提示
	private View selfStockLayout;//自选预警 条目
	private View selfStockNotice; //自选预警 提示
	private View newStockLayout; //新股来了
	private View newStockNotice;
	private View stockWarnLayout;
	private View publicNewsLayout;
	
	private DzhHeader header;

	public MessageCenterSettingScreen() {
		settingManager = AppConfig.getInstance();
	}


	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.message_center_setting);
		header =(DzhHeader)findViewById(R.id.title);
		selfStockToggle = (ImageView) findViewById(R.id.setting_self_stock_toggle);
		warnStockToggle = (ImageView) findViewById(R.id.setting_warn_stock_toggle);
		publicMessageToggle = (ImageView) findViewById(R.id.setting_public_message_toggle);
		lotteryToggle = (ImageView) findViewById(R.id.setting_lottery_toggle);
		warnZixuanToggle = (ImageView) findViewById(R.id.setting_warn_zixuan_toggle);
		newStockToggle = (ImageView) findViewById(R.id.setting_new_stock_toggle);
		cloudStrategyToggle = (ImageView) findViewById(R.id.setting_cloud_strategy_toggle);
		cloudStrategyLayout = findViewById(R.id.rl_cloud_strategy);
		cloudStrategyNotice = findViewById(R.id.tv_cloud_strategy_notice);
		publicNewsNotice = findViewById(R.id.tv_public_news_notice);
		stockWarnNotice = findViewById(R.id.tv_stock_warn_notice);
		selfStockNewsLayout = findViewById(R.id.rl_self_stock_news);
		selfStockNewsNotice = findViewById(R.id.tv_self_stock_news_notice);

		selfStockLayout = findViewById(R.id.rl_self_stock);
		stockWarnLayout = findViewById(R.id.rl_stock_warn);
		publicNewsLayout = findViewById(R.id.rl_public_news);

		selfStockNotice = findViewById(R.id.tv_self_stock_notice);
		newStockLayout = findViewById(R.id.rl_new_stock);
		newStockNotice = findViewById(R.id.tv_new_stock_notice);
		header.setup(this, this);
		header.setOnHeaderButtonClickListener(this);

		selfStockToggle.setOnClickListener(this);
		warnStockToggle.setOnClickListener(this);
		publicMessageToggle.setOnClickListener(this);
		lotteryToggle.setOnClickListener(this);
		warnZixuanToggle.setOnClickListener(this);
		newStockToggle.setOnClickListener(this);
		cloudStrategyToggle.setOnClickListener(this);

		// For this switch, "on" requires both the stored flag and a registered phone. For example,
		// a stored flag of true with no phone registered still paints "off". When the feature is
		// disabled, the row and its notice are hidden and the switch image is left unset.
		if(!FeatureSwitch.isZiXuanStockWarnEnabled()){//自选预警
			selfStockLayout.setVisibility(View.GONE);
			selfStockNotice.setVisibility(View.GONE);
		}else{
			if(settingManager.isZiXuanStockWarnPush() && TradeManager.isPhoneRegistered()){
				warnZixuanToggle.setImageResource(R.drawable.setting_switch_on);
			} else {
				warnZixuanToggle.setImageResource(R.drawable.setting_switch_off);
			}
		}

		// Here the stock-warning row is shown only if its feature is enabled, and the stored flag
		// alone picks the image.
		if(!FeatureSwitch.isStockWarnEnabled()){//股票预警
			stockWarnNotice.setVisibility(View.GONE);
			stockWarnLayout.setVisibility(View.GONE);
		}else{
			if(settingManager.isStockWarnPush()){
				warnStockToggle.setImageResource(R.drawable.setting_switch_on);
			} else {
				warnStockToggle.setImageResource(R.drawable.setting_switch_off);
			}
		}

		if(!FeatureSwitch.isSystemNewsEnabled()){//公共消息
			publicNewsNotice.setVisibility(View.GONE);
			publicNewsLayout.setVisibility(View.GONE);
		}else{
			if(settingManager.isSystemNewsPush()){
				publicMessageToggle.setImageResource(R.drawable.setting_switch_on);
			} else {
				publicMessageToggle.setImageResource(R.drawable.setting_switch_off);
			}
		}

		// The new-stock row follows the same pattern: hidden when its feature is off, otherwise
		// painted from isNewStockPush.
		if(!(FeatureSwitch.isNewStockEnabled())){//新股来了
			newStockLayout.setVisibility(View.GONE);
			newStockNotice.setVisibility(View.GONE);
		}else{
			if(settingManager.isNewStockPush()){
				newStockToggle.setImageResource(R.drawable.setting_switch_on);
			}else{
				newStockToggle.setImageResource(R.drawable.setting_switch_off);
			}
		}

		// These three switches are painted without a feature check.
		if (settingManager.isSelfStockOn()) {
			selfStockToggle.setImageResource(R.drawable.setting_switch_on);
		} else {
			selfStockToggle.setImageResource(R.drawable.setting_switch_off);
		}
		if (settingManager.isLotteryOn()) {
			lotteryToggle.setImageResource(R.drawable.setting_switch_on);
		} else {
			lotteryToggle.setImageResource(R.drawable.setting_switch_off);
		}
		// The cloud-strategy image is set here even though its row and the self-stock-news row are
		// hidden unconditionally at the end of init.
		if (settingManager.isCloudStrategyOn()) {
			cloudStrategyToggle.setImageResource(R.drawable.setting_switch_on);
		} else {
			cloudStrategyToggle.setImageResource(R.drawable.setting_switch_off);
		}

		//隐藏云选股和自选股新闻
		cloudStrategyLayout.setVisibility(View.GONE);//云选股
		cloudStrategyNotice.setVisibility(View.GONE);//云选股
		selfStockNewsLayout.setVisibility(View.GONE);//自选股新闻
		selfStockNewsNotice.setVisibility(View.GONE);//自选股新闻
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repaints the two switches that depend on login or sync state, so a return from the login
		// screen shows the new state. For example, with the flag true and a phone now registered,
		// the switch turns from off to on. The else-if leaves the switch untouched when its
		// feature is disabled, matching init, which hid the row.
		if(  FeatureSwitch.isZiXuanStockWarnEnabled() && settingManager.isZiXuanStockWarnPush() && TradeManager.isPhoneRegistered()){
			warnZixuanToggle.setImageResource(R.drawable.setting_switch_on);
		} else if(FeatureSwitch.isZiXuanStockWarnEnabled()){
			warnZixuanToggle.setImageResource(R.drawable.setting_switch_off);
		}

		// The new-stock image is refreshed from the stored flag, again only when the feature is
		// enabled.
		if(FeatureSwitch.isNewStockEnabled() && settingManager.isNewStockPush()){
			newStockToggle.setImageResource(R.drawable.setting_switch_on);
		} else if(FeatureSwitch.isNewStockEnabled()){
			newStockToggle.setImageResource(R.drawable.setting_switch_off);
		}
	}

	@Override
	protected void onStop() {
		// The flags toggled in onClick live only in AppConfig's memory until this save runs as the
		// screen stops.
		AppConfig.getInstance().saveConditionSetting();
		super.onStop();
	}

	@Override
	public boolean OnChildClick(View v) {
		// A header child with tag 0 closes the screen; clicks on every other child are still
		// reported as handled by returning true.
		if((Integer)v.getTag() == 0){
			finish();
		}
		return true;
	}

	@Override
	public void createTitleObj(Context context,DzhHeader.TitleConfig titleObj) {
		titleObj.style = 40;
		// The header title text comes from the push_setting string resource.
		titleObj.title = getString(R.string.push_setting);
	}

	@Override
	public void getTitle(DzhHeader header) {

	}

	@Override
	public void onClick(View v) {
		// Each branch matches the clicked view by identity, reads the current flag, writes its
		// negation, and swaps the image to match.
		if (v == warnZixuanToggle) {
			//未登录手机号时弹框提示登录
			if(!TradeManager.isPhoneRegistered()){
				// Returning here leaves both the flag and the image unchanged; the dialog offers a
				// route to login instead.
				showWarnDialog("自选预警需要登录手机号后才能收到通知哦！");
				return;
			}
			if(  settingManager.isZiXuanStockWarnPush()){
				settingManager.setmZiXuanStockWarnPush(false);
				warnZixuanToggle.setImageResource(R.drawable.setting_switch_off);
				// The sync call passes 0 to turn the setting off and 1 to turn it on; the
				// new-stock branch below uses the same convention.
				AppConfig.getInstance().syncSelfStockWarnSetting(0);
			} else {
				settingManager.setmZiXuanStockWarnPush(true);
				warnZixuanToggle.setImageResource(R.drawable.setting_switch_on);
				AppConfig.getInstance().syncSelfStockWarnSetting(1);
			}
		} else if (v == newStockToggle) {
			if(  settingManager.isNewStockPush()){
				settingManager.setmNewStockPush(false);
				newStockToggle.setImageResource(R.drawable.setting_switch_off);
				AppConfig.getInstance().syncNewStockSetting(0);
			} else {
				settingManager.setmNewStockPush(true);
				newStockToggle.setImageResource(R.drawable.setting_switch_on);
				AppConfig.getInstance().syncNewStockSetting(1);
			}
		} else if (v == selfStockToggle) {
			// This switch and the three after it change only the local flag and image. They reach
			// storage only through the save in onStop.
			if (settingManager.isSelfStockOn()) {
				settingManager.setSelfStockOn(false);
				selfStockToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				settingManager.setSelfStockOn(true);
				selfStockToggle.setImageResource(R.drawable.setting_switch_on);
			}
		} else if (v == warnStockToggle) {
			if (settingManager.isStockWarnPush()) {
				settingManager.setStockWarnPush(false);
				warnStockToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				settingManager.setStockWarnPush(true);
				warnStockToggle.setImageResource(R.drawable.setting_switch_on);
			}
		} else if (v == publicMessageToggle) {
			if (settingManager.isSystemNewsPush()) {
				settingManager.setmSystemNewsPush(false);
				publicMessageToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				settingManager.setmSystemNewsPush(true);
				publicMessageToggle.setImageResource(R.drawable.setting_switch_on);
			}
		} else if(v == lotteryToggle){
			
			if (settingManager.isLotteryOn()) {
				settingManager.setLotteryOn(false);
				lotteryToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				settingManager.setLotteryOn(true);
				lotteryToggle.setImageResource(R.drawable.setting_switch_on);
			}
		} else if (v == cloudStrategyToggle) {
			if (settingManager.isCloudStrategyOn()) {
				settingManager.setCloudStrategyOn(false);
				cloudStrategyToggle.setImageResource(R.drawable.setting_switch_off);
			} else {
				settingManager.setCloudStrategyOn(true);
				cloudStrategyToggle.setImageResource(R.drawable.setting_switch_on);
			}
		}
	}

	/**
	 * Builds a fresh dialog with the given message each time it is called. Cancel just dismisses
	 * it, while the login button opens TradeManager's login flow with this activity and code 3,
	 * then dismisses.
	 */
	public void showWarnDialog(String messageContent){
		warnDialog = new Dialog(this,R.style.dialog_zixuan_warn);
		warnDialog.setContentView(R.layout.warn_zixuan_dialog);
		Button btn_exut_cancel= (Button)warnDialog.findViewById(R.id.btn_exit_cancel);
		Button btn_exut_entry =(Button)warnDialog.findViewById(R.id.btn_exit_login);
		TextView mess =(TextView)warnDialog.findViewById(R.id.message);
		mess.setText(messageContent);
		btn_exut_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				warnDialog.dismiss();
			}
		});

		btn_exut_entry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TradeManager.gotoLogin(MessageCenterSettingScreen.this,3);
				warnDialog.dismiss();
			}
		});

		warnDialog.show();
	}

	@Override
	protected void changeLookFace(ThemeMode mode) {
		// The BLACK and WHITE themes do the same thing here, refreshing the header. header is null
		// until init assigns it, which is why each case checks for null.
		super.changeLookFace(mode);
		if(mode!=null)
		{
			switch (mode) {
			case BLACK:
				if(header!=null)
				{
					header.changeLookFace();
				}
				break;

			case WHITE:
				if(header!=null)
				{
					header.changeLookFace();
				}
				break;
			default:
				break;
			}
		}
	}
}
