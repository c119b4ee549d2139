/*
 * Lists the push messages stored in the local database as plain text rows, choosing the source
 * from the type field read in init. createTitleObj reads the same field to pick the header title.
 * A header view tagged 0 closes the screen.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.DatabaseManager;
import com.android.dazhihui.push.ActivityTracker;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored push messages, by extra "type" (a byte): 1 the stock warnings (预警), 2 the user's
 * messages (我的消息). An empty list shows a notice instead.
 */
public class MessageCenterList extends BaseActivity implements DzhHeader.HeaderListener, DzhHeader.ChildClickListener {
	private byte type;

	@Override
	protected void init(Bundle savedInstanceState) {
		// Type is read before the header is set up because createTitleObj uses it for the title.
		// Any value other than 1, including an absent extra (which defaults to 2), lists the
		// user's messages.
		type = getIntent().getByteExtra("type", (byte) 2);
		setContentView(R.layout.message_center_list);
		((DzhHeader) findViewById(R.id.addTitle)).setup(this, this);
		List<String> rows = new ArrayList<>();
		DatabaseManager db = DatabaseManager.getInstance();
		// Each warning becomes one line: the name, then the code in brackets, then the message
		// text.
		if (type == 1) {
			for (ActivityTracker.StockMessage m : db.getWarnPushList()) {
				rows.add(m.name + "(" + m.code + ") " + m.message);
			}
		} else {
			// Each message becomes two lines: the title, a line break, then its description.
			for (ActivityTracker.MessageItem m : db.getPushAllList()) {
				rows.add(m.title + "\n" + m.des);
			}
		}
		ListView list = (ListView) findViewById(R.id.message_list);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
		TextView empty = (TextView) findViewById(R.id.tv_empty);
		// With no rows the list hides and the tv_empty notice shows in its place.
		list.setEmptyView(empty);
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		config.title = getString(type == 1 ? R.string.DrawerSettingMenu_EarlyWarningSettings : R.string.DrawerSettingMenu_MyMessage);
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
	}

	@Override
	public boolean OnChildClick(View view) {
		// The tag is unboxed, so every header view that reaches here must carry an Integer tag.
		if ((Integer) view.getTag() == 0) {
			finish();
			return true;
		}
		return false;
	}
}
