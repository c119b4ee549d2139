package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

/**
 * Emoji text helpers: a face shown as a picture is sent as its text code.
 */
public class EmojiUtils {

	/** The message text of a span: each face picture becomes its code ("[微笑]"), other text stays. */
	public static String toMessageString(SpannableString text, Context context) {
		StringBuilder out = new StringBuilder(text.toString());
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		// replaced from the end so the earlier offsets stay valid
		for (int i = spans.length - 1; i >= 0; i--) {
			ImageSpan span = spans[i];
			if (span.getSource() != null) {
				out.replace(text.getSpanStart(span), text.getSpanEnd(span), span.getSource());
			}
		}
		return out.toString();
	}
}
