package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.util.Functions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ThemeMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity para crear, editar y mostrar información de notas
 */
public class StockNotandumActivity extends BaseActivity implements View.OnClickListener {

    private TextView createDate;      // Fecha de creación de la nota
    private TextView createTime;      // Hora de creación de la nota
    private EditText valueInput;      // Campo de texto para editar contenido de la nota
    private TextView sizeText;        // Texto de longitud disponible para notas
    private Button saveOrEditButton;   // Botón para guardar o editar notas
    private StockVo stock = null;         // Objeto StockVo con datos de la acción
    private TextView nameText;        // Texto para nombre de la acción
    private TextView priceText;       // Texto para precio de la acción
    private TextView changeText;      // Texto para cambio de la acción
    private RelativeLayout header;    // Encabezado de la interfaz
    private String stockCode = null; // Código de la acción
    private String stockName = null; // Nombre de la acción
    private View leftMenu;            // Ícono de menú a la izquierda
    private NoteInfo note;            // Objeto con información de la nota
    private boolean editing = false;   // true si la nota está guardada y se muestra en modo de solo lectura

    @Override
    protected void init(Bundle bundle) {
        setContentView(R.layout.stock_notandum_activity);
        header = (RelativeLayout) findViewById(R.id.header);
        leftMenu = findViewById(R.id.head_menu_left);
        leftMenu.setOnClickListener(this);
        createDate = (TextView) findViewById(R.id.create_date);
        createTime = (TextView) findViewById(R.id.create_time);
        nameText = (TextView) findViewById(R.id.name);
        priceText = (TextView) findViewById(R.id.pice_value);
        changeText = (TextView) findViewById(R.id.zdf_value);
        valueInput = (EditText) findViewById(R.id.et_value);
        sizeText = (TextView) findViewById(R.id.size);
        saveOrEditButton = (Button) findViewById(R.id.save_or_edit);
        saveOrEditButton.setOnClickListener(this);
        // Actualizar el contador de caracteres restantes
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts down from a limit of 140 characters: after typing 25 it shows 115. The
                // same 140 is written into refreshViews for the empty state.
                sizeText.setText(Html.fromHtml("还可以输入<font color='#3f3f3f'>" + (140 - s.length()) + "</font>字"));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        initStockData();
    }

    /**
     * Inicializa y refresca la información de la acción
     */
    public void initStockData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Obtiene información de la acción desde el Intent
            stock = bundle.getParcelable("stockVo");
            if (stock != null) {
                stockCode = stock.getCode();
                stockName = stock.getName();
            }
        }
        // Without a code nothing is loaded and the views keep their layout defaults.
        if (stockCode == null) {
            Toast.makeText(this, "股票代码未拿到，请重新打开此页面", Toast.LENGTH_SHORT).show();
            return;
        }
        // 当股票不在自选股中的时候就删除备注
        if (!SelfSelectedStockManager.getInstance().containsSelfStock(stockCode)) {
            // 删除备注
            deleteNote(stockCode);
        }
        // loadNote leaves note non-null whenever stockCode is non-empty, so refreshViews and the
        // save branch of onClick can write into it.
        loadNote();
        // 有备注时以只读方式显示，否则进入编辑状态
        if (null == note || null == note.content) {
            editing = false;
        } else {
            editing = true;
        }
        refreshViews(editing);
    }

    /**
     * 刷新界面
     *
     * @param isNewNote 是否显示已保存的备注
     */
    private void refreshViews(boolean isNewNote) {
        // true shows the stored note read-only; false starts a new note from the current stock
        // data.
        if (isNewNote) {
            createDate.setText(note.date);
            createTime.setText(note.time);
            nameText.setText(note.name);
            priceText.setText(note.price);
            changeText.setText(note.change);
            // Only a change containing "-" gets this color; otherwise the layout's color stays.
            // note.change must not be null here.
            if (note.change.contains("-")) {
                priceText.setTextColor(-11556307);
                changeText.setTextColor(-11556307);
            }
            valueInput.setText(note.content);
            saveOrEditButton.setText("编辑");
            saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_edit);
            valueInput.setFocusable(false);
            toggleSoftInput(false, valueInput);
            sizeText.setVisibility(View.GONE);
        } else {
            // If formatting throws, date and time stay empty and are saved that way.
            String createDateStr = "";
            String createTimeStr = "";
            try {
                Date date = new Date(System.currentTimeMillis());
                createDateStr = new SimpleDateFormat("yyyy年MM月dd", Locale.getDefault()).format(date);
                createTimeStr = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date);
            } catch (Exception e) {
                Functions.printException(e);
            }
            createDate.setText(createDateStr);
            createTime.setText(createTimeStr);
            if (stock != null) {
                nameText.setText(stock.getName());
                priceText.setText(stock.getCurrentValue());
                changeText.setText(stock.getZf());
                if (stock.getZf() != null && stock.getZf().contains("-")) {
                    priceText.setTextColor(-11556307);
                    changeText.setTextColor(-11556307);
                }
            }
            saveOrEditButton.setText("保存");
            saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_save);
            sizeText.setText(Html.fromHtml("还可以输入<font color='#3f3f3f'>140</font>字"));
            valueInput.setFocusable(true);
            valueInput.setFocusableInTouchMode(true);
            valueInput.requestFocus();
            valueInput.findFocus();
            toggleSoftInput(true, valueInput);
            sizeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.head_menu_left) {
            toggleSoftInput(false, valueInput);
            confirmExit();
        } else if (id == R.id.save_or_edit) {
            // 编辑模式
            if (editing) {
                saveOrEditButton.setText("保存");
                saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_save);
                sizeText.setVisibility(View.VISIBLE);
                valueInput.setFocusable(true);
                valueInput.setFocusableInTouchMode(true);
                valueInput.requestFocus();
                valueInput.findFocus();
                // Puts the cursor after the existing text so editing continues at the end.
                valueInput.setSelection(valueInput.getText().length());
                editing = false;
                toggleSoftInput(true, valueInput);
            } else {// 保存模式
                if (note == null) {
                    return;
                }
                // Date, time, name, price and change are read back from the TextViews. Editing an
                // existing note therefore keeps its original creation time and quoted price, and
                // only a new note takes the current values.
                note.date = createDate.getText().toString();
                note.time = createTime.getText().toString();
                note.name = nameText.getText().toString();
                note.price = priceText.getText().toString();
                note.change = changeText.getText().toString();
                // Content is trimmed. Whitespace-only text becomes empty, which saveNote turns
                // into a delete, while the screen still switches to read-only.
                note.content = valueInput.getText().toString().trim();
                sizeText.setVisibility(View.GONE);
                saveNote(note);
                valueInput.setFocusable(false);
                editing = true;
                saveOrEditButton.setText("编辑");
                saveOrEditButton.setBackgroundResource(R.drawable.stock_nota_button_bg_edit);
                toggleSoftInput(false, valueInput);
            }
        }
    }

    /*
     * 处理请求返回的响应
     */
    @Override
    public void handleResponse(Request request, Response response) {
        super.handleResponse(request, response);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /*
     * 加载备注
     */
    public void loadNote() {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        this.note = NoteStorage.loadNote(stockCode);
        if (this.note == null) {
            this.note = new NoteInfo();
        }
    }

    /*
     * 保存备注
     */
    public void saveNote(NoteInfo note) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        if (TextUtils.isEmpty(note.content)) {
            deleteNote(stockCode);
            return;
        }
        // Saving adds the stock to the self-selected list, so initStockData will not delete this
        // note the next time the screen opens.
        if (!SelfSelectedStockManager.getInstance().containsSelfStock(this.stockCode)) {
            SelfSelectedStockManager.getInstance().addSelfStock(this.stockCode, this.stockName);
        }
        NoteStorage.saveNote(this.stockCode, note);
    }

    /**
     * 删除对应股票的备注
     *
     * @param stockCode 股票的唯一标示
     */
    public static void deleteNote(String stockCode) {
        if (TextUtils.isEmpty(stockCode)) {
            return;
        }
        NoteStorage.removeNote(stockCode);
    }

    /**
     * Mostrar u ocultar el teclado virtual
     *
     * @param show true para mostrar, false para ocultar
     * @param view la vista para la que se va a mostrar u ocultar el teclado
     */
    public void toggleSoftInput(Boolean show, View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // show is unboxed here, so it must not be null.
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /* (non-Javadoc)
     * @see com.android.dazhihui.ui.screen.BaseActivity#changeLookFace(com.android.dazhihui.ui.screen.ThemeMode)
     */
    @Override
    protected void changeLookFace(ThemeMode mode) {
        super.changeLookFace(mode);
        // Only the header is recolored; a null or other mode leaves it unchanged.
        if (mode != null) {
            switch (mode) {
                case BLACK:// 黑色风格
                    header.setBackgroundColor(getResources().getColor(R.color.menutem_bg_color));
                    break;
                case WHITE:// 白色风格
                    header.setBackgroundColor(getResources().getColor(R.color.theme_white_head_bg_color));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Sale de la pantalla, pidiendo confirmación si hay cambios sin guardar
     */
    void confirmExit() {
        // The button text acts as the unsaved-edit flag. It reads "保存" exactly while editing, so
        // any change to that string must also be made here.
        if (saveOrEditButton.getText().equals("保存")) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("编辑备注");
            b.setMessage("你还未保存，确定退出？");
            b.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });
            b.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            b.show();
        } else {
            finish();
        }
    }

    /**
     * Guarda y carga datos de notas
     */
    public static class NoteStorage {
        /**
         * Guarda datos de una nota
         *
         * @param stockCode Código de la acción
         * @param note      Objeto NoteInfo con datos de la nota
         */
        public static void saveNote(String stockCode, NoteInfo note) {
            // The field order is fixed; loadNote reads the same six positions back.
            String[] value = new String[]{note.date, note.time, note.name, note.price, note.change, note.content};
            DatabaseManager dbm = DatabaseManager.getInstance();
            // The key depends only on the stock code, so each stock has one note.
            String key = "mNoteInfoKey_" + stockCode;
            dbm.putStringArray(key, value);
            // The database is closed after every single read or write.
            dbm.closeDatabase();
        }

        /**
         * Carga datos de una nota
         *
         * @param stockCode Código de la acción
         * @return Objeto NoteInfo con datos de la nota o null si no existe
         */
        public static NoteInfo loadNote(String stockCode) {
            DatabaseManager dbm = DatabaseManager.getInstance();
            String key = "mNoteInfoKey_" + stockCode;
            String[] valueArray = dbm.getStringArray(key);
            dbm.closeDatabase();
            // Fewer than six stored entries counts as no note.
            if (null == valueArray || valueArray.length < 6) {
                return null;
            }
            NoteInfo noteInfo = new NoteInfo();
            noteInfo.date = valueArray[0];// 日期
            noteInfo.time = valueArray[1];// 时间
            noteInfo.name = valueArray[2];// 股票名称
            noteInfo.price = valueArray[3];// 价格
            noteInfo.change = valueArray[4];// 涨跌幅
            noteInfo.content = valueArray[5];// 备注内容
            return noteInfo;
        }

        /**
         * Elimina una nota
         *
         * @param stockCode Código de la acción
         */
        public static void removeNote(String stockCode) {
            DatabaseManager dbm = DatabaseManager.getInstance();
            String key = "mNoteInfoKey_" + stockCode;
            dbm.deleteConfig(key);
            dbm.closeDatabase();
        }
    }

    /**
     * Clase de datos contenedor de una nota
     */
    static class NoteInfo {
        String date;    // 日期
        String time;    // 时间
        String name;    // 股票名称
        String price;   // 价格
        String change;  // 涨跌幅
        String content; // 备注
    }
}
