package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;

import java.util.ArrayList;

/**
 * The fund-company accounts: 基金开户 the companies where the customer has none yet (FundCompanyFragment),
 * 基金账户查询 the accounts opened (FundAccountQueryFragment). The extras (str6225 the appropriateness
 * value, xjb the cash-bao company only) are the pages' arguments; an account opened reloads the companies.
 */
public class FundAccountMenu extends TradeTabBaseActivity {
    @Override
    public String getTitleText() {
        return "基金账户";
    }

    @Override
    public int getMenuArrayResId() {
        return R.array.FundAccountMenu;
    }

    @Override
    public void loadFragments(ArrayList<Fragment> fragments) {
        fragments.add(new FundCompanyFragment());
        fragments.add(new FundAccountQueryFragment());
        for (Fragment page : fragments) {
            page.setArguments(getIntent().getExtras());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && getCurrentFragment() instanceof FundCompanyFragment) {
            ((FundCompanyFragment) getCurrentFragment()).show();
        }
    }
}
