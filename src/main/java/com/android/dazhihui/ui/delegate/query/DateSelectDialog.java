/*
 * Builds a popup on demand with a title, a date picker and a 确定 button. The setters only store
 * options, and show reads them each time it runs, so they must be called before show to take
 * effect. On confirm the popup is dismissed first, then the picker's date is formatted and passed
 * to the listener, if one is set. setWindowAlpha changes the activity window directly, and show
 * never calls it.
 */
package com.android.dazhihui.ui.delegate.query;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/** A popup with a title and a date picker; 确定 hands the date as "yyyy-MM-dd" to the listener. */
public class DateSelectDialog {
    private final Activity activity;
    private String title = "";
    private Calendar calendar;
    private DateSelectedListener listener;

    public interface DateSelectedListener {
        void onDateSelected(String date);
    }

    public DateSelectDialog(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The date the picker starts on; today when none is set. */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setDateSelectedListener(DateSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the popup at the bottom of the window that holds anchor. */
    public void show(View anchor) {
        LinearLayout content = new LinearLayout(this.activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(this.activity);
        titleView.setText(this.title);
        titleView.setGravity(Gravity.CENTER);
        final DatePicker picker = new DatePicker(this.activity);
        // The picker starts on the current date when no calendar is set.
        Calendar start = this.calendar != null ? this.calendar : Calendar.getInstance();
        // Calendar.MONTH and DatePicker both count months from 0, so the month passes through
        // unchanged. The null listener means date changes go unreported until 确定.
        picker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), null);
        // Each bound is applied only when it was set, so a null end stays open.
        if (this.minDate != null) {
            picker.setMinDate(this.minDate.getTimeInMillis());
        }
        if (this.maxDate != null) {
            picker.setMaxDate(this.maxDate.getTimeInMillis());
        }
        Button confirm = new Button(this.activity);
        confirm.setText("确定");
        content.addView(titleView);
        content.addView(picker);
        content.addView(confirm);

        // The width always matches the parent, and the height fills the window only with
        // fullScreen. The last argument, true, makes the popup focusable.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                this.fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The listener stored at the time show runs is used. It also fires on 确定, because the
        // click dismisses the popup.
        popup.setOnDismissListener(this.dismissListener);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dismiss listener runs before onDateSelected.
                popup.dismiss();
                if (listener != null) {
                    // The picker's month is 0-based, so month 0 becomes "01". Locale.US keeps the
                    // digits ASCII under any device locale.
                    listener.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d",
                            picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
                }
            }
        });
        // The anchor only supplies the window, and the zero offsets pin the popup to the bottom
        // edge.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * These are optional picker bounds, and null means unbounded.
     */
    private Calendar minDate;
    private Calendar maxDate;
    private boolean fullScreen;
    private PopupWindow.OnDismissListener dismissListener;

    /** The dates the picker offers: from minDate to maxDate; null leaves that end open. */
    public void setDateRange(Calendar minDate, Calendar maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    /** True: the popup fills the window's height. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Dims (below 1) or restores (1) the screen behind the popup. */
    public void setWindowAlpha(float alpha) {
        // The layout params must be written back with setAttributes for the alpha change to take
        // effect.
        android.view.WindowManager.LayoutParams params = this.activity.getWindow().getAttributes();
        params.alpha = alpha;
        this.activity.getWindow().setAttributes(params);
    }
}
