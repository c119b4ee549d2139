package com.android.dazhihui.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Drawable and bitmap helpers for icons that follow a text or theme colour.
 */
public class DrawableUtils {

	/**
	 * A copy of the bitmap painted in one colour: every pixel takes the colour, keeping its own
	 * alpha (so an icon's shape stays and only its colour changes).
	 */
	public static Bitmap tintBitmap(Bitmap source, int color) {
		Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return out;
	}

	/** The drawable of a resource, a new instance the caller may change. */
	public static android.graphics.drawable.Drawable getDrawable(android.content.Context context, int resId) {
		return context.getResources().getDrawable(resId, context.getTheme()).mutate();
	}

	/** The drawable of a resource painted in one colour (its shape kept). */
	public static android.graphics.drawable.Drawable getTintedDrawable(android.content.Context context, int resId, int color) {
		android.graphics.drawable.Drawable drawable = getDrawable(context, resId);
		drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		return drawable;
	}
}
