package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketResponse2;
import com.android.dazhihui.network.protocol.Request;
import com.android.dazhihui.network.protocol.Response;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.newtrade.packet.TradePacket;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * A trade form under a back-and-title header: it sends its calls (send) and hands each successful
 * reply to onReply; a failed one is shown as the server's message.
 */
public abstract class TradeFormActivity extends DelegateBaseActivity
        implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    /** The extras the screen was opened with (empty without any). */
    protected Bundle extras;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
    }

    /** Shows the form layout: its header (mainmenu_upbar) under this screen, its button submit_btn running submit(). */
    protected void showForm(int layout) {
        setContentView(layout);
        ((DzhHeader) findViewById(R.id.mainmenu_upbar)).setup(this, this);
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /** The form's button (submit_btn) was pressed; nothing to do here. */
    protected void submit() {
    }

    /** The header's title. */
    protected abstract String title();

    /** A successful reply to req. */
    protected abstract void onReply(Request req, TradeResult result);

    @Override
    public void handleResponse(Request req, Response response) {
        super.handleResponse(req, response);
        TradePacket packet = ((PacketResponse2) response).getPacket();
        if (TradePacket.checkResponse(packet, this)) {
            TradeResult result = TradeResult.parse(packet.getPayload());
            if (!result.isSuccess()) {
                promptTrade(result.getMessage());
            } else {
                onReply(req, result);
            }
        }
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
        config.title = title();
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
    }

    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }
}
