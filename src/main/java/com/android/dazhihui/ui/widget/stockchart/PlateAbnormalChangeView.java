package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.AbnormalChangeVo;
import com.android.dazhihui.ui.model.stock.StockVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The abnormal-plate page: the index's line of the day (PlateAbnormalChangeChartView) with a
 * marker at each minute a plate moved abnormally; the selected marker's plate and time show below.
 */
public class PlateAbnormalChangeView extends LinearLayout {
    private final Map<String, List<AbnormalChangeVo.dataItem>> changesByTime = new HashMap<>();
    private PlateAbnormalChangeChartView chart;
    private TextView selectedView;
    private String selectedChangeTime;
    private int lastMinute = -1;

    public PlateAbnormalChangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        chart = (PlateAbnormalChangeChartView) findViewById(R.id.plate_abnormal_chart);
        chart.setHolder(this);
        selectedView = (TextView) findViewById(R.id.plate_abnormal_selected);
    }

    /** The day's moves (the 3001/401 reply), grouped by their minute (HHMM). */
    public void setChanges(AbnormalChangeVo vo) {
        changesByTime.clear();
        for (AbnormalChangeVo.dataItem item : vo.data == null ? new ArrayList<AbnormalChangeVo.dataItem>() : vo.data) {
            if (!changesByTime.containsKey(item.time)) {
                changesByTime.put(item.time, new ArrayList<AbnormalChangeVo.dataItem>());
            }
            changesByTime.get(item.time).add(item);
        }
        chart.invalidate();
    }

    /** The index's minute line so far. */
    public void setLine(StockVo index) {
        int length = index.getMinLength();
        lastMinute = length == 0 ? -1 : index.getMinData()[length - 1][0];
        chart.setData(index.getMinData(), length, index.getCp(), index.getmDecimalLen());
    }

    public List<AbnormalChangeVo.dataItem> getChangeItems(String time) {
        return changesByTime.get(time);
    }

    /** A move shows once the line has reached its minute. */
    public boolean isItemVisible(AbnormalChangeVo.dataItem item) {
        return Integer.parseInt(item.time) <= lastMinute;
    }

    /** The selected marker as time+code. */
    public String getSelectedChangeTime() {
        return selectedChangeTime;
    }

    public void setSelectedChangeTime(String timeAndCode) {
        selectedChangeTime = timeAndCode;
        String[] parts = timeAndCode.split("\\+");
        for (AbnormalChangeVo.dataItem item : changesByTime.get(parts[0])) {
            if (item.code.equals(parts[1])) {
                selectedView.setText(ChartFormat.formatTime(Integer.parseInt(item.time)) + "  " + item.name);
            }
        }
        chart.invalidate();
    }
}
