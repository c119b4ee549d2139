package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * A text field with a drop-down list of choices (shareholder accounts ...). Tapping the arrow (or
 * the field, when it is not editable) opens the list; the chosen item is shown in the field.
 */
public class DropDownEditTextView extends LinearLayout {
    private final EditText editText;
    private final ImageView icon;
    private ArrayList<String> items = new ArrayList<String>();
    private int selected = -1;
    private ItemChangeListener itemChangeListener;

    /** Told the text and position of the item chosen from the list. */
    public interface ItemChangeListener {
        void onItemChange(String text, int position);
    }

    public DropDownEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        OnClickListener open = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        };
        icon.setOnClickListener(open);
        editText.setOnClickListener(open);
    }

    public void setSelectIcon(int resId) {
        icon.setImageResource(resId);
    }

    /** False: the field only shows the chosen item. */
    public void setEditable(boolean editable) {
        editText.setFocusable(editable);
        editText.setFocusableInTouchMode(editable);
        editText.setCursorVisible(editable);
    }

    /**
     * The choices and the one shown (position; -1 none); show (refresh) also tells the listener of
     * the item now shown, as a choice from the list does; false leaves the field as it is.
     */
    public void setData(ArrayList<String> data, int position, boolean show) {
        this.items = data == null ? new ArrayList<String>() : data;
        this.selected = position >= 0 && position < this.items.size() ? position : -1;
        if (show) {
            editText.setText(getCurrentItem());
            if (itemChangeListener != null && selected >= 0) {
                itemChangeListener.onItemChange(getCurrentItem(), selected);
            }
        }
    }

    /** The chosen item's text; "" when none is chosen. */
    public String getCurrentItem() {
        return selected < 0 ? "" : items.get(selected);
    }

    /** The chosen item's position; 0 when none is chosen. */
    public int getSelectedItemPosition() {
        return selected < 0 ? 0 : selected;
    }

    private void showList() {
        if (items.isEmpty()) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                setData(items, position, true);
            }
        });
        popup.show();
    }

    public void setOnItemChangeListener(ItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    /** The choices as last set. */
    public ArrayList<String> getDataList() {
        return items;
    }

    /** Makes the field and its icon open the choice list. */
    public void setupDropDown() {
        OnClickListener open = new OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        };
        icon.setOnClickListener(open);
        editText.setOnClickListener(open);
    }

    /** Chooses the item at position (-1 none) without changing the shown text. */
    public void setCurrentPositon(int position) {
        this.selected = position >= 0 && position < this.items.size() ? position : -1;
    }

    /** The field itself. */
    public EditText getEditText() {
        return editText;
    }

    /** The large-font form: bigger text. */
    public void setLargeMode() {
        editText.setTextSize(18);
    }

    /** Shows text in the field. */
    public void setText(String text) {
        editText.setText(text);
    }
}
