/*
 * Builds a tabbed subscription screen whose tab names come from the StructuredFundEntrustMenu
 * string array. For each tab name that equals one of two resource strings, it creates a
 * StructuredFundShengouOrRengou fragment with a "tag" argument of "shengou" or "rengou".
 */
package com.android.dazhihui.ui.delegate.screen.structuredfund;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

public class StructuredFundEntrustTabMain extends TradeTabBaseActivity {


    @Override
    protected void init(Bundle savedInstanceState) {
        // The indicator mode is set before the base init runs, so it is already in place during
        // base setup.
        setIndicatorMode(0);
        super.init(savedInstanceState);
    }

    @Override
    public int getMenuArrayResId() {
        return R.array.StructuredFundEntrustMenu;
    }
    @Override
    public void loadFragments(ArrayList<Fragment> fragments) {
        Fragment shenggou;
        Fragment rengou;
        Bundle shengoupar = null;
        Bundle rengoupar = null;
        Resources resources = getResources();
        // A tab name that matches neither string adds no fragment, so the list can be shorter than
        // the tab list. A name that repeats adds one fragment each time it appears.
        for (String entrust:getTabNames()) {
            if (entrust.equals(resources.getString(R.string.HZ_CNSG))) {
                shenggou= new StructuredFundShengouOrRengou();
                shengoupar = new Bundle();
                // Both tabs use the same fragment class; only this "tag" argument differs between
                // them.
                shengoupar.putString("tag","shengou");
                shenggou.setArguments(shengoupar);
                fragments.add(shenggou);
            } else if( entrust.equals(resources.getString(R.string.HZ_CNRG))) {
                rengou = new StructuredFundShengouOrRengou();
                rengoupar = new Bundle();
                rengoupar.putString("tag","rengou");
                rengou.setArguments(rengoupar);
                fragments.add(rengou);
            }
        }
    }

    @Override
    public String getTitleText() {
        return "场内申购认购";
    }
}
