/*
 * Wraps a tab title view in a FrameLayout and lays a badge view over it. onLayout first lays out
 * both children normally, then moves the badge to a point picked by the x and y rules. Each rule
 * is an anchor plus an offset, measured against this view's edges or against the title's content
 * box. For a TextView title that box is the drawn text centred in the view, not the whole view.
 * Selection events pass through to the inner title when it is itself a PagerTitleView, and
 * selecting may drop the badge.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.widget.magicIndicator.view.PagerTitleView;

/**
 * A tab title with an optional badge (a red dot) placed by an x and a y BadgeRule; with auto-cancel
 * the badge goes when the tab is chosen.
 */
public class BadgePagerTitleView extends FrameLayout implements PagerTitleView {
    private View innerPagerTitleView;
    private View badgeView;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;
    private boolean autoCancelBadge = true;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public void setInnerPagerTitleView(View innerPagerTitleView) {
        this.innerPagerTitleView = innerPagerTitleView;
        // removeAllViews also drops the badge, so the badge is added back after the title and
        // stays drawn above it.
        removeAllViews();
        addView(innerPagerTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        if (badgeView != null) {
            addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Null removes the badge. */
    public void setBadgeView(View badgeView) {
        // Only the old badge is removed; the title view stays in place.
        if (this.badgeView != null) {
            removeView(this.badgeView);
        }
        this.badgeView = badgeView;
        if (badgeView != null) {
            addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setXBadgeRule(BadgeRule rule) {
        xBadgeRule = rule;
        requestLayout();
    }

    public void setYBadgeRule(BadgeRule rule) {
        yBadgeRule = rule;
        requestLayout();
    }

    public void setAutoCancelBadge(boolean autoCancelBadge) {
        this.autoCancelBadge = autoCancelBadge;
    }

    @Override
    public void onSelected(int index, int count) {
        if (innerPagerTitleView instanceof PagerTitleView) {
            ((PagerTitleView) innerPagerTitleView).onSelected(index, count);
        }
        // The badge is dropped on selection and is not brought back on deselection, so a caller
        // must set it again with setBadgeView.
        if (autoCancelBadge) {
            setBadgeView(null);
        }
    }

    @Override
    public void onDeselected(int index, int count) {
        if (innerPagerTitleView instanceof PagerTitleView) {
            ((PagerTitleView) innerPagerTitleView).onDeselected(index, count);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // There is nothing to place until both the title and the badge are set.
        if (badgeView == null || innerPagerTitleView == null) {
            return;
        }
        View inner = innerPagerTitleView;
        int contentLeft = inner.getLeft();
        int contentRight = inner.getRight();
        int contentTop = inner.getTop();
        int contentBottom = inner.getBottom();
        // Example: a TextView 200px wide at left 0 whose text measures 60px gives contentLeft
        // (0+200-60)/2 = 70 and contentRight 130.
        if (inner instanceof TextView) {
            TextView text = (TextView) inner;
            int textWidth = (int) text.getPaint().measureText(text.getText().toString());
            int textHeight = (int) (text.getPaint().descent() - text.getPaint().ascent());
            contentLeft = (inner.getLeft() + inner.getRight() - textWidth) / 2;
            contentRight = contentLeft + textWidth;
            contentTop = (inner.getTop() + inner.getBottom() - textHeight) / 2;
            contentBottom = contentTop + textHeight;
        }
        // Without a rule the badge's left edge sits at the content's right edge and its top at the
        // content's top, so it hangs off the text's top-right corner.
        int x = xBadgeRule == null ? contentRight : position(xBadgeRule.getAnchor(), contentLeft, contentTop,
                contentRight, contentBottom) + xBadgeRule.getOffset();
        int y = yBadgeRule == null ? contentTop : position(yBadgeRule.getAnchor(), contentLeft, contentTop,
                contentRight, contentBottom) + yBadgeRule.getOffset();
        // The badge keeps the size from the last measure pass; only its position, in this view's
        // own coordinates, is set here.
        badgeView.layout(x, y, x + badgeView.getMeasuredWidth(), y + badgeView.getMeasuredHeight());
    }

    private int position(BadgeAnchor anchor, int contentLeft, int contentTop, int contentRight, int contentBottom) {
        switch (anchor) {
            case LEFT:
                return 0;
            case TOP:
                return 0;
            case RIGHT:
                return getWidth();
            case BOTTOM:
                return getHeight();
            case CONTENT_LEFT:
                return contentLeft;
            case CONTENT_TOP:
                return contentTop;
            case CONTENT_RIGHT:
                return contentRight;
            case CONTENT_BOTTOM:
                return contentBottom;
            case CENTER_X:
            case LEFT_EDGE_CENTER_X:
                // Example: width 200 and badge width 20 give 90, which centres the badge
                // horizontally.
                return (getWidth() - badgeView.getMeasuredWidth()) / 2;
            case CENTER_Y:
            case TOP_EDGE_CENTER_Y:
                return (getHeight() - badgeView.getMeasuredHeight()) / 2;
            case RIGHT_EDGE_CENTER_X:
                // Only half the badge width is subtracted here: width 200 and badge 20 give 190,
                // which centres the badge on the right edge.
                return getWidth() - badgeView.getMeasuredWidth() / 2;
            default:
                // Any other anchor centres the badge on the bottom edge: height minus half the
                // badge height.
                return getHeight() - badgeView.getMeasuredHeight() / 2;
        }
    }
}
