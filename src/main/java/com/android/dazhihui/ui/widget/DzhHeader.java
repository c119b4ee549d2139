package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.ThemeMode;
import com.android.dazhihui.util.AppConfig;

/**
 * The title bar of a screen. The screen fills a TitleConfig in createTitleObj; refresh shows it.
 * The style bits say which children the bar has; a tapped child reaches the screen's
 * ChildClickListener with its tag (0 back).
 */
public class DzhHeader extends FrameLayout implements View.OnClickListener {
	/** Style bit: a back button on the left, tag 0. */
	public static final int STYLE_BACK = 8;
	/** Style bit: the title text in the middle. */
	public static final int STYLE_TITLE = 32;
	/** Style bit: a picture button on the right (TitleConfig.rightImage), tag 3. */
	public static final int STYLE_RIGHT_IMAGE = 8192;
	/** Style bit: a text button on the right (TitleConfig.rightText), tag 3. */
	public static final int STYLE_RIGHT_TEXT = 16384;

	private final TextView titleView;
	private final TextView backView;
	private final TitleConfig config = new TitleConfig();
	private final android.widget.ImageView rightView;
	private TextView rightTextView;
	/** A page's own bar colour, kept over theme changes; 0 follows the theme. */
	private int backgroundColorRes;

	public DzhHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(18);
		titleView.setTextColor(Color.WHITE);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		backView = new TextView(context);
		backView.setGravity(Gravity.CENTER);
		backView.setTextSize(18);
		backView.setTextColor(Color.WHITE);
		backView.setText("〈");
		backView.setPadding(24, 0, 24, 0);
		backView.setTag(0);
		backView.setOnClickListener(this);
		backView.setVisibility(GONE);
		addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		rightView = new android.widget.ImageView(context);
		rightView.setPadding(24, 0, 24, 0);
		rightView.setTag(3);
		rightView.setOnClickListener(this);
		rightView.setVisibility(GONE);
		addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		rightTextView = new TextView(context);
		rightTextView.setGravity(Gravity.CENTER);
		rightTextView.setTextSize(15);
		rightTextView.setTextColor(Color.WHITE);
		rightTextView.setPadding(24, 0, 24, 0);
		rightTextView.setTag(3);
		rightTextView.setOnClickListener(this);
		rightTextView.setVisibility(GONE);
		addView(rightTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	/** Asks the screen for its title settings, hands it this header and shows them. */
	public void setup(Context context, HeaderListener listener) {
		listener.createTitleObj(context, config);
		listener.getTitle(this);
		refresh();
	}

	public void refresh() {
		titleView.setText(config.title);
		titleView.setVisibility((config.style & STYLE_TITLE) != 0 ? VISIBLE : GONE);
		backView.setVisibility((config.style & STYLE_BACK) != 0 ? VISIBLE : GONE);
		rightView.setImageDrawable(config.rightImage);
		rightView.setVisibility((config.style & STYLE_RIGHT_IMAGE) != 0 && config.rightImage != null ? VISIBLE : GONE);
		rightTextView.setText(config.rightText);
		rightTextView.setVisibility((config.style & STYLE_RIGHT_TEXT) != 0 ? VISIBLE : GONE);
		changeLookFace();
	}

	/** Changes the text of the right text button (style bit STYLE_RIGHT_TEXT). */
	public void setRightText(String text) {
		config.rightText = text;
		rightTextView.setText(text);
	}

	/** Redraws the bar in the app's current theme. */
	public void changeLookFace() {
		if (backgroundColorRes != 0) {
			setBackgroundColor(getResources().getColor(backgroundColorRes));
			return;
		}
		ThemeMode mode = AppConfig.getInstance().getThemeMode();
		setBackgroundColor(getResources().getColor(
				mode == ThemeMode.WHITE ? R.color.theme_white_head_bg_color : R.color.menutem_bg_color));
	}

	@Override
	public void onClick(View v) {
		if (config.listener != null) {
			config.listener.OnChildClick(v);
		}
	}

	/** Gives the bar its own text and background colours (resource ids) in every theme. */
	public void setColors(int textColorRes, int backgroundColorRes) {
		this.backgroundColorRes = backgroundColorRes;
		titleView.setTextColor(getResources().getColor(textColorRes));
		backView.setTextColor(getResources().getColor(textColorRes));
		changeLookFace();
	}

	/** What a screen's header shows; style is a set of bit flags for the children it has. */
	public static class TitleConfig {
		public int style;
		public String title;
		public ChildClickListener listener;
		/** The picture of the right button (style bit STYLE_RIGHT_IMAGE, tag 3). */
		public android.graphics.drawable.Drawable rightImage;
		/** The text of the right text button (style bit STYLE_RIGHT_TEXT, tag 3). */
		public String rightText;
	}

	/** The screen side of a header: fills its settings and receives the header. */
	public interface HeaderListener {
		void createTitleObj(Context context, TitleConfig config);

		void getTitle(DzhHeader header);
	}

	public interface ChildClickListener {
		/** A child of the bar was tapped; its tag tells which. */
		boolean OnChildClick(View view);
	}
}
