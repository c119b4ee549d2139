package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A function icon with a corner mark for editing "my functions": "+" when the function can be
 * added, "−" when it is in the list and can be taken out; a function that may not be taken out
 * (a default one) shows no mark and cannot be checked. A "new" flag marks new functions.
 */
public class CheckImageView extends FrameLayout {
	private final ImageView imageView;
	private final TextView checkView;
	private final TextView newView;
	private boolean isAdded;
	private boolean canCheck = true;
	private int checkVisibility = VISIBLE;

	public CheckImageView(Context context) {
		this(context, null);
	}

	public CheckImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int size = (int) (32 * context.getResources().getDisplayMetrics().density);
		imageView = new ImageView(context);
		addView(imageView, new LayoutParams(size, size, Gravity.CENTER));
		checkView = new TextView(context);
		checkView.setTextSize(12);
		addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		newView = new TextView(context);
		newView.setText("new");
		newView.setTextSize(9);
		newView.setTextColor(0xffff4040);
		newView.setVisibility(GONE);
		addView(newView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		refreshCheckImage();
	}

	public void setImage(Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void showNewFlag(boolean show) {
		newView.setVisibility(show ? VISIBLE : GONE);
	}

	public void setCheckImageVisibility(int visibility) {
		checkVisibility = visibility;
		refreshCheckImage();
	}

	/** true: the function can be added ("+"); false: it is in the list ("−"). */
	public void setIsAdded(boolean isAdded) {
		this.isAdded = isAdded;
		refreshCheckImage();
	}

	/** A function already in the user's own list shows as one that can be taken out. */
	public void setSelfSelect(boolean selfSelect) {
		setIsAdded(!selfSelect);
	}

	public boolean getIsAdded() {
		return isAdded;
	}

	public void setCanCheck(boolean canCheck) {
		this.canCheck = canCheck;
		refreshCheckImage();
	}

	public boolean getCanCheck() {
		return canCheck;
	}

	/** A function of the user's list in edit mode: checkable, marked for taking out. */
	public void resetCheck() {
		canCheck = true;
		isAdded = false;
		refreshCheckImage();
	}

	public void refreshCheckImage() {
		checkView.setText(isAdded ? "+" : "−");
		checkView.setVisibility(canCheck ? checkVisibility : GONE);
	}
}
