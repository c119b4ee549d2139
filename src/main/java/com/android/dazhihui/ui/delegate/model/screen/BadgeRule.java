/*
 * Pairs a BadgeAnchor with an offset in pixels (callers pass dipToPx results) for one axis, and
 * has no setters.
 */
package com.android.dazhihui.ui.delegate.model.screen;

/**
 * 红点位置规则
 */
public class BadgeRule {
    private BadgeAnchor anchor;
    private int offset;

    public BadgeRule(BadgeAnchor anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    public BadgeAnchor getAnchor() {
        return anchor;
    }

    public int getOffset() {
        return offset;
    }
}
