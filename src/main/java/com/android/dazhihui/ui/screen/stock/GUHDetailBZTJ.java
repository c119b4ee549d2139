package com.android.dazhihui.ui.screen.stock;

import android.text.Editable;
import android.widget.EditText;

/**
 * Helpers of the stock-bar post editors.
 */
public class GUHDetailBZTJ {

	/**
	 * The emoji panel's delete key: removes the selection, else the face code ("[微笑]") or the
	 * single character before the cursor.
	 */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		if (start == 0) {
			return;
		}
		int from = start - 1;
		if (text.charAt(from) == ']') {
			int open = text.toString().lastIndexOf('[', from);
			if (open >= 0 && text.toString().indexOf(']', open) == from) {
				from = open;
			}
		}
		text.delete(from, start);
	}
}
