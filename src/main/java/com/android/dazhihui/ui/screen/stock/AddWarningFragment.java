/*
 * Lets the user set up to seven alert conditions for one stock and sends them to the server as
 * JSON inside a binary request packet. The conditions are an upper and lower target price, day
 * rise and fall, five-minute rise and fall, and turnover. loadWarning reads the stock and an
 * optional list index from the host activity's intent extras. When editing an existing WarningItem
 * it fills the fields from that item, and it then requests a quote. onPacketReceived stores the
 * current price, which validateInput, showPriceDiff and submitWarning compare the typed targets
 * against. Each field has a check box that focus listeners, DecimalWatcher and validateInput keep
 * in step with its text. submitWarning sends -1 for every condition that is off and refuses to
 * send when none is on.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.SettingsStore;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketResponse;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.RequestPacket;
import com.android.dazhihui.network.protocol.RequestTask;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.push.PushNotifier;
import com.android.dazhihui.ui.manager.WarnDataManager;
import com.android.dazhihui.ui.model.stock.JsonWarnVo;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.widget.CustomImgview;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.stockchart.ChartFormat;
import com.android.dazhihui.util.ColorUtil;
import com.android.dazhihui.util.Functions;

import java.util.List;

/**
 * Registers itself as the ResponseListener for the quote request, so replies reach handleResponse
 * and then onPacketReceived on this instance.
 */
public class AddWarningFragment extends AdvertBaseFragment implements View.OnClickListener, ResponseListener, DzhHeader.ChildClickListener {

    private String accountCode;
    private String accountKey;
    private String accountSub;
    /**
     * Number of decimals in the quote's integer prices. It stays 2 until a 2955 reply overwrites
     * it, and showPriceDiff uses it to scale typed prices into the same integer units.
     */
    private int decimalValue = 2;
    private EditText downvalue;
    private EditText dayRiseValue;
    private EditText dayFallValue;
    private EditText fiveMinRiseValue;
    private EditText fiveMinFallValue;
    private EditText turnoverValue;
    /**
     * One flag per condition, in the index order shared with DecimalWatcher and validateInput: 0
     * up target, 1 down target, 2 day rise, 3 day fall, 4 five-minute rise, 5 five-minute fall, 6
     * turnover. submitWarning replaces the array on every call, so flags from an earlier attempt
     * that stopped early do not count.
     */
    private boolean[] warnFlags = new boolean[7];

    /**
     * Market type byte from the 2939 reply; only a DecimalWatcher of kind 1 reads it.
     */
    private int marketType;
    private PopupWindow popupWindow;
    private View popupWindowView;
    private Button gotoSetting;
    private final int typeFlag = 1;
    private final int defaultMode = 0;
    private View rlChangeRate;
    private TextView tvRate;
    private EditText upvalue;

    /**
     * A single instance is reused for every popup; showPopup overwrites all the fields it needs
     * before each addView.
     */
    private WindowManager.LayoutParams layoutParams;
    private CustomImgview upTargetBox;
    private CustomImgview downTargetBox;
    private CustomImgview dayRiseBox;
    private CustomImgview dayFallBox;
    private CustomImgview fiveMinRiseBox;
    private CustomImgview fiveMinFallBox;
    private CustomImgview turnoverBox;
    private boolean isLoaded = false;
    private String stockCode;
    private String userName;
    private String phoneNumber;
    private String stockName;

    private String userId;
    private int screenId;
    private WarningItem warningItem;
    /**
     * Position of the edited item in WarnDataManager's list; only used when it falls inside the
     * list bounds.
     */
    private int warningIndex = -1;
    /**
     * Formatted current price. It stays empty until a 2955 reply arrives, and validateInput and
     * submitWarning skip every price comparison while it is empty or "--".
     */
    private String latestPrice = "";

    private TextView nameText;
    private TextView codeText;
    private TextView changeRateText;
    private TextView changePercentText;
    private TextView tipText;
    private String changeRate = "";
    private String changeValue = "";
    /**
     * Raw integer current price from the 2955 reply. Zero means no quote has arrived yet, and
     * showPriceDiff shows nothing in that case.
     */
    private int priceScale = 0;
    /**
     * Written as the second short of the 2955 request.
     */
    private int requestParam = 16;
    private View contentLayout;
    private View settingLayout;

    private View saveView;
    /**
     * Cleared just before the rate screen is opened. The next loadWarning, triggered by onResume
     * on return, then only refreshes the rate label instead of reloading extras and overwriting
     * the user's unsaved edits.
     */
    private boolean needReload = true;
    /**
     * Stays null until the first showPopup; dismissPopup relies on its catch block to cover that
     * case.
     */
    private WindowManager windowManager;
    private String displayCode;
    /**
     * Receives the delayed messages posted by DecimalWatcher: what is the field index and obj is
     * the trimmed text. It forwards them to showPriceDiff on the main thread.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showPriceDiff(msg.what, (String) msg.obj);
        }
    };
    private String placeholder;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params come from the container the
        // fragment is attached to.
        rootView = inflater.inflate(R.layout.add_warn_screen, null);
        // Views must be bound before loadWarning, because loadWarning writes to them straight
        // away.
        bindViews(rootView);
        loadWarning();
        return rootView;
    }

    public void bindViews(View view) {
        this.saveView = view.findViewById(R.id.save);
        this.saveView.setOnClickListener(this);
        this.nameText = (TextView) view.findViewById(R.id.add_warn_name);
        this.codeText = (TextView) view.findViewById(R.id.add_warn_code);
        this.changeRateText = (TextView) view.findViewById(R.id.add_warn_zx);
        this.changePercentText = (TextView) view.findViewById(R.id.add_warn_zf);
        this.tipText = (TextView) view.findViewById(R.id.tv_tip);
        this.upvalue = (EditText) view.findViewById(R.id.warning_up_value);
        this.downvalue = (EditText) view.findViewById(R.id.warning_down_value);
        this.dayRiseValue = (EditText) view.findViewById(R.id.warning_down_zf_value);
        this.dayFallValue = (EditText) view.findViewById(R.id.warning_down_df_value);
        this.fiveMinRiseValue = (EditText) view.findViewById(R.id.warning_down_five_zf_value);
        this.fiveMinFallValue = (EditText) view.findViewById(R.id.warning_down_five_df_value);
        this.turnoverValue = (EditText) view.findViewById(R.id.warning_hsl_value);
        this.upTargetBox = (CustomImgview) view.findViewById(R.id.wraning_cb_one);
        this.downTargetBox = (CustomImgview) view.findViewById(R.id.wraning_cb_two);
        this.dayRiseBox = (CustomImgview) view.findViewById(R.id.wraning_cb_three);
        this.dayFallBox = (CustomImgview) view.findViewById(R.id.wraning_cb_four);
        this.fiveMinRiseBox = (CustomImgview) view.findViewById(R.id.wraning_cb_five);
        this.fiveMinFallBox = (CustomImgview) view.findViewById(R.id.wraning_cb_six);
        this.turnoverBox = (CustomImgview) view.findViewById(R.id.wraning_cb_seven);
        this.settingLayout = view.findViewById(R.id.setting_ll);
        this.contentLayout = view.findViewById(R.id.content_ll);
        this.gotoSetting = (Button) view.findViewById(R.id.goto_setting);
        this.gotoSetting.setOnClickListener(this);
        this.userName = UserManager.getInstance().getUserName();
        this.placeholder = "";
        this.phoneNumber = UserManager.getInstance().getPhoneNumber();
        this.userId = UserManager.getInstance().getUserName();
        this.accountKey = AppConfig.getAppState().getAccountKey();
        this.accountCode = AppConfig.getAppState().getAccountCode();
        this.accountSub = AppConfig.getAppState().getAccountSub();
        this.layoutParams = new WindowManager.LayoutParams();

        // Kind 0 fixes the limit at two decimals. The second argument is the field index that the
        // watcher passes to validateInput and showPriceDiff.
        upvalue.addTextChangedListener(new DecimalWatcher(0, 0));
        downvalue.addTextChangedListener(new DecimalWatcher(0, 1));
        dayRiseValue.addTextChangedListener(new DecimalWatcher(0, 2));
        dayFallValue.addTextChangedListener(new DecimalWatcher(0, 3));
        fiveMinRiseValue.addTextChangedListener(new DecimalWatcher(0, 4));
        fiveMinFallValue.addTextChangedListener(new DecimalWatcher(0, 5));
        turnoverValue.addTextChangedListener(new DecimalWatcher(0, 6));
        // Gaining focus ticks the box, and leaving the field empty unticks it. A non-empty field
        // keeps whatever state the box already has.
        upvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String on = ((EditText) v).getText().toString();
                if (hasFocus) {
                    AddWarningFragment.this.upTargetBox.setChecked(true);
                } else if (on == null || "".equals(on)) {
                    AddWarningFragment.this.upTargetBox.setChecked(false);
                }
                // The popup is removed after a short delay rather than at once, so a popup posted
                // by the watcher in the same moment is not left behind on the next focus change.
                v.postDelayed(new Runnable() {
                    public void run() {
                        AddWarningFragment.this.dismissPopup();
                    }
                }, 100);
            }
        });
        // Same check rule as the up target, but it does not dismiss the popup.
        downvalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String on = ((EditText) v).getText().toString();
                if (hasFocus) {
                    AddWarningFragment.this.downTargetBox.setChecked(true);
                } else if (on == null || "".equals(on)) {
                    AddWarningFragment.this.downTargetBox.setChecked(false);
                }
            }
        });

        // Shared by all seven boxes; a tap flips the state regardless of the field's text, and the
        // text is checked later in submitWarning.
        View.OnClickListener checkToggle = new View.OnClickListener() {
            public void onClick(View v) {
                CustomImgview img = (CustomImgview) v;
                img.setChecked(!img.isChecked());
                AddWarningFragment.this.dismissPopup();
            }
        };
        this.upTargetBox.setOnClickListener(checkToggle);
        this.downTargetBox.setOnClickListener(checkToggle);
        this.dayRiseBox.setOnClickListener(checkToggle);
        this.dayFallBox.setOnClickListener(checkToggle);
        this.fiveMinRiseBox.setOnClickListener(checkToggle);
        this.fiveMinFallBox.setOnClickListener(checkToggle);
        this.turnoverBox.setOnClickListener(checkToggle);

        // For the percentage fields, losing focus with text keeps the box ticked and losing focus
        // empty unticks it. The popup is dismissed at once because these fields never show one.
        this.dayRiseValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String on = ((EditText) v).getText().toString();
                if (hasFocus) {
                    AddWarningFragment.this.dayRiseBox.setChecked(true);
                } else if (on == null || "".equals(on)) {
                    AddWarningFragment.this.dayRiseBox.setChecked(false);
                } else {
                    AddWarningFragment.this.dayRiseBox.setChecked(true);
                }
                AddWarningFragment.this.dismissPopup();
            }
        });
        this.dayFallValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String on = ((EditText) v).getText().toString();
                if (hasFocus) {
                    AddWarningFragment.this.dayFallBox.setChecked(true);
                } else if (on == null || "".equals(on)) {
                    AddWarningFragment.this.dayFallBox.setChecked(false);
                } else {
                    AddWarningFragment.this.dayFallBox.setChecked(true);
                }
                AddWarningFragment.this.dismissPopup();
            }
        });
        this.fiveMinRiseValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String on = ((EditText) v).getText().toString();
                if (hasFocus) {
                    AddWarningFragment.this.fiveMinRiseBox.setChecked(true);
                } else if (on == null || "".equals(on)) {
                    AddWarningFragment.this.fiveMinRiseBox.setChecked(false);
                } else {
                    AddWarningFragment.this.fiveMinRiseBox.setChecked(true);
                }
                AddWarningFragment.this.dismissPopup();
            }
        });

        this.fiveMinFallValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String on = ((EditText) v).getText().toString();
                if (hasFocus) {
                    AddWarningFragment.this.fiveMinFallBox.setChecked(true);
                } else if (on == null || "".equals(on)) {
                    AddWarningFragment.this.fiveMinFallBox.setChecked(false);
                } else {
                    AddWarningFragment.this.fiveMinFallBox.setChecked(true);
                }
                AddWarningFragment.this.dismissPopup();
            }
        });
        this.turnoverValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                String on = ((EditText) v).getText().toString();
                if (hasFocus) {
                    AddWarningFragment.this.turnoverBox.setChecked(true);
                } else if (on == null || "".equals(on)) {
                    AddWarningFragment.this.turnoverBox.setChecked(false);
                } else {
                    AddWarningFragment.this.turnoverBox.setChecked(true);
                }
                AddWarningFragment.this.dismissPopup();
            }
        });

        this.rlChangeRate = view.findViewById(R.id.warning_rate_rl);
        this.tvRate = (TextView) view.findViewById(R.id.warning_rate_tv);
        this.rlChangeRate.setOnClickListener(this);

        changeLookFace(mLookFace);
    }

    public void loadWarning() {
        // Return from the rate screen: reset the flag so later calls reload fully, and show the
        // mode that screen may have stored.
        if (!needReload) {
            needReload = true;
            showRateMode(SettingsStore.getInstance().getIntOrZero("keyboard_add_warn_type_name", "keyboard_add_warn_type_name"));
            return;
        }

        // Without notification permission the form and save button are hidden and a prompt with a
        // settings button is shown instead.
        if (PushNotifier.isNotificationEnabled(getActivity())) {
            this.contentLayout.setVisibility(View.VISIBLE);
            this.saveView.setVisibility(View.VISIBLE);
            this.settingLayout.setVisibility(View.GONE);
        } else {
            this.contentLayout.setVisibility(View.GONE);
            this.saveView.setVisibility(View.GONE);
            this.settingLayout.setVisibility(View.VISIBLE);
            // Fills the app's display name into the placeholder in the layout's tip text.
            tipText.setText(tipText.getText().toString().replace("应用名称", getString(R.string.app_name)));
        }
        // Bundle.getInt returns 0 for a missing key, so a missing "index" gives 0 rather than
        // keeping -1.
        Bundle b = getActivity().getIntent().getExtras();
        if (b != null) {
            screenId = b.getInt("screenId");
            stockCode = b.getString("code");
            stockName = b.getString("name");
            displayCode = Functions.getDisplayCode(stockCode);
            warningIndex = b.getInt("index");
        }
        nameText.setText(stockName);
        codeText.setText(displayCode);

        List<WarningItem> list = WarnDataManager.getInstance().getWarnList();
        // Only screen id 8002 with an index inside the list edits an existing alert; any other
        // case starts a new one.
        if (screenId == 8002 && warningIndex >= 0 && warningIndex < list.size()) {
            warningItem = list.get(warningIndex);

            float val = warningItem.getmOverPrice();
            int decialNum = warningItem.getmDecimalNum();
            // A negative stored value marks the condition as unset, matching the -1 that
            // submitWarning sends for unticked conditions.
            if (val >= 0) {
                // setText fires the field's DecimalWatcher. Before a quote arrives, validateInput
                // returns at once, but a delayed popup message is still posted.
                upvalue.setText(Functions.formatFloat(val, decialNum));
                upTargetBox.setChecked(true);
            } else {
                upvalue.setText("");
                upTargetBox.setChecked(false);
            }
            float val1 = warningItem.getmBelowPrice();
            if (val1 >= 0) {
                String str = Functions.formatFloat(val1, decialNum);
                downvalue.setText(str);
                downTargetBox.setChecked(true);
            } else {
                downvalue.setText("");
                downTargetBox.setChecked(false);
            }
            float val2 = warningItem.getmDayIncrease();
            if (val2 >= 0) {
                dayRiseValue.setText(Functions.formatFloat(val2, decialNum));
                dayRiseBox.setChecked(true);
            } else {
                dayRiseValue.setText("");
                dayRiseBox.setChecked(false);
            }
            float val3 = warningItem.getmDayFall();
            if (val3 >= 0) {
                dayFallValue.setText(Functions.formatFloat(val3, decialNum));
                dayFallBox.setChecked(true);
            } else {
                dayFallValue.setText("");
                dayFallBox.setChecked(false);
            }
            float val4 = warningItem.getMfiveMinIncrease();
            if (val4 >= 0) {
                fiveMinRiseValue.setText(Functions.formatFloat(val4, decialNum));
                fiveMinRiseBox.setChecked(true);
            } else {
                fiveMinRiseValue.setText("");
                fiveMinRiseBox.setChecked(false);
            }
            float val5 = warningItem.getMfiveMinFall();
            if (val5 >= 0) {
                fiveMinFallValue.setText(Functions.formatFloat(val5, decialNum));
                fiveMinFallBox.setChecked(true);
            } else {
                fiveMinFallValue.setText("");
                fiveMinFallBox.setChecked(false);
            }
            float val6 = warningItem.getmDayHandOver();
            if (val6 >= 0) {
                turnoverValue.setText(Functions.formatFloat(val6, decialNum));
                turnoverBox.setChecked(true);
            } else {
                turnoverValue.setText("");
                turnoverBox.setChecked(false);
            }
            // The item's mode is copied into SettingsStore because submitWarning reads VA from
            // there, not from the item.
            SettingsStore.getInstance().putInt("keyboard_add_warn_type_name", "keyboard_add_warn_type_name", warningItem.getVA());
            showRateMode(warningItem.getVA());
        } else {
            // New alert: all boxes are unticked but field text is left as it is. The mode comes
            // from whatever was stored last, or 0 if nothing was.
            upTargetBox.setChecked(false);
            downTargetBox.setChecked(false);
            dayRiseBox.setChecked(false);
            dayFallBox.setChecked(false);
            fiveMinRiseBox.setChecked(false);
            fiveMinFallBox.setChecked(false);
            turnoverBox.setChecked(false);
            showRateMode(SettingsStore.getInstance().getIntOrZero("keyboard_add_warn_type_name", "keyboard_add_warn_type_name"));
        }
        // The quote is requested on every full load, so latestPrice is refreshed each time the
        // screen is shown or resumed.
        requestWarningInfo();
    }

    /**
     * Mode 1 shows the once-a-day label; every other value, including the default 0, shows the
     * remind-once label.
     */
    public void showRateMode(int mode) {
        if (mode == 1) {
            tvRate.setText("每日一次");
        } else {
            tvRate.setText("仅提醒一次");
        }
    }

    /**
     * loadWarning is reached from onCreateView, onResume and show, so it must cope with running
     * several times. Each full run re-reads the extras and sends a new quote request.
     */
    public void show() {
        super.show();
        loadWarning();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWarning();

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goto_setting:
                PushNotifier.openNotificationSettings(getActivity());
                break;
            case R.id.warning_rate_rl:
                // Keeps the next onResume from reloading the form, because
                // AddWarningSetRateActivity covers this screen and resuming would otherwise
                // overwrite unsaved input.
                needReload = false;
                Intent i = new Intent();
                i.setClass(getActivity(), AddWarningSetRateActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.save:
                onSaveClick();
                return;
        }
    }

    @Override
    public void beforeHidden() {
        // Any view in the window can supply the token that hides the keyboard; upvalue is used for
        // that.
        toggleKeyboard(Boolean.valueOf(false), upvalue);
        super.beforeHidden();
    }

    @Override
    public void onDestroyView() {
        // The popup is added straight to the WindowManager, not to this fragment's view tree, so
        // it has to be removed before the view goes away.
        dismissPopup();
        super.onDestroyView();
    }

    /**
     * popupWindowView is never cleared, so later calls try to remove a view that is already gone.
     * The empty catch absorbs that, and also the null windowManager before any popup was shown.
     */
    public void dismissPopup() {
        if (this.popupWindowView != null) {
            try {
                this.windowManager.removeView(this.popupWindowView);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Adds the tip as a separate window rather than using the PopupWindow field, and positions it
     * in screen coordinates taken from the anchor field.
     */
    private void showPopup(View view, String content) {
        dismissPopup();
        this.popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.warning_pop_window, null);

        int[] point = new int[2];
        view.getLocationOnScreen(point);
        TextView tvPopupWindow = (TextView) this.popupWindowView.findViewById(R.id.warning_tv_tips);
        tvPopupWindow.setText(content);

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Places the tip above the field and pulls it left from the field's right edge. For
        // example, a field at x 40 and width 600 with dip160 = 320 px gives x 320; a field top at
        // 900 with dip48 = 96 px gives y 804.
        layoutParams.x = (point[0] + view.getWidth()) - getResources().getDimensionPixelOffset(R.dimen.dip160);
        layoutParams.y = point[1] - getResources().getDimensionPixelOffset(R.dimen.dip48);
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so the tip never takes focus or touches away from the
        // EditText being typed into.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(this.popupWindowView, layoutParams);
    }

    /**
     * Called about 100 ms after each edit with the field index and its trimmed text. Only the two
     * price fields, index 0 and 1, get a popup; every other index just removes any existing one.
     */
    public void showPriceDiff(int type, String priceStr) {
        String empty = "";
        // Without a quote (priceScale 0) or with empty text there is nothing to compare, so any
        // old popup is removed.
        if (priceScale != 0 && !priceStr.equals("")) {
            Float price;
            try {
                price = Float.valueOf(priceStr);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "输入数字不合法", Toast.LENGTH_SHORT).show();
                return;
            }
            // The typed price is scaled into the quote's integer units before comparing. For
            // example, 12.5 with decimalValue 2 becomes 1250, which is passed to calcChangePercent
            // with priceScale.
            String msg = "较当前价涨" + (!priceStr.equals("")
                    ? ColorUtil.calcChangePercent((int) (((double) price.floatValue()) * Math.pow(10.0d, (double) decimalValue)), priceScale) : empty) + "%";
            popupWindow = new PopupWindow(getActivity());
            if (type == 0) {
                showPopup(upvalue, msg);
            } else if (type == 1) {
                showPopup(downvalue, msg);
            } else {
                dismissPopup();
            }
            return;
        }
        dismissPopup();
    }

    /**
     * Either branch ends in submitWarning, so screen id and code type do not change what is sent.
     */
    public void onSaveClick() {
        if (screenId == 8002
                && Functions.getCodeType(stockCode) >= 0) {
            submitWarning();
        } else {
            submitWarning();
        }
    }


    /**
     * Colours one field red or black against its rule and may tick its box. It runs from every
     * DecimalWatcher change and, for the two price fields, again once a quote arrives.
     */
    private void validateInput(int index) {
        float p;
        String upvalueStr = this.upvalue.getText().toString();
        String downvalueStr = this.downvalue.getText().toString();
        String riseValueStr = this.dayRiseValue.getText().toString();
        String fallValueStr = this.dayFallValue.getText().toString();
        String riseFiveminStr = this.fiveMinRiseValue.getText().toString();
        String fallFivemindStr = this.fiveMinFallValue.getText().toString();
        String turnoverStr = this.turnoverValue.getText().toString();
        // Without a current price nothing is checked, so typing before the quote arrives leaves
        // colours and boxes untouched.
        if (this.latestPrice == null || this.latestPrice.equals("") || this.latestPrice.equals("--")) {
            return;
        }
        if (index == 0) {
            // Float.valueOf throws on empty or malformed text, so an empty field is painted red
            // here without unticking its box.
            try {
                p = Float.valueOf(upvalueStr);
            } catch (Exception e) {
                this.upvalue.setTextColor(Color.RED);
                return;
            }

            try {
                // A target at or above the current price passes and ticks the box. With
                // latestPrice "10.00", typing 10.5 gives black and ticked, while 9.5 gives red.
                if (upvalueStr.equals("") || !(p < Float.valueOf(this.latestPrice))) {
                    this.upvalue.setTextColor(Color.BLACK);
                    upTargetBox.setChecked(true);
                } else {
                    this.upvalue.setTextColor(Color.RED);
                }
            } catch (NumberFormatException e) {
                Functions.printException(e);
            }
        } else if (index == 1) {
            try {
                p = Float.valueOf(downvalueStr);
            } catch (Exception e) {
                this.downvalue.setTextColor(Color.RED);
                return;
            }
            try {
                // Mirror rule for the lower target: at or below the current price passes, above it
                // turns red.
                if (downvalueStr.equals("") || !(p > Float.valueOf(this.latestPrice))) {
                    downTargetBox.setChecked(true);
                    this.downvalue.setTextColor(Color.BLACK);
                } else {
                    this.downvalue.setTextColor(Color.RED);
                }
            } catch (Exception e2) {
                Functions.printException(e2);
            }
        } else if (index == 2) {
            // For the percentage fields, unreadable or empty text also unticks the box, unlike the
            // two price fields.
            try {
                p = Float.valueOf(riseValueStr);
            } catch (Exception e) {
                dayRiseBox.setChecked(false);
                this.dayRiseValue.setTextColor(Color.RED);
                return;
            }

            try {
                // Any non-zero value passes and ticks the box. Zero is painted red but leaves the
                // box as it was, and submitWarning then refuses a ticked zero.
                if (riseValueStr.equals("") || p != 0.0f) {
                    dayRiseBox.setChecked(true);
                    this.dayRiseValue.setTextColor(Color.BLACK);
                } else {
                    this.dayRiseValue.setTextColor(Color.RED);
                }
            } catch (NumberFormatException e) {
                Functions.printException(e);
            }
        } else if (index == 3) {
            try {
                p = Float.valueOf(fallValueStr);
            } catch (Exception e) {
                dayFallBox.setChecked(false);
                this.dayFallValue.setTextColor(Color.RED);
                return;
            }

            try {
                if (fallValueStr.equals("") || p != 0.0f) {
                    dayFallBox.setChecked(true);
                    this.dayFallValue.setTextColor(Color.BLACK);
                } else {
                    this.dayFallValue.setTextColor(Color.RED);
                }
            } catch (NumberFormatException e) {
                Functions.printException(e);
            }
        } else if (index == 4) {
            try {
                p = Float.valueOf(riseFiveminStr);
            } catch (Exception e) {
                fiveMinRiseBox.setChecked(false);
                this.fiveMinRiseValue.setTextColor(Color.RED);
                return;
            }

            try {
                if (riseFiveminStr.equals("") || p != 0.0f) {
                    fiveMinRiseBox.setChecked(true);
                    this.fiveMinRiseValue.setTextColor(Color.BLACK);
                } else {
                    this.fiveMinRiseValue.setTextColor(Color.RED);
                }
            } catch (NumberFormatException e) {
                Functions.printException(e);
            }
        } else if (index == 5) {
            try {
                p = Float.valueOf(fallFivemindStr);
            } catch (Exception e) {
                fiveMinFallBox.setChecked(false);
                this.fiveMinFallValue.setTextColor(Color.RED);
                return;
            }

            try {
                if (fallFivemindStr.equals("") || p != 0.0f) {
                    fiveMinFallBox.setChecked(true);
                    this.fiveMinFallValue.setTextColor(Color.BLACK);
                } else {
                    this.fiveMinFallValue.setTextColor(Color.RED);
                }
            } catch (NumberFormatException e) {
                Functions.printException(e);
            }
        } else if (index == 6) {
            try {
                p = Float.valueOf(turnoverStr);
            } catch (Exception e) {
                turnoverBox.setChecked(false);
                this.turnoverValue.setTextColor(Color.RED);
                return;
            }

            try {
                if (turnoverStr.equals("") || p != 0.0f) {
                    turnoverBox.setChecked(true);
                    this.turnoverValue.setTextColor(Color.BLACK);
                } else {
                    this.turnoverValue.setTextColor(Color.RED);
                }
            } catch (NumberFormatException e) {
                Functions.printException(e);
            }
        }

    }

    /**
     * Each condition is read the same way: an invalid ticked value shows a toast and aborts the
     * whole save, otherwise the value goes into the bean. Anything unreadable, zero-price or
     * unticked becomes -1. Nothing is sent unless at least one condition is both ticked and valid.
     */
    private void submitWarning() {
        RequestPacket data;
        // Packet 340 carries the user, account and token fields plus the JSON body, and is nested
        // as a sub-packet inside packet 3001, whose first byte is 2.
        RequestPacket srcRequest = new RequestPacket(3001);
        srcRequest.writeByte(2);
        data = new RequestPacket(340);
        data.writeString(this.userName);
        data.writeString(this.accountKey);
        data.writeInt(AppConfig.getAppState().getTokenId());
        data.writeString(this.accountSub);
        JsonWarnVo.AddWarnVo jsonBean = new JsonWarnVo.AddWarnVo();
        this.warnFlags = new boolean[this.warnFlags.length];
        jsonBean.SC = this.stockCode;
        // The reminder mode comes from SettingsStore, which loadWarning and the rate screen keep
        // up to date, not from any field on this form.
        jsonBean.VA = SettingsStore.getInstance().getIntOrZero("keyboard_add_warn_type_name", "keyboard_add_warn_type_name");
        String sUpValue = this.upvalue.getText().toString().trim();
        try {
            float upValuet;
            // An empty ticked field stops the save here. An empty unticked field falls through,
            // and parseFloat("") throws into the catch, giving -1.
            if (TextUtils.isEmpty(sUpValue) && this.upTargetBox.isChecked()) {
                showShortToast("上涨目标设置无效");
                return;
            }
            upValuet = Float.parseFloat(sUpValue);
            // If latestPrice is still empty or "--", no quote has arrived and the comparison is
            // skipped, so the entered target is kept.
            if (!TextUtils.isEmpty(this.latestPrice) && !"--".equals(this.latestPrice)
                    && upValuet <= Float.parseFloat(this.latestPrice) && this.upTargetBox.isChecked()) {
                showShortToast("上涨目标价低于最新");
                return;
            }
            // A typed 0 is turned into parseFloat(""), which throws, so a zero target ends as -1,
            // the unset value.
            jsonBean.PG = Float.parseFloat(upValuet == 0.0f ? "" : sUpValue);
            // The flag is only set on the success path, so a condition that hit the catch never
            // counts toward haveWanr.
            this.warnFlags[0] = this.upTargetBox.isChecked();
        } catch (Exception e) {
            jsonBean.PG = -1.0f;
        }
        // Unticked always wins: even a valid typed price is sent as -1.
        if (!this.upTargetBox.isChecked()) {
            jsonBean.PG = -1.0f;
        }
        String sDownValue = this.downvalue.getText().toString().trim();
        try {
            float downValuet;
            if (TextUtils.isEmpty(sDownValue) && this.downTargetBox.isChecked()) {
                showShortToast("下跌目标设置无效");
                return;
            }
            downValuet = Float.parseFloat(sDownValue);
            // A ticked lower target at or above the current price aborts; with latestPrice
            // "10.00", entering 10 is refused while 9.99 is accepted.
            if (!TextUtils.isEmpty(this.latestPrice) && !"--".equals(this.latestPrice)
                    && downValuet >= Float.parseFloat(this.latestPrice) && this.downTargetBox.isChecked()) {
                showShortToast("下跌目标价高于最新");
                return;
            }
            jsonBean.PS = Float.parseFloat(downValuet == 0.0f ? "" : sDownValue);
            this.warnFlags[1] = this.downTargetBox.isChecked();
        } catch (Exception e) {
            jsonBean.PS = -1.0f;
        }
        if (!this.downTargetBox.isChecked()) {
            jsonBean.PS = -1.0f;
        }
        String sRiseValue = this.dayRiseValue.getText().toString().trim();
        try {
            // For percentages, empty or zero text with the box ticked aborts. Text such as "."
            // passes this check but then throws in parseFloat, so the condition is silently sent
            // as -1.
            if ((TextUtils.isEmpty(sRiseValue) || Float.parseFloat(sRiseValue) == 0.0f) && this.dayRiseBox.isChecked()) {
                showShortToast("涨幅设置无效");
                return;
            }
            // The entered number is sent as typed; zero has already been ruled out above for
            // ticked boxes.
            jsonBean.Inc = Float.parseFloat(sRiseValue);
            this.warnFlags[2] = this.dayRiseBox.isChecked();
        } catch (Exception e) {
            jsonBean.Inc = -1.0f;
        }
        if (!this.dayRiseBox.isChecked()) {
            jsonBean.Inc = -1.0f;
        }
        String sFallValue = this.dayFallValue.getText().toString().trim();
        try {
            if ((TextUtils.isEmpty(sFallValue) || Float.parseFloat(sFallValue) == 0.0f) && this.dayFallBox.isChecked()) {
                showShortToast("跌幅设置无效");
                return;
            }
            jsonBean.Dec = Float.parseFloat(sFallValue);
            this.warnFlags[3] = this.dayFallBox.isChecked();
        } catch (Exception e2) {
            jsonBean.Dec = -1.0f;
        }
        if (!this.dayFallBox.isChecked()) {
            jsonBean.Dec = -1.0f;
        }
        String sRiseValue5 = this.fiveMinRiseValue.getText().toString().trim();
        try {
            if ((TextUtils.isEmpty(sRiseValue5) || Float.parseFloat(sRiseValue5) == 0.0f) && this.fiveMinRiseBox.isChecked()) {
                showShortToast("5分钟涨幅设置无效");
                return;
            }
            jsonBean.HS = Float.parseFloat(sRiseValue5);
            this.warnFlags[4] = this.fiveMinRiseBox.isChecked();
        } catch (Exception e2) {
            jsonBean.HS = -1.0f;
        }
        if (!this.fiveMinRiseBox.isChecked()) {
            jsonBean.HS = -1.0f;
        }
        String sFallValue5 = this.fiveMinFallValue.getText().toString().trim();
        try {
            if ((TextUtils.isEmpty(sFallValue5) || Float.parseFloat(sFallValue5) == 0.0f) && this.fiveMinFallBox.isChecked()) {
                showShortToast("5分钟跌幅设置无效");
                return;
            }
            jsonBean.FS = Float.parseFloat(sFallValue5);
            this.warnFlags[5] = this.fiveMinFallBox.isChecked();
        } catch (Exception e2) {
            jsonBean.FS = -1.0f;
        }
        if (!this.fiveMinFallBox.isChecked()) {
            jsonBean.FS = -1.0f;
        }
        String sTurnoverValue = this.turnoverValue.getText().toString().trim();
        try {
            if ((TextUtils.isEmpty(sTurnoverValue) || Float.parseFloat(sTurnoverValue) == 0.0f) && this.turnoverBox.isChecked()) {
                showShortToast("换手率设置无效");
                return;
            }
            jsonBean.Exc = Float.parseFloat(sTurnoverValue);
            this.warnFlags[6] = this.turnoverBox.isChecked();
        } catch (Exception e2) {
            jsonBean.Exc = -1.0f;
        }
        if (!this.turnoverBox.isChecked()) {
            jsonBean.Exc = -1.0f;
        }
        // A save in which every condition ended as -1 is refused with a toast instead of sending
        // an empty alert.
        boolean haveWanr = false;
        for (int i = 0; i < this.warnFlags.length; i++) {
            if (warnFlags[i]) {
                haveWanr = true;
                break;
            }
        }
        if (!haveWanr) {
            showShortToast(R.string.no_warn_set);
            return;
        }
        // HTML escaping is turned off so characters such as < > = & stay literal in the JSON the
        // server receives.
        String jsonCont = new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(jsonBean, new com.google.gson.reflect.TypeToken<JsonWarnVo.AddWarnVo>() {
        }.getType());
        System.out.println("guquan----jsonParam = " + jsonCont);
        data.writeString(jsonCont);
        // The session token is attached at the sub-packet level, next to the token id written
        // inside packet 340.
        srcRequest.addSubPacket(data, 1, UserManager.getInstance().getSessionToken());
        final RequestTask request = new RequestTask(srcRequest);
        // Sent without setResponseListener, unlike requestWarningInfo, so no reply is handled by
        // this fragment.
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Sends two packets in one task: 2955 for the price fields and 2939 for the market type.
     * Replies come back through handleResponse to onPacketReceived.
     */
    private void requestWarningInfo() {
        RequestPacket data = new RequestPacket(2955);
        // This 106 is the mask value that onPacketReceived checks for in the 2955 reply.
        data.writeShort(106);
        data.writeShort(this.requestParam);
        data.writeStringArray(new String[]{this.stockCode});
        RequestPacket data2 = new RequestPacket(2939);
        data2.writeString(this.stockCode);
        RequestTask request = new RequestTask(new RequestPacket[]{data, data2});
        request.setResponseListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Parses each reply by its type; only marketType from 2939 and the price fields from 2955 are
     * kept in fields.
     */
    public void onPacketReceived(PacketResponse.ResponseData resp) {
        int type = resp.type;
        byte[] resbyte = resp.data;

        if (type == 2939) {
            try {
                if (resbyte != null) {
                    if (resbyte.length > 0) {
                        PacketReader add = new PacketReader(resbyte);
                        // The first two variable-length fields are passed over without being read.
                        add.skipField();
                        add.skipField();
                        // The 2939 layout as the search and entrust screens read it: byte type,
                        // byte decimals, short, then int prices (close before, up and down limit).
                        this.marketType = add.readByte();
                        int decimals = add.readByte();
                        add.readShort();
                        add.readInt();
                        int firstPrice = add.readInt();
                        int secondPrice = add.readInt();
                        ChartFormat.formatValue(firstPrice, decimals);
                        ChartFormat.formatValue(secondPrice, decimals);
                        add.close();
                    }
                }
            } catch (Exception e) {
                // Any read error in the 2939 branch only prints a line, so marketType keeps its
                // previous value.
                System.out.println("Read 2960 error!!!");
            }
        } else if (type == 2955 && resbyte != null && resbyte.length > 0) {
            PacketReader reader = new PacketReader(resbyte);
            int mask = reader.readShort();
            reader.readShort();
            // A reply with a different mask is ignored, leaving latestPrice and priceScale
            // unchanged.
            if (mask != 106) {
                reader.close();
                return;
            }
            reader.readShort();
            int total = reader.readShort();
            // Exactly one record is expected, because the request asked for a single code; any
            // other count is ignored.
            if (total != 1) {
                reader.close();
                return;
            }
            reader.skipField();
            reader.skipField();
            // Read before priceScale because it is also the decimal count used to format that
            // price.
            this.decimalValue = reader.readInt();
            reader.readInt();
            int last = reader.readShort();
            reader.readShort();
            this.priceScale = reader.readShort();
            reader.readShort();
            reader.readShort();
            reader.readShort();
            reader.readByte();
            reader.close();
            // Formats priceScale with decimalValue places, which gives the string that the
            // validation and submit comparisons parse back.
            this.latestPrice = ChartFormat.formatValue(this.priceScale, this.decimalValue);
            this.changeRate = ColorUtil.calcChangePercent(this.priceScale, last);
            this.changeValue = ColorUtil.formatChange(this.priceScale, last, this.decimalValue);
            this.changeRateText.setText(this.latestPrice);
            // The colour follows the sign of the change percent: a leading "-" selects one colour,
            // and every other result, including zero, selects the other.
            if (this.changeRate.startsWith("-")) {
                this.changePercentText.setText(this.changeRate + "%");
                this.changePercentText.setTextColor(-11753174);
                this.changeRateText.setTextColor(-11753174);
                this.changeRateText.setTextColor(-11753174);
            } else {
                this.changePercentText.setText(this.changeRate + "%");
                this.changePercentText.setTextColor(-1900544);
                this.changeRateText.setTextColor(-1900544);
                this.changeRateText.setTextColor(-1900544);
            }
            // Re-checks the two price fields, since targets typed before the quote arrived were
            // skipped by validateInput.
            validateInput(0);
            validateInput(1);
        }
    }

    /**
     * Responses of other types are ignored.
     */
    public void handleResponse(Request request, Response response) {
        if (response instanceof PacketResponse) {
            onPacketReceived(((PacketResponse) response).getResponseData());
        }

    }

    /**
     * Any touch forwarded here removes the price tip.
     */
    public void dismissOnTouch(MotionEvent ev) {
        dismissPopup();
    }

    /**
     * isOpen is a Boolean that is unboxed in the if, so null throws NullPointerException. Opening
     * forces focus onto inputView first so the keyboard attaches to that field.
     */
    public void toggleKeyboard(Boolean isOpen, View inputView) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isOpen) {
            inputView.requestFocus();
            imm.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
            return;
        }
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }

    // Limits the number of decimal places and re-validates the input on every change.
    class DecimalWatcher implements TextWatcher {
        private boolean reachedLimit = false;
        private boolean overLimit = false;
        /**
         * Recomputed on every text change; the initial 2 only matters before the first change.
         */
        private int maxDecimals = 2;
        private int mKind;
        private int mRecordType;

        /**
         * kind picks the decimal rule (1 depends on market and code, anything else means 2). type
         * is the field index passed on to validateInput and the popup message.
         */
        public DecimalWatcher(int kind, int type) {
            mKind = kind;
            mRecordType = type;
        }


        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Kind 1 allows 2 decimals for market type 1 codes starting with SH or SZ, and 3
            // otherwise. Every field here uses kind 0, which allows 2.
            if (mKind == 1) {
                if (marketType == 1 && (stockCode.startsWith("SH") || stockCode.startsWith("SZ"))) {
                    maxDecimals = 2;
                } else {
                    maxDecimals = 3;
                }
            } else {
                maxDecimals = 2;
            }


            if (maxDecimals == countDecimals(String.valueOf(s))) {
                reachedLimit = true;
            } else {
                reachedLimit = false;
            }


            // The flag is set here but applied in afterTextChanged, because the text cannot be
            // edited from onTextChanged.
            if (countDecimals(String.valueOf(s)) > maxDecimals) {
                overLimit = true;
            } else {
                overLimit = false;
            }
        }

        public void afterTextChanged(Editable s) {
            if (this.overLimit) {
                // Removes the final character, not the one just typed. Inserting 5 after the dot
                // in "1.23" gives "1.523", which is cut back to "1.52". This delete fires the
                // watcher again on the shorter text before this call continues.
                s.delete(s.length() - 1, s.length());
            }
            // Runs on every change, so colours and boxes follow the text as it is typed.
            validateInput(mRecordType);
            final Message msg = messageHandler.obtainMessage();
            msg.what = mRecordType;
            msg.obj = s.toString().trim();
            // The popup update is posted 100 ms later through messageHandler; every edit posts its
            // own message, and they are handled in order.
            messageHandler.sendMessageDelayed(msg, 100);
        }

        /**
         * Counts the characters after the first dot: "12.345" gives 3, "1.2.3" gives 1, and "12."
         * gives 0, because split drops trailing empty strings.
         */
        private int countDecimals(String text) {
            int result = 0;
            try {
                String[] ss = text.split("\\.");
                if (ss.length > 1) {
                    result = ss[1].length();
                }
            } catch (Exception e) {
                Functions.printException(e);
            }
            return result;
        }

    }

    /**
     * Returning false leaves header child clicks unconsumed by this fragment.
     */
    public boolean OnChildClick(View v) {
        return false;
    }
}
