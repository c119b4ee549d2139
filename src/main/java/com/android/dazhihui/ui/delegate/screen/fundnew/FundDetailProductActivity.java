/*
 * The screen lists a fund's details and offers the matching order when the fund can be bought.
 * init turns the intent extras into a read-only list of labelled lines. createTitleObj and
 * OnChildClick both read the same productStatus extra: the first decides whether the header gets a
 * right-hand text, and the second picks the order screen's id. A click opens FundEntrustNew only
 * for the view tagged 3.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.StringListAdapter;
import com.android.dazhihui.ui.screen.stock.TitledScreen;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A fund found by the product search (extras productCode, productName, productValue, productStatus
 * ...): its lines, and the header's 认购/申购 button, while its status allows one, opens the order.
 */
public class FundDetailProductActivity extends TitledScreen {
    @Override
    protected String readTitle(Bundle extras) {
        return extras.getString("productName", "");
    }

    /**
     * Falls back to an empty Bundle, so every lookup below returns its default when the activity
     * was started without extras.
     */
    private Bundle extras() {
        return getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        Bundle extras = extras();
        // A missing field still shows its label with an empty value, and the company line uses
        // productCompanyId when productCompanyName is absent.
        String[] rows = {"基金代码：" + extras.getString("productCode", ""), "净值：" + extras.getString("productValue", ""),
                "状态：" + extras.getString("productStatus", ""), "风险等级：" + extras.getString("productLevel", ""),
                "基金公司：" + extras.getString("productCompanyName", extras.getString("productCompanyId", "")),
                "收费方式：" + extras.getString("productChargeWays", "")};
        ListView list = new ListView(this);
        list.setAdapter(new StringListAdapter(this, rows));
        ((FrameLayout) findViewById(R.id.search_content)).addView(list);
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        super.createTitleObj(context, config);
        String status = extras().getString("productStatus", "");
        if ("可认购".equals(status) || "可申购".equals(status)) {
            config.style |= DzhHeader.STYLE_RIGHT_TEXT;
            // Drops the first character, so 可认购 becomes 认购 and 可申购 becomes 申购.
            config.rightText = status.substring(1);
        }
    }

    @Override
    public boolean OnChildClick(View view) {
        // Calling equals on Integer.valueOf(3) means a null or non-Integer tag just fails the
        // test.
        if (Integer.valueOf(3).equals(view.getTag())) {
            Bundle order = new Bundle();
            order.putString("codes", extras().getString("productCode", ""));
            // getString has no default here, so a missing status gives null, which is not 可认购, and
            // the id becomes 1, as it does for 可申购.
            order.putInt("screenId", "可认购".equals(extras().getString("productStatus")) ? 0 : 1);
            startActivity(FundEntrustNew.class, order);
        }
        // The base handler still runs after the order screen starts.
        return super.OnChildClick(view);
    }
}
