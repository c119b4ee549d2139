package com.mobile.update;

import com.android.dazhihui.R;

/**
 * The resources of the plugin's card list (BankCardListAdapter): layouts, view ids, action texts
 * and icons.
 */
public class ResIds {

    public static int bankCardGroupLayout() {
        return R.layout.upomp_bankcard_group;
    }

    public static int bankCardTitleId() {
        return R.id.upomp_card_title;
    }

    public static int bankCardIndicatorId() {
        return R.id.upomp_card_indicator;
    }

    public static int defaultCardMarkId() {
        return R.id.upomp_card_default_mark;
    }

    public static int defaultCardIndicator() {
        return R.drawable.upomp_card_indicator_default;
    }

    public static int normalCardIndicator() {
        return R.drawable.upomp_card_indicator_normal;
    }

    public static int bankCardChildLayout() {
        return R.layout.upomp_bankcard_child;
    }

    public static int bankCardChildLabelId() {
        return R.id.upomp_card_action_label;
    }

    public static int bankCardChildIconId() {
        return R.id.upomp_card_action_icon;
    }

    /** First action of every card: query its balance. */
    public static int cardActionText() {
        return R.string.upomp_card_action_balance;
    }

    public static int cardActionIcon() {
        return R.drawable.upomp_card_action_balance;
    }

    /** Offered on non-default cards only: make it the default card. */
    public static int nonDefaultCardActionText() {
        return R.string.upomp_card_action_set_default;
    }

    public static int nonDefaultCardActionIcon() {
        return R.drawable.upomp_card_action_set_default;
    }

    /** Last action of every card: unbind it. */
    public static int lastCardActionText() {
        return R.string.upomp_card_action_delete;
    }

    public static int lastCardActionIcon() {
        return R.drawable.upomp_card_action_delete;
    }
}
