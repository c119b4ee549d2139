package com.android.dazhihui.ui.delegate.screen.newstock.convertiblebond;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.dazhihui.ui.delegate.screen.newstocktwo.OneKeyStock;

/**
 * The convertible-bond subscription tab (可转债申购): today's convertible bonds (12928, the fields of
 * 12924), each with a check box, checked when the account may still subscribe it; one button subscribes
 * the checked ones as OneKeyStock does the new stocks, none checked is refused. Its tab host gives it a
 * listener only while the account's new-bond flag is set, and the tab then shows its red dot.
 */
public class ConBondEntrustOneKey extends OneKeyStock {

    /** Told when the tab's title should carry the new-bond dot. */
    public interface OnBadgeListener {
        void onShowBadge();
    }

    public ConBondEntrustOneKey() {
        listFunction = "12928";
        unit = "张";
        none = "请选择要申购的可转债";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return root;
    }

    @Override
    protected ListAdapter listAdapter(String[] items) {
        return new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, items);
    }

    public void setOnBadgeListener(OnBadgeListener listener) {
        listener.onShowBadge();
    }
}
