/*
 * Stand-in for the UnionPay UPOMP payment plugin SDK (com.unionpay.upomp.lthj.*), outside code
 * that no registry serves: plain classes with only the members the app calls.
 * LineFrameView: the plugin's framed text row.
 */
package com.unionpay.upomp.lthj.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LineFrameView extends TextView {
    public LineFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
