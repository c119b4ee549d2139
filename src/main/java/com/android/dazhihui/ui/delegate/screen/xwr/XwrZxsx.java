package com.android.dazhihui.ui.delegate.screen.xwr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * Credit authorization (征信授信) of the micro-loan: type 1 before a risk evaluation, 2 after one. Its
 * 确认 goes on to the agreement's signing (12376).
 */
public class XwrZxsx extends XwrTradeMenu {
    @Override
    protected void init(Bundle savedInstanceState) {
        title = "征信授信";
        super.init(savedInstanceState);
    }

    @Override
    protected void showItems() {
        setContentView(R.layout.xwr_zxsx);
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getIntExtra("type", 2) == 1
                ? "您尚未进行风险测评，授信前请先完成风险测评。" : "征信授信将查询您的征信记录，确认后进入协议签署。");
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XwrZxsx.this, CashBaoQuirys.class);
                intent.putExtra("id_Mark", 12376);
                intent.putExtra("name_Mark", "小微融协议签署");
                intent.putExtra("isxwrsign", true);
                startActivity(intent);
            }
        });
    }
}
