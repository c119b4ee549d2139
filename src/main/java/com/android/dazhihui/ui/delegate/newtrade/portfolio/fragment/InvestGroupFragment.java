/*
 * Lists the stocks of one model portfolio setting and opens the screens that change it.
 * showPositions reads the setting's positions from PositionDataSource into a plain list. Each
 * button starts its screen with the model capital and the setting, and a result code of 2 switches
 * to the setting sent back and redraws the list.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.data.cache.PositionDataSource;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosHisScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.ChangePosScreen;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.data.PositionItem;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseFragment;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * The model portfolio page of the portfolio screen: the stocks of the setting last edited with their
 * shares; 调仓 opens ChangePosScreen on it (a model capital of 1 000 000), 调仓历史 its changes.
 */
public class InvestGroupFragment extends DelegateBaseFragment implements View.OnClickListener {
    private static final String MODEL_CAPITAL = "1000000";
    /**
     * The setting that is shown and passed on. It starts at "1" and changes only through
     * onActivityResult.
     */
    private String setting = "1";
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.invest_group_fragment, container, false);
        listView = (ListView) root.findViewById(R.id.listView);
        root.findViewById(R.id.btn_change_pos).setOnClickListener(this);
        root.findViewById(R.id.btn_change_pos_his).setOnClickListener(this);
        showPositions();
        return root;
    }

    private void showPositions() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        NumberFormat percent = NumberFormat.getPercentInstance();
        // The percent format multiplies by 100 and keeps at most two decimals, so "0.2500" shows
        // as 25% and "0.1234" as 12.34%. A percent that is not a decimal number makes new
        // BigDecimal throw.
        percent.setMaximumFractionDigits(2);
        for (PositionItem item : PositionDataSource.getInstance().getPositions(null, setting)) {
            adapter.add(item.getName() + "  " + item.getCode() + "  " + percent.format(new BigDecimal(item.getPercent())));
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any click other than 调仓 opens the history.
        Intent intent = new Intent(getActivity(), v.getId() == R.id.btn_change_pos ? ChangePosScreen.class : ChangePosHisScreen.class);
        intent.putExtra("captial_key", MODEL_CAPITAL);
        intent.putExtra("seting_key", setting);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, or a result with no data, leaves the list as it was.
        if (resultCode == 2 && data != null) {
            setting = data.getStringExtra("seting_key");
            showPositions();
        }
    }
}
