/*
 * Robolectric tests of RiskAbilityQuery, opened with no extras, and of the RiskEvaluationNew
 * questionnaire it starts. Each test logs a customer in, builds the screen and waits until a date
 * field has text, which shows the level query has answered. The screen also puts the level in the
 * static RiskAbilityQuery.riskLevel, which the tests read. The last test answers the
 * questionnaire, then pauses and resumes the query screen, after which the new level and today's
 * test date appear.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.testing.Stand;
import com.android.dazhihui.testing.TradeStand;
import com.android.dazhihui.ui.delegate.model.TradeManager;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The risk-level screen as the trade menus open it (no extras: the stock account's level, 12282). */
@RunWith(RobolectricTestRunner.class)
public class RiskAbilityQueryTest {
    private TradeStand stand;

    @Before
    public void start() throws Exception {
        stand = new TradeStand();
    }

    @After
    public void stop() {
        stand.stop();
    }

    /**
     * The fields are empty until the query answers, so an empty result means not yet loaded.
     */
    private static String text(RiskAbilityQuery screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCustomersRiskLevel() throws Exception {
        stand.login("10001", "111111");
        RiskAbilityQuery screen = Robolectric.buildActivity(RiskAbilityQuery.class).setup().get();
        // The query answers later; a non-empty test date marks that the fields are filled.
        assertTrue(Stand.until(() -> text(screen, R.id.tv_test_date).length() > 0, 10000));
        assertEquals("C3稳健型", RiskAbilityQuery.riskLevel);
        assertEquals("20250102", text(screen, R.id.tv_test_date));
        assertEquals("20991231", text(screen, R.id.tv_dq_date));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_invest_term).getVisibility());
        assertEquals("3-5年", text(screen, R.id.tv_invest_term));
    }

    @Test
    public void anExpiredAssessmentAsksForANewTest() throws Exception {
        stand.login("10002", "222222");
        RiskAbilityQuery screen = Robolectric.buildActivity(RiskAbilityQuery.class).setup().get();
        // For the expired customer the due date field is waited on, and a toast asks for a new
        // test.
        assertTrue(Stand.until(() -> text(screen, R.id.tv_dq_date).length() > 0, 10000));
        assertEquals("您的风险测评已过期，请再次参加测评。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theTestButtonTakesTheQuestionnaireAndTheNewLevelShowsOnReturn() throws Exception {
        stand.login("10002", "222222");
        // The controller is kept so the screen can later be paused and resumed as when returning
        // from the questionnaire.
        ActivityController<RiskAbilityQuery> query = Robolectric.buildActivity(RiskAbilityQuery.class).setup();
        assertTrue(Stand.until(() -> text(query.get(), R.id.tv_dq_date).length() > 0, 10000));
        query.get().findViewById(R.id.btn).performClick();
        // The started intent is taken from the shadow and used to build the questionnaire, which
        // Robolectric does not start by itself.
        Intent next = shadowOf(query.get()).getNextStartedActivity();
        assertEquals(RiskEvaluationNew.class.getName(), next.getComponent().getClassName());
        RiskEvaluationNew test = Robolectric.buildActivity(RiskEvaluationNew.class, next).setup().get();
        LinearLayout questions = test.findViewById(R.id.ll_questions);
        // Eight children make four questions, each a title TextView followed by its RadioGroup.
        assertTrue(Stand.until(() -> questions.getChildCount() == 8, 10000));
        assertEquals("1.您的年龄是？", ((TextView) questions.getChildAt(0)).getText().toString());
        // one question left open: refused, the form stays
        for (int i = 1; i < 6; i += 2) {
            ((RadioGroup) questions.getChildAt(i)).getChildAt(2).performClick();
        }
        // Questions 1 to 3 got their third option, index 2, while the fourth, at child 7, got
        // none, so submitting is refused with a message naming question 4.
        test.findViewById(R.id.submit_btn).performClick();
        assertTrue(Stand.until(() -> "请回答第4题".equals(TradeStand.shownMessage(test)), 10000));
        // TradeStand.confirm presses the message's confirm button so the form can be used again.
        TradeStand.confirm(test);
        ((RadioGroup) questions.getChildAt(7)).getChildAt(3).performClick();
        // With question 4 given its fourth option the submission is accepted and the score and
        // level are shown.
        test.findViewById(R.id.submit_btn).performClick();
        assertTrue(Stand.until(() -> "测评完成，您的得分为13分，风险等级为C4积极型。".equals(TradeStand.shownMessage(test)), 10000));
        TradeStand.confirm(test);
        // Confirming the result message closes the questionnaire.
        assertTrue(test.isFinishing());
        // Pausing and resuming the query screen stands for coming back to it and makes it show the
        // level again.
        query.pause().resume();
        // The new test date is today's, as given by TradeManager.getDate(0).
        assertTrue(Stand.until(() -> text(query.get(), R.id.tv_test_date).equals(TradeManager.getDate(0)), 10000));
        assertEquals("C4积极型", RiskAbilityQuery.riskLevel);
    }
}
