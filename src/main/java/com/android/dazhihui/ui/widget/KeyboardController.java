/*
 * Connects a custom numeric keypad inside rootView to an EditText. The constructor finds nineteen
 * buttons by id and gives all of them one shared click listener. Digit, dot, "000", delete and
 * close clicks are turned into key codes and passed to keyboardActionListener.onKey, which edits
 * the current field's text at the cursor. Left buttons 1–4 and the action button only forward to a
 * KeyboardCallback. showKeyboard must be called first to pick the target field, hide the system
 * soft keyboard and make the fl_keyboard panel visible. hideKeyboard hides the panel and reports
 * onHide.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.android.dazhihui.R;

/**
 * 股票键盘的监听
 * 
 */
public class KeyboardController {
	/**
	 * Must contain fl_keyboard and every keypad button id; the constructor looks them all up here.
	 */
	private View rootView;
	private Context context;
	/**
	 * Target of all edits; showKeyboard replaces it, so one controller can serve several fields,
	 * but only the last one shown receives keys.
	 */
	private EditText editText;
	private FrameLayout keyboardLayout;
	private Button leftButton1;
	private Button leftButton2;
	private Button leftButton3;
	private Button leftButton4;
	private Button leftButton5;
	private Button middleButton0;
	private Button middleButton1;
	private Button middleButton2;
	private Button middleButton3;
	private Button middleButton4;
	private Button middleButton5;
	private Button middleButton6;
	private Button middleButton7;
	private Button middleButton8;
	private Button middleButton9;
	private Button middleButton000;
	private ImageButton closeButton;
	private ImageButton deleteButton;
	private Button actionButton;

	/**
	 * Filled in by hideSoftInput on each call.
	 */
	private InputMethodManager inputMethodManager;

	/**
	 * Null until setCallback; every dispatch checks for null, so left buttons 1–4 and the action
	 * button do nothing without a callback.
	 */
	private KeyboardCallback callback = null;

	/**
	 * Shared by all nineteen buttons and dispatched by view id; only ids in this chain do
	 * anything.
	 */
	private View.OnClickListener keyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.keyboard_left_button_1) {
				if (callback != null) {
					callback.onButton1();
				}
			} else if (viewId == R.id.keyboard_left_button_2) {
				if (callback != null) {
					callback.onButton2();
				}
			} else if (viewId == R.id.keyboard_left_button_3) {
				if (callback != null) {
					callback.onButton3();
				}
			} else if (viewId == R.id.keyboard_left_button_4) {
				if (callback != null) {
					callback.onButton4();
				}
			} else if (viewId == R.id.keyboard_left_button_5) {
				// 点
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(46, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_0) {
				// Digit keys send char codes 48 to 57, so the cast (char) primaryCode in onKey
				// yields '0' to '9'.
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(48, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_1) {
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(49, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_2) {
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(50, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_3) {
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(51, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_4) {
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(52, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_5) {
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(53, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_6) {
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(54, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_7) {
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(55, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_8) {
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(56, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_9) {
				if (keyboardActionListener != null) {
					keyboardActionListener.onKey(57, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_000) {
				if (keyboardActionListener != null) {
					// 99000 is not a character code; onKey handles it in its own branch and adds
					// "000".
					keyboardActionListener.onKey(99000, null);
				}
			} else if (viewId == R.id.keyboard_middle_button_close) {
				if (keyboardActionListener != null) {
					// -3 equals Keyboard.KEYCODE_CANCEL, so onKey hides the keypad.
					keyboardActionListener.onKey(-3, null);
				}
			} else if (viewId == R.id.keyboard_right_button_1) {
				if (keyboardActionListener != null) {
					// -5 equals Keyboard.KEYCODE_DELETE, so onKey removes one character.
					keyboardActionListener.onKey(-5, null);
				}
			}else if (viewId == R.id.keyboard_right_button_2) {
				// The action button only forwards to the callback; the text is left untouched.
				if (callback != null) {
					callback.onAction();
				}
			}
		}
	};

	/**
	 * Implements the platform KeyboardView listener, but here it is only called by
	 * keyClickListener; onKey is the only method with behaviour.
	 */
	private KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onPress(int primaryCode) {

		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Reads editText at call time, so edits go to whichever field showKeyboard last
			// assigned.
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				// hideKeyboard also fires callback.onHide.
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {//  -5 
				if (editable != null && editable.length() > 0) {
					// Removes the single character before the cursor: "12.5" with the cursor at 4
					// becomes "12."; with the cursor at 0 nothing happens.
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == 99000) {//  输入3个0
				if (editText.getText() != null
						&& !editText.getText().equals("")) {
					// The zeros go at the end of the text whatever the cursor position is.
					editText.append("000");
				} else {
					editText.setText("000");
				}
			} else { // 输入键盘值
				// Inserts at the cursor: "15" with the cursor at 1 and code 50 gives "125".
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};

	/**
	 * Every id looked up below must exist in precedingRootView with the cast type. A missing one
	 * makes findViewById return null, which fails at the setOnClickListener calls; a different
	 * view type fails at the cast.
	 */
	public KeyboardController(View precedingRootView, Context context,
			EditText editText) {
		this.rootView = precedingRootView;
		this.context = context;
		this.editText = editText;
		this.keyboardLayout = (FrameLayout) rootView
				.findViewById(R.id.fl_keyboard);
		this.leftButton1 = (Button) rootView
				.findViewById(R.id.keyboard_left_button_1);
		this.leftButton2 = (Button) rootView
				.findViewById(R.id.keyboard_left_button_2);
		this.leftButton3 = (Button) rootView
				.findViewById(R.id.keyboard_left_button_3);
		this.leftButton4 = (Button) rootView
				.findViewById(R.id.keyboard_left_button_4);
		this.leftButton5 = (Button) rootView
				.findViewById(R.id.keyboard_left_button_5);
		this.middleButton0 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_0);
		this.middleButton1 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_1);
		this.middleButton2 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_2);
		this.middleButton3 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_3);
		this.middleButton4 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_4);
		this.middleButton5 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_5);
		this.middleButton6 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_6);
		this.middleButton7 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_7);
		this.middleButton8 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_8);
		this.middleButton9 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_9);
		this.middleButton000 = (Button) rootView
				.findViewById(R.id.keyboard_middle_button_000);
		this.closeButton = (ImageButton) rootView
				.findViewById(R.id.keyboard_middle_button_close);
		this.deleteButton = (ImageButton) rootView
				.findViewById(R.id.keyboard_right_button_1);
		this.actionButton = (Button) rootView
				.findViewById(R.id.keyboard_right_button_2);

		this.leftButton1.setOnClickListener(keyClickListener);
		this.leftButton2.setOnClickListener(keyClickListener);
		this.leftButton3.setOnClickListener(keyClickListener);
		this.leftButton4.setOnClickListener(keyClickListener);
		this.leftButton5.setOnClickListener(keyClickListener);
		this.middleButton0.setOnClickListener(keyClickListener);
		this.middleButton1.setOnClickListener(keyClickListener);
		this.middleButton2.setOnClickListener(keyClickListener);
		this.middleButton3.setOnClickListener(keyClickListener);
		this.middleButton4.setOnClickListener(keyClickListener);
		this.middleButton5.setOnClickListener(keyClickListener);
		this.middleButton6.setOnClickListener(keyClickListener);
		this.middleButton7.setOnClickListener(keyClickListener);
		this.middleButton8.setOnClickListener(keyClickListener);
		this.middleButton9.setOnClickListener(keyClickListener);
		this.middleButton000.setOnClickListener(keyClickListener);
		this.closeButton.setOnClickListener(keyClickListener);
		this.deleteButton.setOnClickListener(keyClickListener);
		this.actionButton.setOnClickListener(keyClickListener);
	}

	/**
	 * Changes only the action button's label, background and text colour. Modes 1, 5, 7 and 9 get
	 * the buy drawable and colour, and modes 2, 6, 8 and 10 get the sell ones. Any other mode
	 * leaves the button as it was.
	 */
	public void setActionButtonMode(int mode){
		if (mode == 1 || mode == 9) {
			actionButton.setText("买入");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			actionButton.setTextColor(context.getResources().getColorStateList(R.color.wt_button_buy_text_color));
		}else if (mode == 2 || mode == 10) {
			actionButton.setText("卖出");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			actionButton.setTextColor(context.getResources().getColorStateList(R.color.wt_button_sell_text_color));
		}else if (mode == 6) {
			actionButton.setText("担保卖出");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			actionButton.setTextColor(context.getResources().getColorStateList(R.color.wt_button_sell_text_color));
		}else if (mode == 5) {
			actionButton.setText("担保买入");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			actionButton.setTextColor(context.getResources().getColorStateList(R.color.wt_button_buy_text_color));
		}else if (mode == 8) {
			actionButton.setText("融券卖出");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_sell_bg);
			actionButton.setTextColor(context.getResources().getColorStateList(R.color.wt_button_sell_text_color));
		}else if (mode == 7) {
			actionButton.setText("融资买入");
			actionButton.setBackgroundResource(R.drawable.fest_trade_confirm_dialog_buy_bg);
			actionButton.setTextColor(context.getResources().getColorStateList(R.color.wt_button_buy_text_color));
		}
	}
	
	/**
	 * Asks the input method to hide the soft keyboard for the target field's window; showKeyboard
	 * calls this before making its own panel visible.
	 */
	public void hideSoftInput() {
		// 隐藏系统软键盘
		((InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(editText.getWindowToken(), 2);
		inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 2);
	}

	/**
	 * Order matters: the target is switched first, so the soft keyboard is hidden for the new
	 * field and later key presses edit it.
	 */
	public void showKeyboard(EditText editText) {
		this.editText = editText;
		hideSoftInput();
		int visibility = keyboardLayout.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardLayout.setVisibility(View.VISIBLE);
		}
		// Puts the cursor at the end, so the next key is added after the existing text instead of
		// at an old position.
		Selection.setSelection(editText.getText(), editText.getText().length());
	}

	/**
	 * onHide fires even when the panel was already hidden.
	 */
	public void hideKeyboard() {
		int visibility = keyboardLayout.getVisibility();
		if (visibility == View.VISIBLE) {
			keyboardLayout.setVisibility(View.GONE);
		}
		if (callback != null) {
			callback.onHide();
		}
	}

	public void setCallback(KeyboardCallback callback) {
		this.callback = callback;
	}

	/**
	 * Receives the keys that do not edit text: the four left buttons, the action button, and the
	 * panel being hidden.
	 */
	public interface KeyboardCallback {

		void onButton1();

		void onButton2();

		void onButton3();

		void onButton4();

		void onHide();
		
		void onAction();
	}


}
