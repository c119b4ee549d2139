/*
 * Fills the shared AppSession card list, opens BankCardInfoActivity under Robolectric and reads
 * rows from BankCardListAdapter. Each card is one group, titled by bank name, card type and the
 * last four digits of the card number, and only the default card shows the default mark. A group's
 * children are that card's actions, and their count and order depend on whether the card is the
 * default.
 */
package com.mobile.update;

import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.unionpay.upomp.lthj.plugin.model.GetBundleBankCardList;
import com.unionpay.upomp.lthj.plugin.ui.BankCardInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BankCardListAdapterTest {

    /**
     * Sets only the fields these tests read; isDefault "1" marks the default card and "0" any
     * other card.
     */
    private static GetBundleBankCardList card(String bank, String type, String pan, String isDefault) {
        GetBundleBankCardList card = new GetBundleBankCardList();
        card.panBank = bank;
        card.panType = type;
        card.pan = pan;
        card.isDefault = isDefault;
        return card;
    }

    @After
    public void clear() {
        // The card list belongs to a singleton, so it is emptied after each test to keep cards
        // from leaking into later tests.
        AppSession.getInstance().bankCardList.clear();
    }

    @Test
    public void listsCardsWithTheirActions() {
        AppSession.getInstance().bankCardList.add(card("工商银行", "01", "6222001234567890", "1"));
        AppSession.getInstance().bankCardList.add(card("招商银行", "02", "6225880011112222", "0"));
        BankCardInfoActivity activity = Robolectric.buildActivity(BankCardInfoActivity.class).setup().get();
        BankCardListAdapter adapter = new BankCardListAdapter(activity);

        assertEquals(2, adapter.getGroupCount());
        View first = adapter.getGroupView(0, false, null, null);
        // Type "01" shows as 借记卡 and "02" as 信用卡, followed by the last four digits, here 7890.
        assertEquals("工商银行借记卡7890", ((TextView) first.findViewById(R.id.upomp_card_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.upomp_card_default_mark).getVisibility());
        View second = adapter.getGroupView(1, false, null, null);
        assertEquals("招商银行信用卡2222", ((TextView) second.findViewById(R.id.upomp_card_title)).getText().toString());
        // The mark of a card that is not the default is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.upomp_card_default_mark).getVisibility());

        // the default card has no "set as default" action
        assertEquals(2, adapter.getChildrenCount(0));
        // On the default card, delete is child 1, the last of its two children, so the third
        // argument, isLastChild, is true.
        assertEquals(activity.getString(R.string.upomp_card_action_delete), label(adapter.getChildView(0, 1, true, null, null)));
        assertEquals(3, adapter.getChildrenCount(1));
        assertEquals(activity.getString(R.string.upomp_card_action_balance), label(adapter.getChildView(1, 0, false, null, null)));
        assertEquals(activity.getString(R.string.upomp_card_action_set_default), label(adapter.getChildView(1, 1, false, null, null)));
        // Any other card gets balance, set default and delete in that order, with delete last.
        assertEquals(activity.getString(R.string.upomp_card_action_delete), label(adapter.getChildView(1, 2, true, null, null)));
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.upomp_card_action_label)).getText().toString();
    }
}
