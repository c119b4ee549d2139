/*
 * Screen for writing a comment on a stock, with the code and name read from intent extras. Sending
 * returns the trimmed text as "send_text" with RESULT_OK. switchMenuMode drives four input modes:
 * 1 hides everything, 2 opens the keyboard, 3 shows the phrase list, and 4 shows the emoji panel.
 * Handler message 333 opens mode 2 200 ms after init. Message 222 shows the phrase list 100 ms
 * after mode 3 starts, and any later mode switch cancels it.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.EmojiPanel;
import com.android.dazhihui.ui.widget.EmojiPanel.Listener;
import com.android.dazhihui.ui.widget.EmojiUtils;
import com.android.dazhihui.util.Functions;

public class BBSCommentActivity extends BaseActivity implements View.OnClickListener {

	protected String stockCode;
	protected String stockName;

	@Override
	public void init(Bundle bundle) {
		Bundle bunde = getIntent().getExtras();
		// Missing keys fall back to empty strings.
		stockCode = bunde.getString("code", "");
		stockName = bunde.getString("name", "");
		setContentView(R.layout.bbs_comment_activity);

		left_menu_view = findViewById(R.id.head_menu_left);
		send_text_view = (TextView) findViewById(R.id.send);
		comment_menu_rl = (RelativeLayout) findViewById(R.id.comment_menu_rl);
		comment_edittext = (EditText) findViewById(R.id.comment_edittext);
		keyboard_iv = (ImageView) findViewById(R.id.menu_jianpan_iv);
		add_iv = (ImageView) findViewById(R.id.menu_add_iv);
		biaoqing_iv = (ImageView) findViewById(R.id.menu_biaoqing_iv);

		add_tool_ll = (LinearLayout) findViewById(R.id.add_tool_ll);
		phrase_list_ll = (LinearLayout) findViewById(R.id.phrase_list_ll);
		phrase_1_tv = (TextView) findViewById(R.id.phrase_1);
		phrase_2_tv = (TextView) findViewById(R.id.phrase_2);
		phrase_3_tv = (TextView) findViewById(R.id.phrase_3);
		phrase_4_tv = (TextView) findViewById(R.id.phrase_4);
		phrase_5_tv = (TextView) findViewById(R.id.phrase_5);
		left_menu_view.setOnClickListener(this);
		send_text_view.setOnClickListener(this);
		comment_edittext.setOnClickListener(this);
		keyboard_iv.setOnClickListener(this);
		add_iv.setOnClickListener(this);
		biaoqing_iv.setOnClickListener(this);
		phrase_1_tv.setOnClickListener(this);
		phrase_2_tv.setOnClickListener(this);
		phrase_3_tv.setOnClickListener(this);
		phrase_4_tv.setOnClickListener(this);
		phrase_5_tv.setOnClickListener(this);

		// Only two message codes are handled: 222 shows the phrase list and 333 switches to
		// keyboard mode.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 222) {
					phrase_list_ll.setVisibility(View.VISIBLE);
				} else if (msg.what == 333) {
					switchMenuMode(2);
				}
			}
		};

		// Attached to the emoji panel when mode 4 first creates it. A selected emoji is converted
		// to message-string form and appended at the end of the text, not at the cursor. Delete is
		// handed to GUHDetailBZTJ.backspace.
		emojiListener = new Listener() {
			@Override
			public void onEmojiSelected(SpannableString spanEmojiStr) {
				if (spanEmojiStr != null) {
					System.out.println("spanEmojiStr = " + spanEmojiStr);
					String msgStr = EmojiUtils.toMessageString(spanEmojiStr, BBSCommentActivity.this);
					System.out.println("msgStr = " + msgStr);
					comment_edittext.append(msgStr);
				}
			}

			@Override
			public void onEmojiDelete() {
				GUHDetailBZTJ.backspace(comment_edittext);
			}
		};

		// Keyboard mode opens 200 ms after init rather than at once.
		handler.sendEmptyMessageDelayed(333, 200);
	}

	private Handler handler;

	/**
	 * 常用语
	 */
	private TextView phrase_1_tv;
	private TextView phrase_2_tv;
	private TextView phrase_3_tv;
	private TextView phrase_4_tv;
	private TextView phrase_5_tv;

	/**
	 * 常用语、添加面板
	 */
	private LinearLayout phrase_list_ll;
	private LinearLayout add_tool_ll;

	/**
	 * 评论发表菜单按钮
	 */
	private ImageView keyboard_iv;
	private ImageView add_iv;
	private ImageView biaoqing_iv;

	/**
	 * 表情
	 */
	private EmojiPanel emojiPanel;
	private Listener emojiListener;

	private View left_menu_view;
	private TextView send_text_view;
	private RelativeLayout comment_menu_rl;
	private EditText comment_edittext;

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Finishing here without calling setResult leaves the caller with RESULT_CANCELED.
		if (vid == R.id.head_menu_left) {
			switchMenuMode(1);
			finish();
		} else if (vid == R.id.send) {
			String returnStr = comment_edittext.getText().toString().trim();
			// The text is trimmed first, so whitespace-only input is rejected with a toast and the
			// screen stays open.
			if (returnStr.equals("")) {
				Toast.makeText(this, "内容不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				switchMenuMode(1);
				Intent intent = new Intent();
				intent.putExtra("send_text", returnStr);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (vid == R.id.comment_edittext) {
			switchMenuMode(2);
		} else if (vid == R.id.menu_jianpan_iv) {
			switchMenuMode(2);
		} else if (vid == R.id.menu_add_iv) {
			switchMenuMode(3);
		} else if (vid == R.id.menu_biaoqing_iv) {
			Functions.statisticsCount(stockCode, 20089);
			switchMenuMode(4);
		} else if (vid == R.id.phrase_1 || vid == R.id.phrase_2 || vid == R.id.phrase_3 || vid == R.id.phrase_4
				|| vid == R.id.phrase_5) {
			// All five phrase views share this branch, and the clicked view's own text is
			// inserted.
			Functions.statisticsCount(stockCode, 20077);
			insertPhrase(comment_edittext, v);
		}
	}

	public void toggleSoftInput(Boolean isOpen, View view) {
		// 关闭或开启软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isOpen) {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} else {
			// Hiding uses the view's window token; showing uses SHOW_FORCED.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void insertPhrase(EditText editText, View view) {
		String str = ((TextView) view).getText().toString();
		int index = editText.getSelectionStart();
		Editable et = editText.getText();
		// Inserts at the selection start without replacing any selected text.
		et.insert(index, str);
	}

	public void switchMenuMode(int mode) {
		// Cancels a delayed phrase-list message from an earlier mode 3, so the list cannot appear
		// after switching away.
		handler.removeMessages(222);
		if (mode == 1) {
			comment_menu_rl.setVisibility(View.GONE);
			add_tool_ll.setVisibility(View.GONE);
			phrase_list_ll.setVisibility(View.GONE);
			add_iv.setVisibility(View.GONE);
			toggleSoftInput(false, comment_edittext);
		} else if (mode == 2) {
			comment_menu_rl.setVisibility(View.VISIBLE);
			add_tool_ll.setVisibility(View.GONE);
			phrase_list_ll.setVisibility(View.GONE);
			add_iv.setVisibility(View.VISIBLE);
			keyboard_iv.setVisibility(View.GONE);
			toggleSoftInput(true, comment_edittext);
		} else if (mode == 3) {
			add_iv.setVisibility(View.GONE);
			add_tool_ll.setVisibility(View.GONE);
			comment_menu_rl.setVisibility(View.VISIBLE);
			toggleSoftInput(false, comment_edittext);
			keyboard_iv.setVisibility(View.VISIBLE);
			// The phrase list appears 100 ms later, after the keyboard has been asked to hide.
			handler.sendEmptyMessageDelayed(222, 100);
		} else if (mode == 4) {
			toggleSoftInput(false, comment_edittext);
			phrase_list_ll.setVisibility(View.GONE);
			// The panel is built once inside add_tool_ll and reused. Mode 4 leaves the visibility
			// of keyboard_iv and add_iv as it was.
			if (emojiPanel == null) {
				emojiPanel = new EmojiPanel(BBSCommentActivity.this, add_tool_ll);
				emojiPanel.setListener(emojiListener);
			}
			add_tool_ll.setVisibility(View.VISIBLE);
		}
	}
}
