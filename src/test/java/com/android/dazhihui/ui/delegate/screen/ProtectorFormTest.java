/*
 * Opens ProtectorForm the way a user does, through the 更多 checklist menu helpers of
 * TradeChecklistMenuTest. It first checks the prompt shown for empty content, which appears
 * without any server wait. It then checks that a real complaint is accepted by the TradeStand
 * server with a serial number and that the field is cleared afterwards.
 */
package com.android.dazhihui.ui.delegate.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeScreens;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.screen.trade.TradeChecklistMenuTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 投资者保护 from the 更多 list: a complaint sent (12596) and taken with its serial no.; an empty one refused. */
@RunWith(RobolectricTestRunner.class)
public class ProtectorFormTest {
    private TradeStand trade;

    @Before
    public void start() throws Exception {
        trade = new TradeStand();
        trade.login("10001", "111111");
    }

    @After
    public void stop() {
        trade.stop();
    }

    @Test
    public void aComplaintIsTakenAndAnEmptyOneRefused() throws Exception {
        ProtectorForm form = TradeScreens.open(ProtectorForm.class, TradeChecklistMenuTest.tap(TradeChecklistMenuTest.open(0), "投资者保护"));
        // The field is still empty here, so the refusal is checked at once, before any request
        // could be answered.
        form.findViewById(R.id.submit_btn).performClick();
        TradeScreens.says(form, "请填写投诉或建议内容");

        EditText content = form.findViewById(R.id.et_content);
        content.setText("委托成交后资金未及时到账");
        form.findViewById(R.id.submit_btn).performClick();
        // Only the start of the message is checked, so any text after the serial number may vary.
        assertTrue(Stand.until(() -> TradeStand.shownMessage(form).startsWith("已受理，编号TS101"), 10000));
        // Once the complaint is accepted, the content field is emptied.
        assertEquals("", content.getText().toString());
    }
}
