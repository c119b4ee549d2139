package com.android.dazhihui.ui.delegate.screen.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.domain.FundCommitmentData;
import com.android.dazhihui.ui.widget.BaseDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A fund's commitment: its text from the server (12384) and its signing (12386), as the commitment list opens the page. */
@RunWith(RobolectricTestRunner.class)
public class FundsSingleCommitmentDetailTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
        stand.login("10001", "111111");
    }

    @After
    public void stop() {
        stand.stop();
    }

    private static FundsSingleCommitmentDetail open(String fund, String company, String title, String code) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundsSingleCommitmentDetail.class);
        intent.putExtra("isneedsign", true);
        intent.putExtra("data", new FundCommitmentData(fund, company, "", title + "\u0002" + code + "\u00020\u0002"));
        FundsSingleCommitmentDetail screen = Robolectric.buildActivity(FundsSingleCommitmentDetail.class, intent).setup().get();
        TextView content = screen.findViewById(R.id.tv_content);
        assertTrue(Stand.until(() -> content.getText().length() > 0, 10000));
        assertEquals(title, ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        return screen;
    }

    private static String awaitMessage(FundsSingleCommitmentDetail screen, String before) throws InterruptedException {
        Stand.until(() -> TradeStand.shownMessage(screen) != null && !TradeStand.shownMessage(screen).equals(before), 10000);
        return TradeStand.shownMessage(screen);
    }

    @Test
    public void theTextIsShownAndSignedOnceAgreed() throws Exception {
        FundsSingleCommitmentDetail screen = open("161005", "80000222", "富国天惠基金风险揭示书", "D001");
        assertTrue(((TextView) screen.findViewById(R.id.tv_content)).getText().toString().startsWith("基金投资有风险"));

        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("\t\t请仔细阅读并接受相关条款", awaitMessage(screen, null));

        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("富国天惠基金风险揭示书签署成功", awaitMessage(screen, "\t\t请仔细阅读并接受相关条款"));
    }

    @Test
    public void aFundRiskierThanTheCustomerAsksOnceMoreBeforeSigning() throws Exception {
        FundsSingleCommitmentDetail screen = open("502056", "80000223", "分级基金风险揭示书", "D002");
        ((CheckBox) screen.findViewById(R.id.checkbox)).setChecked(true);
        screen.findViewById(R.id.btn_confirm).performClick();
        String warning = awaitMessage(screen, null);
        assertTrue(warning, warning.contains("高于您当前的风险承受能力"));

        ((BaseDialog) screen.getFragmentManager().findFragmentByTag("")).getDialog().findViewById(R.id.confirm).performClick();
        assertEquals("分级基金风险揭示书签署成功", awaitMessage(screen, warning));
    }

    @Test
    public void aRightWithoutAnAgreementOpensAnEmptyPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundsSingleCommitmentDetail.class)
                .putExtras(TradeSignProtocolScreen.agreement(new java.util.Hashtable<>()));
        FundsSingleCommitmentDetail screen = Robolectric.buildActivity(FundsSingleCommitmentDetail.class, intent).setup().get();
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }
}
