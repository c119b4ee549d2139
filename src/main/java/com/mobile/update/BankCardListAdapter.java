/*
 * Presents the cards in AppSession's shared bankCardList as an expandable list for
 * BankCardInfoActivity. Each card is one group row, and expanding it shows two or three action
 * rows. Every method reads the session list again by position instead of keeping a copy, so counts
 * and rows follow whatever the list holds when the list view asks. A card's isDefault flag,
 * compared with "1", decides both how many children it has and which action fills its second child
 * row, so getChildrenCount and getChildView must stay in step.
 */
package com.mobile.update;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unionpay.upomp.lthj.plugin.model.GetBundleBankCardList;
import com.unionpay.upomp.lthj.plugin.ui.BankCardInfoActivity;
import com.unionpay.upomp.lthj.widget.LineFrameView;

public class BankCardListAdapter extends BaseExpandableListAdapter {
    /**
     * Used only as the Context for inflating rows.
     */
    final BankCardInfoActivity activity;

    public BankCardListAdapter(BankCardInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * Casts the session entry at groupPosition; an index outside the list throws, and so does an
     * entry of another type.
     */
    public GetBundleBankCardList getCard(int groupPosition) {
        return (GetBundleBankCardList) AppSession.getInstance().bankCardList.get(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getChild(int arg0, int arg1) {
        return null;
    }

    @Override // android.widget.ExpandableListAdapter
    public long getChildId(int arg0, int arg1) {
        return arg1;
    }

    /**
     * Inflates a new row on each call and chooses its label and icon from the child position.
     */
    @Override // android.widget.ExpandableListAdapter
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        int icon;
        View child = LayoutInflater.from(this.activity).inflate(ResIds.bankCardChildLayout(), null);
        TextView label = (TextView) child.findViewById(ResIds.bankCardChildLabelId());
        ImageView pict = (ImageView) child.findViewById(ResIds.bankCardChildIconId());
        // A default card has two children, so position 1 is its last row and gets the last-card
        // action. Any other card has three: position 1 gets the non-default action and position 2
        // the last-card action. So both kinds of card end with the same action.
        switch (childPosition) {
            case 0:
                label.setText(ResIds.cardActionText());
                icon = ResIds.cardActionIcon();
                break;
            case 1:
                if ("1".equals(((GetBundleBankCardList) AppSession.getInstance().bankCardList.get(groupPosition)).isDefault)) {
                    label.setText(ResIds.lastCardActionText());
                    icon = ResIds.lastCardActionIcon();
                    break;
                } else {
                    label.setText(ResIds.nonDefaultCardActionText());
                    icon = ResIds.nonDefaultCardActionIcon();
                    break;
                }
            case 2:
                label.setText(ResIds.lastCardActionText());
                icon = ResIds.lastCardActionIcon();
                break;
            // A position past these cases returns the inflated row with the layout's own label and
            // no icon set.
            default:
                return child;
        }
        pict.setImageResource(icon);
        return child;
    }

    // The default card offers one action fewer than the others
    @Override // android.widget.ExpandableListAdapter
    public int getChildrenCount(int groupPosition) {
        // Requires isDefault to be non-null, since equals is called on it. For example, a card
        // with isDefault "0" gets 3 children and one with "1" gets 2.
        return ((GetBundleBankCardList) AppSession.getInstance().bankCardList.get(groupPosition)).isDefault.equals("1") ? 2 : 3;
    }

    @Override // android.widget.ExpandableListAdapter
    public Object getGroup(int groupPosition) {
        return getCard(groupPosition);
    }

    @Override // android.widget.ExpandableListAdapter
    public int getGroupCount() {
        return AppSession.getInstance().bankCardList.size();
    }

    @Override // android.widget.ExpandableListAdapter
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list view does not treat
        // an id as following a card when the list changes.
        return groupPosition;
    }

    @Override // android.widget.ExpandableListAdapter
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int icon;
        View group = LayoutInflater.from(this.activity).inflate(ResIds.bankCardGroupLayout(), null);
        LineFrameView tip = (LineFrameView) group.findViewById(ResIds.bankCardTitleId());
        GetBundleBankCardList card = (GetBundleBankCardList) AppSession.getInstance().bankCardList.get(groupPosition);
        // The title joins panBank, the type name and the last four characters of pan with no
        // separator; for a pan ending in 7890 the suffix is "7890". pan must be at least four
        // characters long or subSequence throws.
        tip.setText(String.valueOf(card.panBank) + CardTypes.getPanTypeName(card.panType) + card.pan.subSequence(card.pan.length() - 4, card.pan.length()));
        ImageView pict = (ImageView) group.findViewById(ResIds.bankCardIndicatorId());
        if ("1".equals(card.isDefault)) {
            // Non-default rows hide the mark with INVISIBLE, so they keep its space and titles
            // stay aligned.
            group.findViewById(ResIds.defaultCardMarkId()).setVisibility(View.VISIBLE);
            icon = ResIds.defaultCardIndicator();
        } else {
            group.findViewById(ResIds.defaultCardMarkId()).setVisibility(View.INVISIBLE);
            icon = ResIds.normalCardIndicator();
        }
        // The indicator is set as the background, not as the image source the child icons use.
        pict.setBackgroundResource(icon);
        return group;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean hasStableIds() {
        return false;
    }

    @Override // android.widget.ExpandableListAdapter
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    @Override // android.widget.BaseExpandableListAdapter, android.widget.ExpandableListAdapter
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override // android.widget.BaseExpandableListAdapter, android.widget.ExpandableListAdapter
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
