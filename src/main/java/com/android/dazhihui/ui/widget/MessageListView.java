package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the message screens' entries.
 */
public class MessageListView extends ListView {

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
