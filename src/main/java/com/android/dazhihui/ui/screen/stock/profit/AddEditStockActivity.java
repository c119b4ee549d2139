/*
 * Lets the user add a stock holding to an entrust account or edit one, with its cost price and
 * share count. A missing stockName extra selects add mode. In add mode a SearchStockFragment and
 * SearchPopup drive a search field, and the fragment calls back with the chosen stock and with how
 * many results it has, which sizes the list frame. In edit mode the holding is loaded from
 * HoldingStore by entrust name and stock code and the fields are prefilled. Save and delete write
 * through HoldingStore and return RESULT_OK.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.content.Intent;
import android.content.res.Configuration;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapital;
import com.android.dazhihui.ui.widget.SearchPopup;
import com.android.dazhihui.ui.widget.WriteableImageView;
import com.android.dazhihui.util.Functions;

import java.lang.reflect.Method;

public class AddEditStockActivity extends BaseActivity implements View.OnClickListener, SearchStockFragment.StockSelectListener, SearchStockFragment.ResultCountListener {
    private EditText amountEdit;
    private Button deleteButton;
    private RelativeLayout headerLayout;
    private KeyboardView keyboardView;
    private WriteableImageView leftMenuView;
    private FrameLayout listFrame;
    /**
     * True when the launching Intent carries no stock name; it selects the search-driven add flow,
     * and searchPopup and searchFragment exist only then.
     */
    private boolean manualInput;
    /**
     * Last result count after clamping to 4, used to size the list frame and to decide whether to
     * show it when the search field is touched.
     */
    private int resultCount;
    private SearchPopup searchPopup;
    private SearchStockFragment searchFragment;
    private EditText searchEdit;
    private RelativeLayout searchInputLayout;
    private Button saveButton;
    private String entrustName;
    /**
     * The holding being edited or built; in add mode onStockSelected fills in its name, code and
     * market before save.
     */
    private OfflineCapital stockHolding;
    private LinearLayout moneyLayout;
    private TextView moneySymbolView;
    private String stockCode;
    private LinearLayout buttonLayout;
    private ImageView deleteIcon;
    private String stockCost;
    private LinearLayout stockInputLayout;
    private TextView stockNameInput;
    private RelativeLayout stockNameLayout;
    private TextView stockCodeView;
    private LinearLayout inputGroup;
    private String stockName;
    private TextView stockNameView;
    private String stockAmount;
    private LinearLayout amountLayout;
    private EditText costEdit;
    private TextView moneyUnitView;
    private TextView titleView;

    @Override
    protected void init(Bundle bundle) {
        readIntent();
        setContentView(R.layout.activity_add_stock);
        findViews();
        initView();
    }

    // Keeps the system keyboard hidden so the custom keyboard is used for the search field
    private void setupSearchInput() {
        // On API level 10 and below the field takes no input type at all, so no system keyboard
        // attaches to it.
        if (Build.VERSION.SDK_INT <= 10) {
            searchEdit.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The method is looked up by reflection; if lookup or call throws, the error is
            // printed and the field keeps its default keyboard behaviour.
            try {
                Method me = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
                me.setAccessible(true);
                me.invoke(searchEdit, new Object[]{false});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        if (manualInput) {
            setupSearchInput();
            searchFragment = new SearchStockFragment();
            searchPopup = new SearchPopup(this, this, searchEdit);
            // The fragment is put into the list frame before it gets its edit field, popup and
            // listeners below.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_stock_list, searchFragment, searchFragment.getClass().getSimpleName()).commit();
            searchFragment.setSearchEdit(searchEdit);
            searchFragment.setSearchPopup(searchPopup);
            titleView.setText("新建股票");
            searchEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The touch is consumed by returning true, so the field's own touch handling
                    // does not run. Focus is requested only after the 200 ms delay that follows
                    // hiding the soft input and showing the popup.
                    searchPopup.hideSoftInput();
                    searchEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchPopup.show();
                            // The list reappears only if the last search had results.
                            if (resultCount > 0) {
                                listFrame.setVisibility(View.VISIBLE);
                            }
                            searchEdit.requestFocus();
                        }
                    }, 200);
                    return true;
                }
            });
            searchFragment.setResultCountListener((SearchStockFragment.ResultCountListener) this);
            searchFragment.setStockSelectListener((SearchStockFragment.StockSelectListener) this);
            // Touching the quantity field closes the search popup, and returning false lets the
            // field take focus as usual.
            amountEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (searchPopup.isShowing()) {
                        searchPopup.hide();
                    }
                    return false;
                }
            });
        } else {
            titleView.setText("编辑股票");
            deleteButton.setVisibility(View.VISIBLE);
            // Edit mode fills the fields from the Intent extras and locks the search field, so the
            // stock of an existing holding cannot be changed here.
            searchEdit.setText(stockName);
            stockNameInput.setText(stockCode);
            amountEdit.setText(stockAmount);
            costEdit.setText(stockCost);
            searchEdit.setEnabled(false);
            deleteButton.setVisibility(View.VISIBLE);
        }
        leftMenuView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
    }

    private void findViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        leftMenuView = (WriteableImageView) findViewById(R.id.head_menu_left);
        titleView = (TextView) findViewById(R.id.activity_title);
        stockNameLayout = (RelativeLayout) findViewById(R.id.ll_stock_name);
        stockNameView = (TextView) findViewById(R.id.tv_stock_name);
        inputGroup = (LinearLayout) findViewById(R.id.input_viewgroup);
        searchEdit = (EditText) findViewById(R.id.edit);
        stockInputLayout = (LinearLayout) findViewById(R.id.ll_stock_input);
        stockNameInput = (TextView) findViewById(R.id.tv_stock_name_input);
        stockCodeView = (TextView) findViewById(R.id.tv_stock_code);
        deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        moneyLayout = (LinearLayout) findViewById(R.id.ll_money);
        moneySymbolView = (TextView) findViewById(R.id.tv_money_symbol);
        costEdit = (EditText) findViewById(R.id.et_money_amount);
        moneyUnitView = (TextView) findViewById(R.id.tv_money_unit);
        amountLayout = (LinearLayout) findViewById(R.id.ll_amount);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        saveButton = (Button) findViewById(R.id.btn_save);
        listFrame = (FrameLayout) findViewById(R.id.fl_stock_list);
        searchInputLayout = (RelativeLayout) findViewById(R.id.searchstock_input);
        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Needed because searchPopup is null in edit mode; any open popup and soft input are
        // closed on a configuration change.
        if (searchPopup != null) {
            searchPopup.hideSoftInput();
            searchPopup.hide();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            // Back first closes an open search popup and only finishes the screen when no popup is
            // showing. Other keys are not handled here and return false.
            case KeyEvent.KEYCODE_BACK:
                if (searchPopup == null || !searchPopup.isShowing()) {
                    finish();
                    break;
                } else {
                    searchPopup.hideSoftInput();
                    searchPopup.hide();
                    break;
                }
        }
        return false;
    }

    private void readIntent() {
        Intent intent = getIntent();
        stockAmount = intent.getStringExtra("stockAmount");
        stockCode = intent.getStringExtra("stockCode");
        stockCost = intent.getStringExtra("stockCost");
        stockName = intent.getStringExtra("stockName");
        entrustName = intent.getStringExtra("entrustName");
        manualInput = TextUtils.isEmpty(stockName);
        if (manualInput) {
            stockHolding = new OfflineCapital();
            stockHolding.setEntrustName(entrustName);
            return;
        }
        // Edit mode works on the stored holding, found by the pair of entrust name and stock code.
        stockHolding = HoldingStore.find(entrustName, stockCode);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.head_menu_left) {
            finish();
        } else if (id == R.id.btn_save) {
            saveStock();
        } else if (id == R.id.btn_delete) {
            deleteStock();
        } else if (id == R.id.iv_delete) {
            // Clears the chosen stock from view and returns to the search input, so another stock
            // can be searched for.
            stockInputLayout.setVisibility(View.GONE);
            searchEdit.setText("");
            searchInputLayout.setVisibility(View.VISIBLE);
        }
    }

    private void deleteStock() {
        HoldingStore.delete(stockHolding);
        setResult(RESULT_OK);
        finish();
    }

    private void saveStock() {
        if (manualInput) {
            // In add mode a stock must have been chosen through the search before save, or the
            // holding has no name and save stops here.
            stockName = stockHolding.getName();
            if (TextUtils.isEmpty(stockName)) {
                Toast.makeText(this, "请输入股票名称或代码", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        stockCost = costEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(stockCost)) {
            Toast.makeText(this, "请输入成本价", Toast.LENGTH_SHORT).show();
            return;
        }
        float cost = 0.0f;
        try {
            // Text that does not parse leaves cost at 0, so "abc" and "0.00" both get the same
            // message asking for a cost above 0.
            cost = Float.parseFloat(stockCost);
        } catch (NumberFormatException e) {
        }
        if (cost == 0.0f) {
            Toast.makeText(this, "成本价大于0", Toast.LENGTH_SHORT).show();
            return;
        }
        stockAmount = amountEdit.getEditableText().toString().trim();
        if (TextUtils.isEmpty(stockAmount)) {
            Toast.makeText(this, "请输入股票数量", Toast.LENGTH_SHORT).show();
            return;
        }
        // Text that is not a whole number within int range is not saved; the user is asked for the
        // quantity again.
        int amount = 0;
        try {
            // For example "100" passes, while "1.5" and "" fail here.
            amount = Integer.parseInt(stockAmount);
        } catch (NumberFormatException e2) {
            Toast.makeText(this, "请输入股票数量", Toast.LENGTH_SHORT).show();
            return;
        }
        // The cost is stored as the trimmed text and the quantity as the parsed int.
        stockHolding.setCost(stockCost);
        stockHolding.setAmount(amount);
        // Add mode inserts a new holding; edit mode updates the one found in readIntent.
        if (manualInput) {
            HoldingStore.add(stockHolding);
        } else {
            HoldingStore.update(stockHolding);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onStockSelected(String name, String code, int market) {
        // Called by the search fragment, which exists only in add mode, so searchPopup is not null
        // here.
        stockHolding.setStockName(name);
        stockHolding.setStockCode(code);
        stockHolding.setMarket(market);
        // Swaps the search input for the selected-stock display, which the delete icon in onClick
        // reverses.
        searchInputLayout.setVisibility(View.GONE);
        stockInputLayout.setVisibility(View.VISIBLE);
        stockNameInput.setText(name);
        stockCodeView.setText(code);
        searchPopup.hide();
        listFrame.setVisibility(View.GONE);
    }

    @Override
    public void onResultCountChanged(int count) {
        int count2;
        // At most 4 rows are shown; the frame grows with results up to that cap.
        if (count > 4) {
            count2 = 4;
        } else {
            count2 = count;
        }
        // Layout is touched only when the clamped count changes, so repeated counts above 4 cause
        // no relayout.
        if (resultCount != count2) {
            if (count2 > 0) {
                if (listFrame.getVisibility() != View.VISIBLE) {
                    listFrame.setVisibility(View.VISIBLE);
                }
            } else if (count2 == 0) {
                listFrame.setVisibility(View.GONE);
            }
            resultCount = count2;
            ViewGroup.LayoutParams params = listFrame.getLayoutParams();
            // Height is count × 35 dp plus 30 dp plus 2 dp, converted to pixels, plus count − 1
            // extra pixels. For 7 results the count becomes 4, giving dip2px(172) + 3; for 0
            // results the frame is hidden.
            params.height = resultCount * 35;
            params.height += 30;
            params.height = Functions.dip2px(this, params.height + 2) + (count2 - 1);
            listFrame.setLayoutParams(params);
        }
    }

    @Override
    protected void changeLookFace(ThemeMode themeMode) {
        super.changeLookFace(themeMode);
        // Only the header colour follows the theme; a null theme, or one other than WHITE or
        // BLACK, changes nothing here.
        if (themeMode != null) {
            switch (themeMode) {
                case WHITE:
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                    return;
                case BLACK:
                    headerLayout.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
                    return;
                default:
                    return;
            }
        }
    }
}
