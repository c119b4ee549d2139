package com.android.dazhihui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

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

	/** The drawable of the resource id. */
	public static Drawable getDrawable(Context context, int resId) {
		return ContextCompat.getDrawable(context, resId);
	}

	/** A copy of the drawable of the resource id painted in one colour (see tintBitmap). */
	public static Drawable getTintedDrawable(Context context, int resId, int color) {
		Drawable drawable = getDrawable(context, resId).mutate();
		drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		return drawable;
	}
}
