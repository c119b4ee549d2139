/*
 * Lets the user choose a start and an end date for a history query and hands them back to the
 * calling screen. The date fields are first filled from the "parm_sDate" and "parm_eDate" extras,
 * and one shared click listener handles every tappable view. Tapping a date field opens a picker
 * dialog, and the arrow button swaps the two dates. The search button checks that both dates are
 * set and in order, then returns them under "startdate" and "enddate" with result code 1. Tapping
 * the top view or the empty area closes the screen without setting a result.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.query.DateSelectDialog;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.util.Functions;

import java.util.Calendar;

/**
 * 历史查询日期选择
 */
public class HistoryDateSelecteActivity extends DelegateBaseActivity {

	private View topView;  // 头部控件
	private EditText startDateEdit; // 开始日期控件
	private EditText endDateEdit; // 结束日期控件
	private ImageView changeImage; // 交换日期按钮
	private TextView searchView;  // 搜索控件
	private LinearLayout emptyLayout; // 空控件

	/**
	 * One Calendar is shared by both picker dialogs and keeps the last date set into it, so a
	 * field whose text does not split into three parts opens its dialog on that earlier date.
	 */
	private Calendar calendar;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.history_date_select_activity);
		initViews();
		bindListeners();
		// This must come after initViews, because it writes the intent extras into the edit fields
		// found there.
		initData();
	}

	private void initViews() {
		topView = findViewById(R.id.top_view);
		startDateEdit = (EditText) findViewById(R.id.et_startDate);
		endDateEdit = (EditText) findViewById(R.id.et_endDate);
		changeImage = (ImageView) findViewById(R.id.img_change);
		searchView = (TextView) findViewById(R.id.tv_search);
		emptyLayout = (LinearLayout) findViewById(R.id.linear_empty);
	}

	private void bindListeners() {
		topView.setOnClickListener(clickListener);
		startDateEdit.setOnClickListener(clickListener);
		endDateEdit.setOnClickListener(clickListener);
		changeImage.setOnClickListener(clickListener);
		searchView.setOnClickListener(clickListener);
		emptyLayout.setOnClickListener(clickListener);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			startDateEdit.setText(intent.getStringExtra("parm_sDate"));
			endDateEdit.setText(intent.getStringExtra("parm_eDate"));
		}
		calendar = Calendar.getInstance();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.top_view) {
				// 头部控件, 结束自己
				finish();
			} else if (id == R.id.et_startDate) {
				// 开始日期控件, 显示日期控件并选取新日期
				DateSelectDialog dialog = new DateSelectDialog(HistoryDateSelecteActivity.this);
				dialog.setTitle("起始时间");

				String time = startDateEdit.getText().toString();
				if (!TextUtils.isEmpty(time)) {
					String[] dates = time.split("-");
					if (dates.length >= 3) {
						// The month is lowered by one because Calendar counts months from zero, so
						// a text month of 5 becomes index 4.
						calendar.set(Functions.parseInt(dates[0]), Functions.parseInt(dates[1])-1, Functions.parseInt(dates[2]));
					}
					// The calendar is passed only when the field has text; an empty field leaves
					// the dialog on its own default date.
					dialog.setCalendar(calendar);
				}

				dialog.setDateSelectedListener(new DateSelectDialog.DateSelectedListener() {

					@Override
					public void onDateSelected(String dateNum) {
						startDateEdit.setText(dateNum);
					}
				});
				dialog.show(startDateEdit);
			} else if (id == R.id.et_endDate) {
				// 结束日期控件, 显示日期控件并选取新日期
				DateSelectDialog dialog = new DateSelectDialog(HistoryDateSelecteActivity.this);
				dialog.setTitle("结束时间");

				String time = endDateEdit.getText().toString();
				if (!TextUtils.isEmpty(time)) {
					String[] dates = time.split("-");
					if (dates.length >= 3) {
						calendar.set(Functions.parseInt(dates[0]), Functions.parseInt(dates[1])-1, Functions.parseInt(dates[2]));
					}
					dialog.setCalendar(calendar);
				}

				dialog.setDateSelectedListener(new DateSelectDialog.DateSelectedListener() {

					@Override
					public void onDateSelected(String dateNum) {
						endDateEdit.setText(dateNum);
					}
				});
				dialog.show(endDateEdit);
			} else if (id == R.id.img_change) {
				// 交换日期按钮, 交换起始日期和结束日期
				String stDate = Functions.formatText(startDateEdit.getText().toString());
				String enDate = Functions.formatText(endDateEdit.getText().toString());
				// The swap runs when at least one side has text, so a single filled date moves to
				// the other field and leaves its own field empty.
				if (!TextUtils.isEmpty(stDate) || !TextUtils.isEmpty(enDate)) {
					startDateEdit.setText(enDate);
					endDateEdit.setText(stDate);
				}
			} else if (id == R.id.tv_search) {
				// 搜索控件, 查询日期
				String sDate = Functions.formatText(startDateEdit.getText().toString());
				String eDate = Functions.formatText(endDateEdit.getText().toString());
				if (TextUtils.isEmpty(sDate) || TextUtils.isEmpty(eDate)) {
					// 判断起始或者结束时间不能为空
					promptTrade("起始时间或者结束时间不能为空");
				} else if (toDateNumber(sDate).compareTo(toDateNumber(eDate)) > 0) {
					// 判断起始日期不能比结束日期晚
					promptTrade("　　起始日期不能比结束日期晚。");
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("startdate", sDate); // 起始时间
					bundle.putString("enddate", eDate);  // 结束时间
					intent.putExtras(bundle);
					// Result code 1 is the signal to the caller that the bundle holds validated
					// start and end dates.
					setResult(1, intent);
					finish();
				}

			} else if (id == R.id.linear_empty) {
				// Like the top view, the empty area dismisses the screen without setting a result.
				finish();
			}
		}
	};

	// 将 yyyy-MM-dd 格式的日期转换为 yyyyMMdd 数字字符串, 便于比较
	private String toDateNumber(String date) {
		String[] d = date.split("-");
		// Weighting year by 10000 and month by 100 packs each part into fixed positions, so month
		// 3 and day 7 give the same last four digits, 0307, whether the text was written "3-7" or
		// "03-07".
		return String.valueOf(Functions.parseInt(d[0])*10000 + Functions.parseInt(d[1])*100 + Functions.parseInt(d[2]));
	}
}
