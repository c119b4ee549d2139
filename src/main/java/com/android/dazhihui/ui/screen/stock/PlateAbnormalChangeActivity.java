package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;

/**
 * The abnormal-plate screen (the plate page's 异动板块 更多). Its chart of the day's abnormal moves,
 * PlateAbnormalChangeChartView, is not in the build yet: the screen shows its title.
 */
public class PlateAbnormalChangeActivity extends BaseActivity {
	@Override
	protected void init(Bundle savedInstanceState) {
		TextView title = new TextView(this);
		title.setText(R.string.plate_abnormal_title);
		setContentView(title);
	}
}
