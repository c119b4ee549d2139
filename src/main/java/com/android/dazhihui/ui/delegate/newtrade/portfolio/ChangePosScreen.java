/*
 * Runs a screen for editing the position weights of a portfolio, held in setting slots "1", "2"
 * and "3" that are stored through PositionDataSource. loadSetting copies the chosen slot's
 * positions into the positions list, and PosAdapter displays that same list. Tapping a row opens a
 * number picker; its value goes to updatePosition, which recomputes shares and cost, and
 * refreshTotalPercent keeps the unallocated share for the progress bar and the picker's upper
 * bound. Before it switches slots, adds a slot or leaves, confirmAndNavigate asks hasChanges
 * whether the working list differs from the stored one and offers saveConfig. Leaving returns
 * result code 2 with the current slot under "seting_key".
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.PositionDataSource;
import com.android.dazhihui.ui.delegate.TradeManager;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PositionItem;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.widget.BaseDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.TxtProgressBar;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Acts as the click target for the slot tabs, the add-stock row and the add-slot button, and as
 * the header's listener, so the header actions and the back key all pass through
 * confirmAndNavigate or saveConfig.
 */
public class ChangePosScreen extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DzhHeader header;
    private LinearLayout addStockLayout;
    private NoScrollListView posListView;
    private TextView tvSet1;
    private TextView tvSet2;
    private TextView tvSet3;
    private Button addSetButton;
    private PosAdapter adapter;
    private TextView tipCountText;
    private EditText tipEdit;
    private TxtProgressBar progressBar;
    /**
     * Working copy of the selected slot's positions; edits go here and reach storage only through
     * saveConfig. The adapter holds this same list object, so adding to it or removing from it
     * shows on screen after notifyDataSetChanged.
     */
    private ArrayList<PositionItem> positions;
    private NumberFormat percentFormat;
    /**
     * Selected slot as a string, compared against "1", "2" and "3" throughout; it defaults to "1"
     * and may be replaced from the launching intent.
     */
    private String currentSetting = "1";
    private String portfolioId;
    /**
     * Unallocated share kept as a decimal string, written only by refreshTotalPercent and read as
     * the spare room when the picker's maximum is set.
     */
    private String totalPercent;
    /**
     * Portfolio capital from the launching intent; updatePosition uses it as the total value when
     * a position has no nonzero percent, shares and price to derive a total from.
     */
    private String capital;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.change_pos_screen);
        bindViews();
        bindListeners();
        setupData();
    }

    private void bindViews() {
        this.header = (DzhHeader) findViewById(R.id.main_header);
        this.posListView = (NoScrollListView) findViewById(R.id.posListView);
        this.addStockLayout = (LinearLayout) findViewById(R.id.add_stock);
        this.tvSet1 = (TextView) findViewById(R.id.tv_set1);
        this.tvSet2 = (TextView) findViewById(R.id.tv_set2);
        this.tvSet3 = (TextView) findViewById(R.id.tv_set3);
        this.addSetButton = (Button) findViewById(R.id.btn_add_set);
        this.tipCountText = (TextView) findViewById(R.id.tv_syzs);
        this.tipEdit = (EditText) findViewById(R.id.et_tip);
        this.progressBar = (TxtProgressBar) findViewById(R.id.txtProgress);
    }

    private void bindListeners() {
        this.addStockLayout.setOnClickListener(this);
        this.tvSet1.setOnClickListener(this);
        this.tvSet2.setOnClickListener(this);
        this.tvSet3.setOnClickListener(this);
        this.addSetButton.setOnClickListener(this);
        this.tipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // remaining characters out of 200
                tipCountText.setText("" + (200 - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    private void setupData() {
        this.header.setup(this, this);
        // When extras are present, both keys are read from them; otherwise capital stays null and
        // the slot keeps its default of "1".
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            this.capital = extra.getString("captial_key");
            this.currentSetting = extra.getString("seting_key");
        }
        // Example: this format shows 0.1234 as 12.34% in a US-style locale.
        this.percentFormat = NumberFormat.getPercentInstance();
        this.percentFormat.setMaximumFractionDigits(2);
        TradeManager.getInstance().refresh();
        this.adapter = new PosAdapter(this);
        this.posListView.setAdapter(this.adapter);
        // Builds the first view of the list, so the adapter must exist before this call.
        loadSetting(false, this.currentSetting);
    }

    /**
     * Selects which slot tabs are visible, chooses the slot to show and reloads positions from
     * storage. Any unsaved edits in the working list are dropped. With addNew true the caller
     * passes setting as null, so the slot picked here is then the only source of the new setting.
     */
    private void loadSetting(boolean addNew, String setting) {
        // Works on copies of the change-record lists, so this method cannot alter what the data
        // source holds.
        ArrayList set2Records = (ArrayList) PositionDataSource.getInstance().getChangeRecords(this.portfolioId, "2").clone();
        ArrayList set3Records = (ArrayList) PositionDataSource.getInstance().getChangeRecords(this.portfolioId, "3").clone();
        // Tab visibility follows which settings have change records. Once slot 3 has records, the
        // add button is hidden because no slot is left.
        if (set3Records.size() > 0) {
            this.tvSet2.setVisibility(View.VISIBLE);
            this.tvSet3.setVisibility(View.VISIBLE);
            this.addSetButton.setVisibility(View.INVISIBLE);
        } else if (set2Records.size() > 0) {
            this.tvSet2.setVisibility(View.VISIBLE);
            this.tvSet3.setVisibility(View.INVISIBLE);
            this.addSetButton.setVisibility(View.VISIBLE);
        }
        // Example: slot 2 has 3 records and slot 3 has none. Slot 2 is then visible and the first
        // test fails, so the second test picks "3", shows its tab and hides the add button,
        // because no slot is left.
        if (addNew && set2Records.size() == 0 && this.tvSet2.getVisibility() == View.INVISIBLE) {
            setting = "2";
            this.tvSet2.setVisibility(View.VISIBLE);
        } else if (addNew && set3Records.size() == 0) {
            setting = "3";
            this.tvSet3.setVisibility(View.VISIBLE);
            this.addSetButton.setVisibility(View.INVISIBLE);
        }
        // The selected tab gets the underline drawable and the other two get the plain background
        // color.
        this.currentSetting = setting;
        if (this.currentSetting.equals("1")) {
            // Working on a copy lets hasChanges and saveConfig compare the edited list against a
            // fresh read from storage.
            this.positions = (ArrayList) PositionDataSource.getInstance().getPositions(this.portfolioId, "1").clone();
            this.tvSet1.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
            this.tvSet2.setBackgroundResource(R.color.change_pos_button_bg);
            this.tvSet3.setBackgroundResource(R.color.change_pos_button_bg);
        } else if (this.currentSetting.equals("2")) {
            this.positions = (ArrayList) PositionDataSource.getInstance().getPositions(this.portfolioId, "2").clone();
            this.tvSet1.setBackgroundResource(R.color.change_pos_button_bg);
            this.tvSet2.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
            this.tvSet3.setBackgroundResource(R.color.change_pos_button_bg);
        } else if (this.currentSetting.equals("3")) {
            this.positions = (ArrayList) PositionDataSource.getInstance().getPositions(this.portfolioId, "3").clone();
            this.tvSet1.setBackgroundResource(R.color.change_pos_button_bg);
            this.tvSet2.setBackgroundResource(R.color.change_pos_button_bg);
            this.tvSet3.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
        }
        this.adapter.setItems(this.positions);
        this.adapter.notifyDataSetChanged();
        // The unallocated share has to be recomputed for the newly loaded slot, or the picker
        // bounds and the progress bar would keep the values of the previous slot.
        refreshTotalPercent();
    }

    // Stores the unallocated share (1 minus all position percentages) and shows it in the progress bar.
    private void refreshTotalPercent() {
        // Starts from the whole ("1") and subtracts each position's percent in turn through
        // Functions.subtract. With an empty list the result stays "1".
        String remaining = "1";
        Iterator it = this.positions.iterator();
        while (true) {
            String current = remaining;
            if (!it.hasNext()) {
                this.totalPercent = current;
                // The progress bar takes a float, so the decimal string is converted only here;
                // totalPercent itself stays a string.
                this.progressBar.setPercent(new BigDecimal(this.totalPercent).floatValue());
                return;
            }
            remaining = Functions.subtract(current, ((PositionItem) it.next()).getPercent()).toString();
        }
    }

    // target: null adds a new setting, "0" leaves the screen, otherwise the setting to switch to.
    private void confirmAndNavigate(String target) {
        // Builds the slot's display name for the prompt text; a slot outside 1 to 3 leaves it
        // empty.
        String settingName = "";
        if (this.currentSetting.equals("1")) {
            settingName = "配置一";
        } else if (this.currentSetting.equals("2")) {
            settingName = "配置二";
        } else if (this.currentSetting.equals("3")) {
            settingName = "配置三";
        }
        // The dialog is shown only when the working list differs from storage; otherwise the
        // navigation below runs right away.
        if (hasChanges()) {
            BaseDialog baseDialog = new BaseDialog();
            baseDialog.setTitle("提示");
            baseDialog.setContentText(settingName + "发生了变动，是否保存配置？");
            // The target is copied into final locals so the anonymous listeners can capture it.
            final String saveTarget = target;
            baseDialog.setRightButton("保存", new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    // Saves before navigating, because navigating reloads or leaves the screen and
                    // would drop the unsaved edits.
                    ChangePosScreen.this.saveConfig();
                    if (saveTarget == null) {
                        ChangePosScreen.this.loadSetting(true, null);
                    } else if (saveTarget.equals("0")) {
                        Intent intent = new Intent();
                        Bundle extras = new Bundle();
                        extras.putString("seting_key", ChangePosScreen.this.currentSetting);
                        intent.putExtras(extras);
                        // Result code 2 carries the slot being left, so the caller can show the
                        // same slot.
                        ChangePosScreen.this.setResult(2, intent);
                        ChangePosScreen.this.finish();
                    } else {
                        ChangePosScreen.this.loadSetting(false, saveTarget);
                    }
                }
            });
            final String discardTarget = target;
            // Runs the same three-way navigation as the save button but skips saveConfig, so the
            // edits are simply lost on reload or exit.
            baseDialog.setLeftButton("放弃", new BaseDialog.DialogListener() {
                @Override
                public void onListener() {
                    if (discardTarget == null) {
                        ChangePosScreen.this.loadSetting(true, null);
                    } else if (discardTarget.equals("0")) {
                        Intent intent = new Intent();
                        Bundle extras = new Bundle();
                        extras.putString("seting_key", ChangePosScreen.this.currentSetting);
                        intent.putExtras(extras);
                        ChangePosScreen.this.setResult(2, intent);
                        ChangePosScreen.this.finish();
                    } else {
                        ChangePosScreen.this.loadSetting(false, discardTarget);
                    }
                }
            });
            // The dialog cannot be cancelled, so the user must choose one of the two buttons and
            // navigation always follows.
            baseDialog.setCancelable(false);
            baseDialog.showInActivity(this);
        } else if (target == null) {
            loadSetting(true, null);
        } else if (target.equals("0")) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("seting_key", this.currentSetting);
            intent.putExtras(bundle);
            setResult(2, intent);
            finish();
        } else {
            loadSetting(false, target);
        }
    }

    /**
     * Compares the working list with the stored copy of the current slot, matching entries by
     * code. There are two passes: the first finds a stored entry that has been removed or whose
     * percent differs, and the second finds a new entry with a percent above zero.
     */
    private boolean hasChanges() {
        ArrayList savedList;
        if (this.currentSetting.equals("1")) {
            savedList = (ArrayList) PositionDataSource.getInstance().getPositions(this.portfolioId, "1").clone();
        } else if (this.currentSetting.equals("2")) {
            savedList = (ArrayList) PositionDataSource.getInstance().getPositions(this.portfolioId, "2").clone();
        } else {
            savedList = this.currentSetting.equals("3") ? (ArrayList) PositionDataSource.getInstance().getPositions(this.portfolioId, "3").clone() : new ArrayList();
        }
        boolean changed = false;
        // Breaks at the first stored entry that is missing from the working list or has a
        // different percent; one difference is enough to report a change.
        for (int i = 0; i < savedList.size(); i++) {
            boolean found = false;
            for (int k = 0; k < this.positions.size(); k++) {
                if (((PositionItem) savedList.get(i)).getCode().equals(this.positions.get(k).getCode())) {
                    found = true;
                    // Percents are compared through Functions.subtract, testing that the
                    // difference is nonzero, rather than with string equals.
                    if (Functions.subtract(((PositionItem) savedList.get(i)).getPercent(), this.positions.get(k).getPercent()).floatValue() != 0.0f) {
                        changed = true;
                    }
                    break;
                }
            }
            if (!found || changed) {
                changed = true;
                break;
            }
        }
        // The second pass runs only when the first found nothing, so every stored code is known to
        // be present with an unchanged percent.
        if (!changed) {
            for (int i = 0; i < this.positions.size(); i++) {
                boolean found = false;
                for (int k = 0; k < savedList.size(); k++) {
                    if (this.positions.get(i).getCode().equals(((PositionItem) savedList.get(k)).getCode())) {
                        found = true;
                        break;
                    }
                }
                // A newly added stock still at percent zero does not count as a change. Example: a
                // stock added from search and never set is ignored, but the same stock set through
                // the picker makes this return true.
                if (!found && new BigDecimal(this.positions.get(i).getPercent()).floatValue() > 0.0f) {
                    return true;
                }
            }
        }
        return changed;
    }

    /**
     * Writes the difference between the working list and the stored copy of the current slot.
     * Changed entries are saved with a change record from the old to the new percent. Entries that
     * were removed or set to zero are deleted with a record to "0", and new entries with a percent
     * above zero are saved with a record from "0". Unchanged entries are not touched.
     */
    private void saveConfig() {
        ArrayList savedList;
        if (this.currentSetting.equals("1")) {
            savedList = (ArrayList) PositionDataSource.getInstance().getPositions(this.portfolioId, "1").clone();
        } else if (this.currentSetting.equals("2")) {
            savedList = (ArrayList) PositionDataSource.getInstance().getPositions(this.portfolioId, "2").clone();
        } else {
            savedList = this.currentSetting.equals("3") ? (ArrayList) PositionDataSource.getInstance().getPositions(this.portfolioId, "3").clone() : new ArrayList();
        }
        // One timestamp is taken for the whole save, so every change record and the tip from this
        // save carry the same time.
        String time = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(new Date(System.currentTimeMillis()));
        boolean changed = false;
        for (int i = 0; i < savedList.size(); i++) {
            boolean kept = false;
            for (int k = 0; k < this.positions.size(); k++) {
                if (((PositionItem) savedList.get(i)).getCode().equals(this.positions.get(k).getCode())) {
                    if (Functions.subtract(((PositionItem) savedList.get(i)).getPercent(), this.positions.get(k).getPercent()).floatValue() != 0.0f) {
                        // A percent changed to zero is not saved here; kept stays false, so the
                        // delete step below removes the entry and records old to "0", which gives
                        // one record for this entry.
                        if (new BigDecimal(this.positions.get(k).getPercent()).floatValue() != 0.0f) {
                            PositionDataSource.getInstance().savePosition(this.portfolioId, this.currentSetting, this.positions.get(k).getCode(), this.positions.get(k).getName(), this.positions.get(k).getShares(), this.positions.get(k).getCostPrice(), this.positions.get(k).getPercent(), this.positions.get(k).getPrice());
                            PositionDataSource.getInstance().addChangeRecord(this.portfolioId, this.currentSetting, this.positions.get(k).getCode(), this.positions.get(k).getName(), ((PositionItem) savedList.get(i)).getPercent(), this.positions.get(k).getPercent(), this.positions.get(k).getPrice(), time);
                            kept = true;
                        }
                        changed = true;
                    } else {
                        // An entry whose percent did not change counts as kept, so it is neither
                        // rewritten nor deleted.
                        kept = true;
                    }
                    break;
                }
            }
            // removed or reduced to zero
            if (!kept) {
                PositionDataSource.getInstance().deletePosition(this.portfolioId, this.currentSetting, ((PositionItem) savedList.get(i)).getCode());
                PositionDataSource.getInstance().addChangeRecord(this.portfolioId, this.currentSetting, ((PositionItem) savedList.get(i)).getCode(), ((PositionItem) savedList.get(i)).getName(), ((PositionItem) savedList.get(i)).getPercent(), "0", ((PositionItem) savedList.get(i)).getPrice(), time);
                changed = true;
            }
        }
        // This pass adds codes that exist only in the working list. Entries still at zero are
        // skipped, matching the rule in hasChanges.
        for (int i = 0; i < this.positions.size(); i++) {
            boolean found = false;
            for (int k = 0; k < savedList.size(); k++) {
                if (this.positions.get(i).getCode().equals(((PositionItem) savedList.get(k)).getCode())) {
                    found = true;
                    break;
                }
            }
            if (!found && new BigDecimal(this.positions.get(i).getPercent()).floatValue() > 0.0f) {
                PositionDataSource.getInstance().savePosition(this.portfolioId, this.currentSetting, this.positions.get(i).getCode(), this.positions.get(i).getName(), this.positions.get(i).getShares(), this.positions.get(i).getCostPrice(), this.positions.get(i).getPercent(), this.positions.get(i).getPrice());
                PositionDataSource.getInstance().addChangeRecord(this.portfolioId, this.currentSetting, this.positions.get(i).getCode(), this.positions.get(i).getName(), "0", this.positions.get(i).getPercent(), this.positions.get(i).getPrice(), time);
                changed = true;
            }
        }
        // The tip is stored only when this save wrote something and the text is not blank after
        // trimming, though the untrimmed text is what gets saved.
        if (changed && this.tipEdit.getText().toString().trim().length() > 0) {
            PositionDataSource.getInstance().saveTip(this.portfolioId, this.tipEdit.getText().toString(), this.currentSetting, time);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 is the only result handled; the extras keys NAME, CODE and ZXJ are read as
        // the search screen's reply.
        if (resultCode == 1) {
            Bundle bundle = data.getExtras();
            String name = bundle.getString("NAME");
            String code = bundle.getString("CODE");
            String price = bundle.getString("ZXJ");
            // The new item is built with the returned price in two argument positions and "0" in
            // two others.
            addStock(new PositionItem(name, code, price, "0", "0", price));
        }
    }

    /**
     * Ignores a code that is already listed, so a stock appears at most once per slot. A new one
     * is inserted at the top, and because the adapter shares this list, notifying it is enough to
     * show the row.
     */
    private void addStock(PositionItem data) {
        for (PositionItem next : this.positions) {
            if (data.getCode().equals(next.getCode())) {
                return;
            }
        }
        this.positions.add(0, data);
        this.adapter.notifyDataSetChanged();
    }

    // Sets a new target percentage and recomputes share count and average cost price.
    private void updatePosition(int percentValue, int index) {
        String oldPercent = this.positions.get(index).getPercent();
        // The picker gives whole percentage points; dividing by 100 at scale 4 turns them into the
        // same fractional form the items store.
        String newPercent = Functions.divide("" + percentValue, "100", 4).toString();
        if (Functions.subtract(oldPercent, newPercent).floatValue() == 0.0f) {
            return;
        }
        String total = this.capital;
        if (new BigDecimal(this.positions.get(index).getPercent()).floatValue() != 0.0f && new BigDecimal(this.positions.get(index).getShares()).floatValue() != 0.0f && new BigDecimal(this.positions.get(index).getPrice()).floatValue() != 0.0f) {
            total = Functions.divide(Functions.multiply(this.positions.get(index).getShares(), this.positions.get(index).getPrice()).toString(), this.positions.get(index).getPercent(), 0).toString();
        }
        // With no derivable total and no capital from the intent there is nothing to scale by, so
        // the edit is dropped.
        if (total == null) {
            return;
        }
        String deltaShares = Functions.divide(Functions.multiply(total, Functions.subtract(newPercent, oldPercent).toString()).toString(), this.positions.get(index).getPrice(), 3).toString();
        String newShares = Functions.add(deltaShares, this.positions.get(index).getShares()).toString();
        String averageCost = Functions.divide(Functions.add(Functions.multiply(this.positions.get(index).getCostPrice(), this.positions.get(index).getShares()).toString(), Functions.multiply(this.positions.get(index).getPrice(), deltaShares).toString()).toString(), newShares, 3).toString();
        // The current percent is read before setPercent below overwrites it. A position that held
        // nothing takes the current price as its cost, since there is no earlier cost to average
        // with.
        String newCost = new BigDecimal(this.positions.get(index).getPercent()).floatValue() == 0.0f ? this.positions.get(index).getPrice() : averageCost;
        this.positions.get(index).setCostPrice(newCost);
        this.positions.get(index).setPercent(newPercent);
        this.positions.get(index).setShares(newShares);
        this.adapter.setItems(this.positions);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_stock) {
            // A slot holds at most 10 stocks; at 10 the search screen is not opened.
            if (this.positions != null && this.positions.size() >= 10) {
                showShortToast("组合当前最多添加 10 只股票");
            } else {
                startActivityForResult(new Intent(this, PorSearchStockScreen.class), 0);
            }
        } else if (id == R.id.tv_set1) {
            // Tapping the slot already shown does nothing, so no save prompt appears.
            if (!this.currentSetting.equals("1")) {
                confirmAndNavigate("1");
            }
        } else if (id == R.id.tv_set2) {
            if (!this.currentSetting.equals("2")) {
                confirmAndNavigate("2");
            }
        } else if (id == R.id.tv_set3) {
            if (!this.currentSetting.equals("3")) {
                confirmAndNavigate("3");
            }
        } else if (id == R.id.btn_add_set) {
            // Passing null asks confirmAndNavigate to open a new slot after any save prompt.
            confirmAndNavigate(null);
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // The header tags its buttons: 0 is handled as back and goes through the save prompt, and
        // 3 is handled as the right-hand action, which saves without asking and then returns the
        // slot with result code 2.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                confirmAndNavigate("0");
                break;
            case 3:
                saveConfig();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("seting_key", this.currentSetting);
                intent.putExtras(bundle);
                setResult(2, intent);
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key goes through the same save prompt as the header's back action.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmAndNavigate("0");
        }
        return false;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        // Style 16424 is handed to DzhHeader unchanged; the title and right-hand text are plain
        // strings, and this activity is set as the listener for clicks.
        titleConfig.style = 16424;
        titleConfig.rightText = "完成";
        titleConfig.title = "调仓";
        titleConfig.listener = this;
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
    }

    @Override
    protected void changeLookFace(ThemeMode colorType) {
        super.changeLookFace(colorType);
        if (colorType != null) {
            switch (colorType) {
                case WHITE:
                    if (this.header != null) {
                        this.header.changeLookFace();
                        return;
                    }
                    return;
                case BLACK:
                    if (this.header != null) {
                        this.header.changeLookFace();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Maps the sign of value to a color: above zero gives the red resource, zero gives the gray
     * one, and below zero gives the blue one.
     */
    private int colorFor(String value) {
        float diff = Functions.subtract(value, "0").floatValue();
        if (diff > 0.0f) {
            return getResources().getColor(R.color.single_stock_diagosis_red);
        }
        if (diff == 0.0f) {
            return getResources().getColor(R.color.captial_stock_gray);
        }
        return getResources().getColor(R.color.single_stock_diagosis_blue);
    }

    /**
     * Displays the list it is given without copying it, so the activity's positions list and this
     * adapter always see the same entries.
     */
    class PosAdapter extends BaseAdapter {
        private ArrayList<PositionItem> items = new ArrayList<>();
        private LayoutInflater inflater;
        private NumberFormat percentFormat;

        /**
         * Holds its own percent format with the same two-digit limit as the activity's format.
         */
        public PosAdapter(Context c) {
            this.inflater = LayoutInflater.from(c);
            this.percentFormat = NumberFormat.getPercentInstance();
            this.percentFormat.setMaximumFractionDigits(2);
        }

        public void setItems(ArrayList<PositionItem> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PosItemViewHolder localItemHolder;
            PosItemClickListener localItemClickListner;
            if (convertView == null) {
                localItemHolder = new PosItemViewHolder();
                convertView = inflater.inflate(R.layout.change_pos_item, null);
                localItemHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
                localItemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                localItemHolder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
                localItemHolder.priceText = (TextView) convertView.findViewById(R.id.tv_zxj);
                localItemHolder.changeText = (TextView) convertView.findViewById(R.id.tv_zd);
                localItemHolder.posText = (TextView) convertView.findViewById(R.id.tv_pos);
                localItemHolder.delImage = (ImageView) convertView.findViewById(R.id.img_del);
                localItemClickListner = new PosItemClickListener();

                localItemHolder.itemLayout.setOnClickListener(localItemClickListner);
                localItemHolder.delImage.setOnClickListener(localItemClickListner);

                convertView.setTag(localItemHolder);
                // A second, keyed tag lets the listener be found again next to the holder kept in
                // the plain tag.
                convertView.setTag(localItemHolder.itemLayout.getId(), localItemClickListner);
            } else {
                localItemHolder = (PosItemViewHolder) convertView.getTag();
                localItemClickListner = (PosItemClickListener) convertView.getTag(localItemHolder.itemLayout.getId());
            }

            // Recycled rows are rebound to other positions, so the listener must be given the
            // current index here or a tap would edit the wrong stock.
            localItemClickListner.setPosition(position);
            localItemHolder.nameText.setText(Functions.formatText(items.get(position).getName()));
            localItemHolder.codeText.setText(Functions.formatText(items.get(position).getCode()));
            localItemHolder.priceText.setText(Functions.formatText(items.get(position).getPrice()));
            // Computes the change from cost to price as price minus cost, divided by cost at scale
            // 4; the text and color are set only when the formatted result is non-empty.
            String temp = Functions.divide(Functions.subtract(items.get(position).getPrice(), items.get(position).getCostPrice()).toString(), items.get(position).getCostPrice(), 4).toString();
            if (!Functions.formatText(temp).equals("")) {
                localItemHolder.changeText.setText(percentFormat.format(new BigDecimal(Functions.formatText(temp).toString())));
                localItemHolder.changeText.setTextColor(colorFor(temp));
            }
            localItemHolder.posText.setText(percentFormat.format(new BigDecimal(Functions.formatText(items.get(position).getPercent()).toString())));
            // The percent text is colored only when the item has a non-empty profit value.
            if (!(items.get(position).getProfit() == null || items.get(position).getProfit().equals(""))) {
                localItemHolder.posText.setTextColor(colorFor(items.get(position).getProfit()));
            }
            return convertView;
        }

        class PosItemViewHolder {
            LinearLayout itemLayout;
            TextView nameText;
            TextView codeText;
            TextView priceText;
            TextView changeText;
            TextView posText;
            ImageView delImage;

            PosItemViewHolder() {
            }
        }

    }

    /**
     * Handles taps on one row: tapping the row edits its percent through a number picker, and
     * tapping the delete icon removes the stock after a confirmation dialog.
     */
    class PosItemClickListener implements View.OnClickListener {
        /**
         * The row index, rewritten on each bind; the dialog buttons read it when they are clicked,
         * not when they are created.
         */
        private int position;
        private Dialog dialog;
        NumberPicker picker;
        private Button sureButton;
        private Button cancelButton;

        PosItemClickListener() {
        }

        public void setPosition(int index) {
            this.position = index;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ll_item) {
                // The picker dialog is built once for each listener and reused; only its bounds
                // and value are set again on each tap.
                if (dialog == null || picker == null) {
                    this.dialog = new Dialog(ChangePosScreen.this, R.style.Theme_dialog_Transparent);
                    // It must be requested before setContentView.
                    this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View customView = LinearLayout.inflate(ChangePosScreen.this, R.layout.number_picker_layout, null);
                    this.dialog.setContentView(customView);
                    this.picker = (NumberPicker) customView.findViewById(R.id.numberpick);
                    this.sureButton = (Button) customView.findViewById(R.id.btn_sure);
                    this.cancelButton = (Button) customView.findViewById(R.id.btn_cancel);
                    // It keeps the picker's inner text field from taking focus, so values are
                    // chosen by scrolling rather than typing.
                    this.picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    this.sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Applies the picked value, then recomputes the unallocated share so
                            // the progress bar and the next picker maximum reflect it.
                            ChangePosScreen.this.updatePosition(PosItemClickListener.this.picker.getValue(), PosItemClickListener.this.position);
                            ChangePosScreen.this.refreshTotalPercent();
                            PosItemClickListener.this.dialog.dismiss();
                        }
                    });
                    this.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PosItemClickListener.this.dialog.dismiss();
                        }
                    });
                }

                // upper bound: unallocated share plus this position's current share
                String tempPercent = Functions.add(ChangePosScreen.this.totalPercent, ChangePosScreen.this.positions.get(this.position).getPercent()).toString();

                // The minimum of 1 means a stock cannot be set to zero through the picker. The
                // maximum is the spare share plus this stock's share scaled to points, and the int
                // cast truncates, so a product of 50.9 gives a maximum of 50.
                this.picker.setMinValue(1);
                this.picker.setMaxValue((int) Functions.multiply(tempPercent, "100").floatValue());
                this.picker.setValue((int) Functions.multiply(ChangePosScreen.this.positions.get(this.position).getPercent(), "100").floatValue());
                this.dialog.show();
            } else if (id == R.id.img_del) {
                BaseDialog localBaseDialog = new BaseDialog();
                localBaseDialog.setContentText("确认从配置中移除股票？");
                localBaseDialog.setRightButton("确认", new BaseDialog.DialogListener() {
                    @Override
                    public void onListener() {
                        // Removes only from the working list; storage changes only if saveConfig
                        // runs later, where the missing code is deleted with a record to "0".
                        ChangePosScreen.this.positions.remove(PosItemClickListener.this.position);
                        ChangePosScreen.this.refreshTotalPercent();
                        ChangePosScreen.this.adapter.notifyDataSetChanged();
                    }
                });
                localBaseDialog.setLeftButton("取消", null);
                localBaseDialog.showInActivity(ChangePosScreen.this);
            }
        }
    }
}
