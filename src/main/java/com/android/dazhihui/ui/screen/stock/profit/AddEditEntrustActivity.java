/*
 * Lets the user create or edit an offline entrust account: its name, a funds amount and a sync
 * flag. The screen reads its mode from ProfitSettings and its entrust name and account from the
 * launching Intent. loadEntrust builds or looks up the OfflineEntrust, and refreshView fills and
 * locks the fields to match. Save, delete and the sync check box write through EntrustStore. A new
 * account then opens EntrustDetailActivity, while an edit returns RESULT_OK. The theme hook
 * recolours only the header.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineEntrust;

import java.util.Iterator;

public class AddEditEntrustActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private OfflineEntrust entrust;
    private String entrustAccount;
    private EditText entrustNameEdit;
    private String entrustName;
    private Button saveButton;
    private String amount;
    /**
     * True when ProfitSettings is in add mode: a new entrust is built and later added to the store
     * rather than updated.
     */
    private boolean customMode;
    private RelativeLayout headerLayout;
    private String originalName;
    private LinearLayout editLayout;
    private EditText amountEdit;
    private TextView titleView;
    private Button deleteButton;
    private View backView;
    /**
     * Turns on the 100 minimum for the amount in saveEntrust; it is forced true in add mode and
     * read from ProfitSettings when editing.
     */
    private boolean holding;
    private CheckBox syncCheckBox;

    @Override
    protected void init(Bundle bundle) {
        loadEntrust();
        setContentView(R.layout.activity_add_entrust);
        // Views must be bound before refreshView, which writes into them; loadEntrust runs first
        // only because it needs no views.
        findViews();
        refreshView();
    }

    private void loadEntrust() {
        Intent intent = getIntent();
        customMode = ProfitSettings.getInstance().isAddMode();
        entrustName = intent.getStringExtra("entrustName");
        entrustAccount = intent.getStringExtra("entrustAccount");
        // In add mode an existing entry with the same name does not block creation: the new
        // entrust gets a name from createUniqueName instead.
        if (customMode) {
            entrust = EntrustStore.findByName(entrustName);
            if (entrust != null) {
                entrustName = EntrustStore.createUniqueName(entrustName);
            }
            // Built fresh in every add-mode case; the lookup above only decides which name it
            // gets.
            entrust = new OfflineEntrust(entrustName, "0", "0", "", amount, "0", "0");
            holding = true;
        } else {
            // Names of the form "name_suffix" are looked up by their full form
            originalName = entrustName;
            if (entrustName.contains("_")) {
                originalName = entrustName;
                // Only the text before the first underscore is kept; for example "abc_2" leaves
                // entrustName "abc" and originalName "abc_2".
                entrustName = entrustName.split("_")[0];
            }
            holding = ProfitSettings.getInstance().isHoldingMode();
            // Holding mode looks the entrust up by the short name, otherwise by the full name kept
            // in originalName.
            if (holding) {
                entrust = EntrustStore.findByName(entrustName);
            } else {
                entrust = EntrustStore.findByFullName(originalName);
            }
            // The stored funds prefill the amount field through refreshView; if no entrust is
            // found, amount stays unset and the field stays empty.
            if (entrust != null) {
                amount = entrust.getAvailableFunds();
            }
        }
    }

    private void refreshView() {
        if (!TextUtils.isEmpty(amount)) {
            amountEdit.setText(amount);
        }
        // A known name is shown but locked, so in add mode a name passed in cannot be changed and
        // only a blank one can be typed.
        if (!TextUtils.isEmpty(entrustName)) {
            entrustNameEdit.setText(entrustName);
            entrustNameEdit.setEnabled(false);
        }
        if (customMode) {
            if (TextUtils.isEmpty(entrustName)) {
                titleView.setText("自定义账户");
            } else {
                titleView.setText("新建A股账户");
            }
        } else {
            titleView.setText("编辑A股账户");
            deleteButton.setVisibility(View.VISIBLE);
            // The sync section is shown only for entrusts that have an account, and the box starts
            // checked when the stored state is "1".
            if (TextUtils.isEmpty(entrust.getEntrustAccount())) {
                editLayout.setVisibility(View.GONE);
            } else {
                editLayout.setVisibility(View.VISIBLE);
                syncCheckBox.setChecked("1".equals(entrust.getEntrustState()));
            }
            entrustNameEdit.setEnabled(false);
            // Outside holding mode the funds are shown read-only.
            if (!ProfitSettings.getInstance().isHoldingMode()) {
                amountEdit.setEnabled(false);
            }
        }
        // Attached after setChecked above, so filling the box does not fire onCheckedChanged and
        // write to the store.
        syncCheckBox.setOnCheckedChangeListener(this);
        backView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void findViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.header);
        backView = findViewById(R.id.head_menu_left);
        titleView = (TextView) findViewById(R.id.activity_title);
        entrustNameEdit = (EditText) findViewById(R.id.et_entrust_name);
        amountEdit = (EditText) findViewById(R.id.et_money_amount);
        editLayout = (LinearLayout) findViewById(R.id.ll_edit);
        syncCheckBox = (CheckBox) findViewById(R.id.cb_synchronized);
        saveButton = (Button) findViewById(R.id.btn_save);
        deleteButton = (Button) findViewById(R.id.btn_delete);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_save) {
            saveEntrust();
        } else if (id == R.id.head_menu_left) {
            // Back is the only path that reports RESULT_CANCELED; delete finishes without setting
            // any result.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_delete) {
            deleteEntrust();
        }
    }

    private void deleteEntrust() {
        EntrustStore.delete(entrust);
        finish();
    }

    private void saveEntrust() {
        // Both fields are read again at save time, so edits made after loading win over the values
        // from loadEntrust.
        entrustName = entrustNameEdit.getEditableText().toString().trim();
        amount = amountEdit.getEditableText().toString().trim();
        if (customMode) {
            if (TextUtils.isEmpty(entrustName)) {
                Toast.makeText(this, "请输入开户公司", Toast.LENGTH_SHORT).show();
                return;
            }
            boolean isExisted = false;
            // A name already used by any stored entrust is rejected with a dialog, and nothing is
            // saved.
            Iterator<OfflineEntrust> it = EntrustStore.getAll().iterator();
            while (true) {
                if (it.hasNext()) {
                    if (entrustName.equals(it.next().getName())) {
                        isExisted = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (isExisted) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.warn);
                builder.setMessage(entrustName + "已存在,请重新输入");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
        }
        if (TextUtils.isEmpty(amount)) {
            Toast.makeText(this, "请输入资金池数目", Toast.LENGTH_SHORT).show();
            return;
        }
        // Text that does not parse leaves money at 0. For example "abc" is then rejected in
        // holding mode, as is "99.5", while "100" passes.
        float money = 0.0f;
        try {
            money = Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (holding && money < 100.0f) {
            Toast.makeText(this, "持仓不能小于100", Toast.LENGTH_SHORT).show();
        } else {
            // Outside holding mode there is no minimum, and the trimmed text is stored as entered.
            entrust.setOwnerId(EntrustStore.getOwnerId());
            entrust.setAvailableFunds(amount);
            // The sync state is copied only while the check box itself reports VISIBLE.
            if (syncCheckBox.getVisibility() == View.VISIBLE) {
                entrust.setEntrustState(syncCheckBox.isChecked() ? "1" : "0");
            }
            if (customMode) {
                entrust.setName(entrustName);
                EntrustStore.add(entrust);
            } else {
                EntrustStore.update(entrust);
            }
            // A new account goes on to its detail screen with the name and amount just saved; an
            // edit returns RESULT_OK to the caller.
            if (customMode) {
                Intent newIntent = new Intent(this, EntrustDetailActivity.class);
                newIntent.putExtra("entrustName", entrustName);
                newIntent.putExtra("entrustAmount", amount);
                startActivity(newIntent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each toggle is written to the store at once, separate from Save, and uses the entrust
        // chosen in loadEntrust.
        entrust.setEntrustState(isChecked ? "1" : "0");
        EntrustStore.update(entrust);
    }

    @Override
    protected void changeLookFace(ThemeMode themeMode) {
        super.changeLookFace(themeMode);
        // A null theme, or one other than WHITE or BLACK, leaves the header colour as it is.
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
