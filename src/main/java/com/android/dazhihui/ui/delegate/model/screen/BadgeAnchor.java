/*
 * Lists the edges, content edges and centre lines a badge can be aligned to on the horizontal or
 * vertical axis.
 */
package com.android.dazhihui.ui.delegate.model.screen;

/**
 * 红点位置锚点
 */
public enum BadgeAnchor {
    LEFT, TOP, RIGHT, BOTTOM,
    CONTENT_LEFT, CONTENT_TOP, CONTENT_RIGHT, CONTENT_BOTTOM,
    CENTER_X, CENTER_Y,
    LEFT_EDGE_CENTER_X, TOP_EDGE_CENTER_Y, RIGHT_EDGE_CENTER_X, BOTTOM_EDGE_CENTER_Y;
}
