/*
 * Shows the signed-in account's risk assessment result and related suitability details, and lets
 * the user start a new assessment or open a satisfaction survey. Both init and onResume send trade
 * request "12282", so the screen refreshes whenever it comes back to the front. handleResponse
 * reads row 0 of the reply. It fills the labels and reveals optional rows, sets the shared
 * riskLevel and the canTest, expireDate and qrs* fields, and passes the level data to
 * RiskLevelView. The click handlers act on whatever the most recent successful response left in
 * those fields.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.TradeRequest2;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

/**
 * 风险能力查询
 */
public class RiskAbilityQuery extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	/**
	 * Assigned in bindViews, and again whenever the header calls back getTitle with its instance.
	 */
	private DzhHeader header;
	/**
	 * 从交易接口接收到的风险等级
	 */
	public static String riskLevel;

	private ScrollView scrollView;

	private RiskLevelView riskLevelView;
	/**
	 * 测试时间
	 */
	private TextView testDateView;
	/**
	 * 适当性信息登记到期日标签
	 */
	private TextView dateNameView;
	/**
	 * 适当性信息登记到期日
	 */
	private TextView dateView;
	/**
	 * 适当性信息（到期日）
	 */
	private TextView dateFlagView;
	/**
	 * 投资信息标签
	 */
	private TextView investSignView;
	/**
	 * 账户投资期限标签
	 */
	private LinearLayout investTermLayout;
	/**
	 * 账户投资期限
	 */
	private TextView investTermView;
	/**
	 * 账户投资品种标签
	 */
	private LinearLayout investKindLayout;
	/**
	 * 账户投资品种
	 */
	private TextView investKindView;
	/**
	 * 账户最大可接受亏损标签
	 */
	private LinearLayout maxLossLayout;
	/**
	 * 账户最大可接受亏损
	 */
	private TextView maxLossView;
	/**
	 * 账户预期收益率标签
	 */
	private LinearLayout expectedReturnLayout;
	/**
	 * 账户预期收益率
	 */
	private TextView expectedReturnView;
	/**
	 * 账户是否是投资专家标签
	 */
	private LinearLayout expertLayout;
	/**
	 * 账户是否是投资专家
	 */
	private TextView expertView;
	/**
	 * 账户是否是风险控制人员标签
	 */
	private LinearLayout riskControlLayout;

	/**
	 * 账户是否是风险控制人员
	 */
	private TextView riskControlView;

	private TextView topTipView;

	/**
	 * 温馨提示标签
	 */
	private TextView bottomTipView;

	/**
	 * Set only for app code 8650 when the risk-control field is "1"; otherwise it stays null and
	 * is still passed to openUrl if the tip is clicked.
	 */
	private String topTipUrl;
	/**
	 * 风险等级满意度调查
	 */
	private Button qrsButton;

	/**
	 * Null until the first response. After that they are set through getString with a "" default,
	 * which is why the survey click handler checks for null but handleResponse only checks length.
	 */
	private String qrsCode;

	private String qrsUrl;

	private String qrsFlag;
	/**
	 * 风险等级说明
	 */
	private TextView riskTipView;

	/**
	 * handleResponse compares against this by identity. Each requestRiskData call replaces it, so
	 * only the reply to the newest request is processed.
	 */
	private TradeRequest2 requestListener = null;
	/**
	 * 风险能力查询
	 */
	private Button queryButton;

	/**
	 * Read from the "category" extra. 7 and 1 change the fields sent in the request, and 7 also
	 * changes the title; any other value behaves like the default 2.
	 */
	private int category = 2;

	/**
	 * Stays false until a response has been processed, so a tap before then is blocked for app
	 * codes 8650 and 8677.
	 */
	private boolean canTest = false;

	private String expireDate;
	private boolean hasTopTip = false;

	@Override
	protected void init(Bundle saveInstanceState) {
		// Order matters: views must be bound before readCategory calls header.setup and before
		// listeners attach. The category must be known before requestRiskData chooses field 1671.
		super.init(saveInstanceState);
		setContentView(R.layout.risk_ability_query_layout);
		bindViews();

		readCategory();
		bindListeners();
		requestRiskData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends again so that returning from the risk evaluation screen shows the new result.
		requestRiskData();
	}
	private void bindViews() {
		header = (DzhHeader) findViewById(R.id.header);
		scrollView = (ScrollView) findViewById(R.id.sv_risk_level);
		riskLevelView = (RiskLevelView) findViewById(R.id.risklevelview);
		testDateView = (TextView) findViewById(R.id.tv_test_date);
		dateNameView = (TextView) findViewById(R.id.tv_dq_date_name);
		dateView = (TextView) findViewById(R.id.tv_dq_date);
		dateFlagView = (TextView) findViewById(R.id.tv_dq_flag);
		investSignView = (TextView) findViewById(R.id.tv_invest_sign);
		investTermLayout = (LinearLayout) findViewById(R.id.ll_invest_term);
		investTermView = (TextView) findViewById(R.id.tv_invest_term);
		investKindLayout = (LinearLayout) findViewById(R.id.ll_invest_kind);
		investKindView = (TextView) findViewById(R.id.tv_invest_kind);
		maxLossLayout = (LinearLayout) findViewById(R.id.ll_ava_max_loss);
		maxLossView = (TextView) findViewById(R.id.tv_ava_max_loss);
		expectedReturnLayout = (LinearLayout) findViewById(R.id.ll_expected_return);
		expectedReturnView = (TextView) findViewById(R.id.tv_expected_return);
		expertLayout = (LinearLayout) findViewById(R.id.ll_investment_expert);
		expertView = (TextView) findViewById(R.id.tv_investment_expert);
		riskControlLayout = (LinearLayout) findViewById(R.id.ll_risk_control);
		riskControlView = (TextView) findViewById(R.id.tv_risk_control);
		topTipView = (TextView) findViewById(R.id.tv_topTip);
		bottomTipView = (TextView) findViewById(R.id.tv_bottomTip);
		riskTipView = (TextView) findViewById(R.id.riskTip);
		queryButton = (Button) findViewById(R.id.btn);
		qrsButton = (Button) findViewById(R.id.btn_qrs);
		// For app code 8602 the button is hidden only when TradeManager.loginType is 1; the other
		// listed codes always hide it.
		if (AppConfig.getAppCode() == 8624
				|| AppConfig.getAppCode() == 8660
				|| AppConfig.getAppCode() == 8642
				|| AppConfig.getAppCode() == 8665
				|| (AppConfig.getAppCode() == 8602 && TradeManager.loginType == 1)) {
			//隐藏查询按钮
			queryButton.setVisibility(View.GONE);
		}

		// Starts hidden for 8678; handleResponse shows it again once any of the four investment
		// rows has data.
		if (AppConfig.getAppCode() == 8678) {
			investSignView.setVisibility(View.GONE);
		}
	}

	private void readCategory() {
		Bundle saveInstanceState = getIntent().getExtras();
		// With no extras, category keeps its default of 2.
		if (saveInstanceState != null) {
			category = saveInstanceState
					.getInt("category", 2);
		}
		header.setup(this, this);
	}

	private void bindListeners() {
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked in order: app code 8650 shows the date from field 6280 in the bottom
				// tip, 8677 shows a dialog, and only if neither blocks does the evaluation start.
				if (8650 == AppConfig.getAppCode()
						&& !canTest) {
					bottomTipView.setVisibility(View.VISIBLE);
					bottomTipView.setText(expireDate + "可测评");
					return;
				}
				if (8677 == AppConfig.getAppCode()
						&& !canTest) {
					promptTrade("尊敬的客户： \n根据投资者适当性管理规则，目前您不能进行风险测评！有问题请与开户券商及时联系！ ");
					return;
				}
				TradeManager.startRiskEvaluation((Activity) RiskAbilityQuery.this, category);
			}
		});
		qrsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button does something only when all three survey fields are non-empty. Flag
				// "1" opens the URL directly, "0" opens it together with the code, and any other
				// flag is ignored.
				if (qrsCode != null && qrsCode.length() > 0 && qrsUrl != null
						&& qrsUrl.length() > 0 && qrsFlag != null
						&& qrsFlag.length() > 0) {
					if (qrsFlag.trim().equals("1")) {
						StockNavigator.openUrl(qrsUrl, RiskAbilityQuery.this, null,
								null);
					} else if (qrsFlag.trim().equals("0")) {
						openUrlWithCode(qrsCode, qrsUrl);
					}
				}
			}
		});
		topTipView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StockNavigator.openUrl(topTipUrl, RiskAbilityQuery.this, null, null);
			}
		});
	}

	private void requestRiskData() {
		// Category 7 sends 2315="2" with an empty 1671, and category 1 sends 1671="1". Every other
		// value, for example 5, sends 1671="2".
		TradeResult s = TradeManager.createRequest("12282");
		if (category == 7) {
			s.put("2315", "2");
			s.put("1671", "");
		} else if (category == 1) {
			s.put("1671", 1 + "");
		} else {
			s.put("1671", 2 + "");
		}
		TradePacket[] tp = { new TradePacket(s.toBytes()) };
		requestListener = new TradeRequest2(tp);
		// Registered before sending so that the reply is routed back to handleResponse.
		registRequestListener(requestListener);
		sendRequest(requestListener, true);
	}

	@Override
	protected void changeLookFace(ThemeMode t) {
		super.changeLookFace(t);
		header.changeLookFace();
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		if (response == null) {
			return;
		}
		if (request == requestListener) {
			PacketResponse2 rp = (PacketResponse2) response;
			TradePacket p = rp.getPacket();
			// When checkResponse returns false, nothing on screen is changed here.
			if (TradePacket.checkResponse(p, this)) {
				TradeResult m = TradeResult.parse(p.getPayload());
				// The else branch covers both a failed reply and a successful one with no rows,
				// and toasts the server message for both. Only row 0 is read.
				if (m.isSuccess() && m.getRowCount() != 0) {
					String level = Functions.toSafeString(m.getString(0, "1580"))
							.trim();
					// 风险等级
					String levelName = Functions.toSafeString(
							m.getString(0, "1336"));
					riskLevel = levelName;
					// 到期日
					String dDate = m.getString(0, "1337");
					// 测试日期
					String tDate = m.getString(0, "1351");
					// 投资期限
					String investTerm = m.getString(0, "6079");
					// 适当性信息投资品种
					String investKind = m.getString(0, "6080");
					// 可测评标志
					String testableFlag = m.getString(0, "6085");
					// 最大可接受亏损
					String maxLoss = m.getString(0, "6217");
					// 预期利率
					String expectedReturn = m.getString(0, "6222");
					// 告知事项URL
					String toCodeUrl = m.getString(0, "6227");
					// 等级列表
					String levels = m.getString(0, "6228");
					// 分数
					String score = m.getString(0, "1393");
					// 是否是投资专家
					String expert = m.getString(0, "6233");
					// 是否是风险控制人员
					String riskControl = m.getString(0, "6234");
					// 风险等级说明
					String riskTip = m.getString(0, "1208");
					// 调查代码
					qrsCode = m.getString(0, "6219", "");
					// 调查地址
					qrsUrl = m.getString(0, "6220", "");
					// 打开方式标志
					qrsFlag = m.getString(0, "6224", "");
					// 可测评日期
					expireDate = m.getString(0, "6280");
					// For broker 8650, flag 6085 equal to "1" allows the test outright. Otherwise
					// the test is allowed once the trade date is not earlier than date 6280. Both
					// go through parseInt and are compared as numbers, so they need the same
					// digit layout.
					if (AppConfig.getAppCode() == 8650 && !TextUtils.isEmpty(testableFlag) && "1".equals(testableFlag)) { //可以进入风测界面
						canTest = true;
					}else {
						// Reached by every app code except 8650, and by 8650 when the flag is not
						// "1". A trade date equal to the testable date counts as testable.
						if(Functions.parseInt(TradeManager.getDate(0)) < Functions
								.parseInt(expireDate)){
							canTest = false;
						}else {
							canTest = true;
						}
					}

					// The tip shows the field 1208 text and links to the field 6227 URL.
					if (AppConfig.getAppCode() == 8650 && "1".equals(riskControl)) { //显示告知函
						topTipView.setVisibility(View.VISIBLE);
						topTipView.setText(riskTip);
						topTipUrl = toCodeUrl;
						hasTopTip = true;
					}
					// For 8650, level "0" forces canTest to true, overriding the date check above,
					// and pops up the 1208 text. Other apps toast a missing level and/or an
					// expired assessment, where expiry means the 1337 date parses to less than
					// today's trade date.
					if (level.equals("0")){
						if (AppConfig.getAppCode() == 8650) {
							canTest = true;
							if (!TextUtils.isEmpty(riskTip)){
								promptTrade(riskTip);
							}
						}else {
							if (levelName == null || levelName.length() == 0) {
								showShortToast("未查询到风险等级，您可能还未测评，请进行测评。");
							}
							if (Functions.toSafeString(dDate).length() > 0
									&& Functions.parseInt(dDate) < Functions
									.parseInt(TradeManager.getDate(0))) {
								showShortToast("您的风险测评已过期，请再次参加测评。");
							}
						}

					}
					testDateView.setText(Functions.toSafeString(tDate));
					// For 8661 the date row is replaced by the 6073 flag: "0" shows expired, "1"
					// not expired, and anything else, including null, shows "--".
					if (AppConfig.getAppCode() == 8661) {
						dateFlagView.setVisibility(View.VISIBLE);
						dateView.setVisibility(View.GONE);
						dateNameView.setVisibility(View.GONE);
						String isOverDate = m.getString(0, "6073");
						if (isOverDate != null && isOverDate.equals("0")) {
							dateFlagView.setText("已过期");
						} else if (isOverDate != null && isOverDate.equals("1")) {
							dateFlagView.setText("未过期");
						} else {
							dateFlagView.setText("--");
						}
					} else {
						dateView.setText(Functions.toSafeString(dDate));
					}
					// Each optional row is revealed only when its trimmed value is non-empty.
					// Nothing in this method hides a row again, so a row shown by an earlier
					// response stays visible.
					if (Functions.toSafeString(investTerm).trim().length() > 0) {
						investTermLayout.setVisibility(View.VISIBLE);
						investTermView.setText(investTerm);
						if (AppConfig.getAppCode() == 8678) {
							investSignView.setVisibility(View.VISIBLE);
						}
					}
					if (Functions.toSafeString(investKind).trim().length() > 0) {
						investKindLayout.setVisibility(View.VISIBLE);
						investKindView.setText(investKind);
						if (AppConfig.getAppCode() == 8678) {
							investSignView.setVisibility(View.VISIBLE);
						}
					}
					if (Functions.toSafeString(maxLoss).trim().length() > 0) {
						maxLossLayout.setVisibility(View.VISIBLE);
						maxLossView.setText(Functions.toSafeString(maxLoss));
						if (AppConfig.getAppCode() == 8678) {
							investSignView.setVisibility(View.VISIBLE);
						}
					}
					if (Functions.toSafeString(expectedReturn).trim().length() > 0) {
						expectedReturnLayout.setVisibility(View.VISIBLE);
						expectedReturnView.setText(Functions.toSafeString(expectedReturn));
						if (AppConfig.getAppCode() == 8678) {
							investSignView.setVisibility(View.VISIBLE);
						}
					}
					if (Functions.toSafeString(expert).trim().length() > 0) {
						expertLayout.setVisibility(View.VISIBLE);
						// "1" shows yes; any other non-empty value shows no.
						if (Functions.toSafeString(expert).equals("1")) {
							expertView.setText("是");
						} else {
							expertView.setText("否");
						}
					}
					if (Functions.toSafeString(riskControl).trim().length() > 0) {
						riskControlLayout.setVisibility(View.VISIBLE);
						if (Functions.toSafeString(riskControl).equals("1")) {
							riskControlView.setText("是");
						} else {
							riskControlView.setText("否");
						}
					}
					if (!TextUtils.isEmpty(riskTip)) {
						riskTipView.setVisibility(View.VISIBLE);
						riskTipView.setText(riskTip);
					}
					// The score is drawn only for app code 8635.
					if (AppConfig.getAppCode() == 8635
							&& Functions.toSafeString(score).trim().length() > 0) {
						riskLevelView.setMyScore(score);
					}
					// Changes only the name drawn in the gauge; riskLevel already holds the server
					// value.
					if (AppConfig.getAppCode() == 8684 && !TextUtils.isEmpty(riskControl) && riskControl.equals("1")){
						levelName = "C1（最低类别）";
					}
					if (Functions.toSafeString(levelName).trim().length() > 0) {
						riskLevelView.setMyLevel(levelName);
					}
					// The list is split on a literal "|". setLevels also records the level and
					// animates the pointer to it.
					if (Functions.toSafeString(levels).trim().length() > 0) {
						riskLevelView
								.setLevels(levels.split("\\|"), Functions.toSafeString(levelName));
					}
					// Reads the values just parsed, so the button's visibility follows the latest
					// response.
					if (qrsCode.length() > 0 && qrsUrl.length() > 0
							&& qrsFlag.length() > 0) {
						qrsButton.setVisibility(View.VISIBLE);
					} else {
						qrsButton.setVisibility(View.GONE);
					}
				} else {
					Toast toast = Toast.makeText(RiskAbilityQuery.this,
							m.getMessage(), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// The header supplies the index as the view tag; 0 closes the screen. Every tap returns
		// false.
		int index = ((Integer) v.getTag()).intValue();
		if (index == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context ctx, DzhHeader.TitleConfig tc) {
		// Category 7 gets a fixed OTC title; every other category uses the string resource.
		if (category == 7) {
			tc.title = "OTC投资者适当性信息";
		} else {
			tc.title = getString(R.string.TradeAppropriatenessMenu_FXXXCX);
		}
		tc.style = 0x28;
		tc.listener = this;
	}

	@Override
	public void getTitle(DzhHeader h) {
		header = h;
	}
}
