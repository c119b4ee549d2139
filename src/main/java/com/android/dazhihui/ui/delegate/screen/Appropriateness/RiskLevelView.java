/*
 * Custom view that draws a 280-degree gauge: a gradient ring with a dot at each end, level labels
 * placed along it, a dotted tick track, and a pointer, with the level name and optional score in
 * the middle. setLevels puts the levels on a 0 to 100 scale, each at the centre of an equal slot,
 * and animates myPosition from 0 to the target. Each animation frame calls invalidate. onDraw
 * draws the gauge first and the text second. The geometry is measured once, on the first draw with
 * non-zero width, then cached. A position p is drawn at p*280/100-140 degrees from straight up, so
 * 0 is the left end and 100 the right end.
 */
package com.android.dazhihui.ui.delegate.screen.Appropriateness;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TextMeasure;

import java.math.BigDecimal;

public class RiskLevelView extends View {
	private Paint paint = new Paint();
	private Path arrowPath;
	private int paddingLeft;
	private int paddingRight;
	private int paddingTop;
	private int paddingBottom;
	private int viewHeight;
	private int viewWidth;
	private int centerX;
	private int centerY;
	private int strokeWidth;
	private int outerRadius;
	private int blueColor;
	private int redColor;
	private int whiteColor;
	private int scaleColor;
	private int scaleTextColor;
	private int tickRadius;
	private int scaleTextSize;
	private int textGap;
	private int arrowColor;
	private int arrowHeight;
	private int centerDotRadius;
	private int centerDotColor;
	private int levelTextSize;
	private int infoTextSize;
	private String myScore;
	private String myLevel;
	private int ringLeftColor;
	private int ringMiddleColor;
	private int ringRightColor;

	public RiskLevelView(Context context) {
		super(context);
		initResources();
	}

	public RiskLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	private int ringWidth;
	/**
	 * Colours and sizes are read once here; levelTextSize is reset from its resource again on
	 * every draw.
	 */
	private void initResources() {
		arrowPath = new Path();
		ringWidth = getResources().getDimensionPixelOffset(R.dimen.dip15);
		strokeWidth = getResources().getDimensionPixelOffset(R.dimen.dip5);
		blueColor = getResources().getColor(R.color.bule_color);
		redColor = getResources().getColor(R.color.red);
		whiteColor = getResources().getColor(R.color.white);
		scaleColor = getResources().getColor(R.color.scale_color);
		scaleTextColor = getResources().getColor(R.color.scale_text_color);
		ringLeftColor = getResources().getColor(R.color.outer_ring_left);
		ringMiddleColor = getResources().getColor(R.color.outer_ring_middle);
		ringRightColor = getResources().getColor(R.color.outer_ring_right);
		tickRadius = getResources().getDimensionPixelOffset(R.dimen.dip1);
		textGap = getResources().getDimensionPixelOffset(R.dimen.dip6);
		arrowColor = getResources().getColor(R.color.level_view_arrow);
		arrowHeight = getResources().getDimensionPixelOffset(R.dimen.dip18);
		centerDotRadius = getResources().getDimensionPixelOffset(R.dimen.dip2);
		centerDotColor = getResources().getColor(R.color.level_view_bg);
		scaleTextSize = getResources().getDimensionPixelSize(
				R.dimen.font_smaller);
		levelTextSize = getResources().getDimensionPixelSize(
				R.dimen.font_28sp);
		infoTextSize = getResources().getDimensionPixelSize(
				R.dimen.font_smaller);
	}

	/** 设置结果 */
	public void setMyLevel(String myLevel) {
		this.myLevel = myLevel;
		this.invalidate();
	}

	/** 设置分数 */
	public void setMyScore(String myScore) {
		this.myScore = myScore;
		this.invalidate();
	}


	/**
	 * 设置等级列表和当前等级，并以动画移动指针
	 * @param levels 等级列表
	 * @param myLevel 当前等级
	 */
	public void setLevels(String[] levels, String myLevel) {
		// myLevel must not be null, because equals and length are called on it. The caller passes
		// it through toSafeString.
		myPosition = 0;
		this.myLevel = myLevel;
		this.levels = levels;
		// Example with 4 levels: each slot is 25, so the positions are 12.5, 37.5, 62.5 and 87.5.
		// The loop does not break, so if a name appears twice the later one wins.
		int count = levels.length;
		int totalDegree = 100;
		levelAngles = new float[count];
		float averageDegree = Functions.divide(totalDegree+"", count+"")
				.floatValue();
		for (int i = 0; i < count; i++) {
			levelAngles[i] = i * averageDegree + averageDegree / 2;
			if (this.myLevel.equals(this.levels[i])) {
				myPosition = levelAngles[i];
			}
		}

		// A position of 0 means no exact match. The first level whose first two characters match
		// is then used, and if none matches the pointer stays at the left end.
		if (myPosition == 0) {
			for (int i = 0; i < count; i++) {
				//未完全匹配时按前两位字符匹配等级
				String startMyLevel = this.myLevel.length() < 2 ? this.myLevel : this.myLevel.substring(0, 2);
				String startStaticLevel = this.levels[i].length() < 2 ? this.levels[i] : this.levels[i].substring(0, 2);
				if (startMyLevel.equals(startStaticLevel)) {
					myPosition = levelAngles[i];
					break;
				}
			}
		}
		setAnimator(myPosition);
	}

	private void setMyPostion(float myPosition) {
		this.myPosition = myPosition;
		invalidate();
	}

	private float myPosition;
	private String[] levels;

	private float[] levelAngles;
	private ValueAnimator animator;

	/**
	 * 动态弹出控件
	 * @param degree
	 */
	private void setAnimator(float degree) {
		// Starts from 0 on every call, so each response replays the sweep from the left end over
		// one second.
		animator = ValueAnimator.ofFloat(0, degree);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator arg0) {
				BigDecimal decimal = new BigDecimal(animator.getAnimatedValue().toString());
				setMyPostion(decimal.floatValue());
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawGauge(canvas);
		drawScoreText(canvas);
	}

	private void drawGauge(Canvas canvas) {
		// Before layout the width is 0 and nothing is drawn. The cached sizes are not recomputed
		// if the view is later resized.
		if (getWidth() == 0) {
			return;
		}

		if (viewWidth == 0) { // 仅首次计算尺寸
			viewHeight = getHeight();
			viewWidth = getWidth();
			paddingLeft = getPaddingLeft();
			paddingRight = getPaddingRight();
			paddingTop = getPaddingTop();
			paddingBottom = getPaddingBottom();

			// The smaller content side, minus the ring on both sides, is the diameter. Example:
			// content 300 by 200 with ringWidth 15 gives outerRadius (200-30)/2 = 85. The centre
			// sits outerRadius above the bottom padding.
			if ((viewHeight - paddingTop - paddingBottom) <= (viewWidth
					- paddingLeft - paddingRight)) {
				outerRadius = (viewHeight - paddingTop - paddingBottom - (ringWidth * 2)) / 2;
			} else {
				outerRadius = (viewWidth - paddingLeft - paddingRight - (ringWidth * 2)) / 2;
			}

			centerX = paddingLeft + (viewWidth - paddingLeft - paddingRight) / 2;
			centerY = viewHeight - paddingBottom - outerRadius;
		}
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringWidth);
		//外环绘制
		int oval = 80; // 未填充区域
		int circle = 280; // 已填充区域
		RectF rectF = new RectF(centerX - outerRadius, centerY - outerRadius,
				centerX + outerRadius, centerY + outerRadius);
		// After rotating by 50, the transparent 80-degree arc covers the bottom gap, and the
		// 280-degree gradient arc that follows draws the visible ring.
		canvas.rotate(50, centerX, centerY);
		paint.setAlpha(0); // 设置透明度
		canvas.drawArc(rectF, 0, oval, false, paint); // 参数分别是矩形、起始角度、扫过角度、是否有圆心、画笔
		paint.setAlpha(255); //实心
		Shader sweepGradient = new SweepGradient(centerX, centerY, new int[] {
				ringLeftColor, ringMiddleColor, ringRightColor }, new float[] {
				0.223f, 0.8f, 1.0f });
		paint.setShader(sweepGradient);
		canvas.drawArc(rectF, oval, circle, false, paint);
		paint.setShader(null);
		canvas.rotate(-50, centerX, centerY);
		//画左右圆点
		canvas.rotate(-140, centerX, centerY);
		paint.setStrokeWidth(getResources().getDimension(R.dimen.dip1));
		paint.setStyle(Paint.Style.FILL);// 设置实心
		paint.setTextAlign(Paint.Align.CENTER);// 设置文本水平居中
		paint.setColor(ringLeftColor); // 左端圆点
		canvas.drawCircle(centerX, centerY - outerRadius, ringWidth / 2, paint);
		canvas.rotate(-oval, centerX, centerY);
		paint.setColor(ringRightColor); // 右端圆点
		canvas.drawCircle(centerX, centerY - outerRadius, ringWidth / 2, paint);
		canvas.rotate(-140, centerX,
				centerY);
		canvas.save();
		canvas.restore();
		if (levels == null || levels.length == 0) {
			return;
		}
		//内圈刻度绘制
		int scaleTextHeight = TextMeasure.getTextHeight("100", scaleTextSize);
		// 2.8 degrees per scale unit. With 4 levels, the labels land at 35, 105, 175 and 245
		// degrees from the left end, which is -105, -35, 35 and 105 from the top.
		float averageDegree = Functions.divide(circle+"", "100")
				.floatValue();
		paint.setTextSize(scaleTextSize);
		paint.setColor(scaleTextColor);
		canvas.rotate(-140, centerX, centerY);
		float lastDegree = 0;
		for (int i = 0; i < levelAngles.length; i++) {
			//最后的位置 负数是只是为了复原使用
			if (i == (levelAngles.length - 1)) {
				lastDegree = Functions.multiply(averageDegree + "", levelAngles[i] + "")
						.floatValue();
			}
			// Rotations add up, so each step turns only by the gap since the previous label.
			// Rotating 140 and then -lastDegree afterwards cancels the total.
			canvas.rotate(i == 0 ? (Functions.multiply(averageDegree + "", levelAngles[i]
					+ "").floatValue())
					: (Functions.multiply(averageDegree + "", (levelAngles[i] - levelAngles[i - 1]) + "")
					.floatValue()), centerX, centerY);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(levels[i], centerX, centerY - outerRadius
					+ (ringWidth / 2 + textGap + scaleTextHeight), paint);
		}
		canvas.rotate(140, centerX, centerY);
		canvas.rotate(-lastDegree, centerX, centerY);
		paint.setColor(scaleColor);
		// One dot is drawn at the top, then 28 more every 5 degrees to -140 and 28 every 5 degrees
		// to +140, for 57 dots in all. The rotations in between leave the canvas unrotated at the
		// end.
		canvas.drawCircle(centerX, centerY - outerRadius
				+ (ringWidth / 2 + scaleTextHeight + textGap * 2 + tickRadius),
				tickRadius, paint);
		//画左右两边刻度
		for (int i = 0; i < 140; i += 5) {
			canvas.rotate(-5, centerX, centerY);
			canvas.drawCircle(centerX, centerY - outerRadius
					+ (ringWidth / 2 + scaleTextHeight + textGap * 2 + tickRadius),
					tickRadius, paint);
		}
		canvas.rotate(140, centerX, centerY);
		for (int i = 0; i < 140; i += 5) {
			canvas.rotate(5, centerX, centerY);
			canvas.drawCircle(centerX, centerY - outerRadius
					+ (ringWidth / 2 + scaleTextHeight + textGap * 2 + tickRadius),
					tickRadius, paint);
		}
		canvas.rotate(-140, centerX, centerY);
		canvas.save();
		canvas.restore();
	}

	private void drawScoreText(Canvas canvas) {
		if (getWidth() == 0) {
			return;
		}

		// Depends on drawGauge having already computed the geometry in this draw pass.
		if (viewWidth == 0) { // 尺寸尚未计算
			return;
		}

		paint.setTextSize(infoTextSize);
		paint.setColor(whiteColor);
		//文字的高度
		int levelTextHeight = TextMeasure.getTextHeight(myLevel, levelTextSize);
		if (myLevel != null && myLevel.length() > 0) {
			canvas.drawText("测评结果", centerX, centerY - (levelTextHeight / 2)
					- textGap, paint);
			levelTextSize = getResources().getDimensionPixelSize(
					R.dimen.font_28sp);
			// Available text width is the inner diameter left after the ring, label, tick and
			// arrow bands. The font shrinks one pixel at a time until the level name fits, but
			// never below 1.
			int width = (outerRadius - ringWidth / 2
					- TextMeasure.getTextHeight("100", scaleTextSize) - textGap * 3
					- tickRadius * 2 - arrowHeight - strokeWidth) * 2;
			while (TextMeasure.getTextWidth(myLevel, levelTextSize) >= width && levelTextSize > 1) {
				levelTextSize--;
			}
			//显示等级
			paint.setTextSize(levelTextSize);
			levelTextHeight = TextMeasure.getTextHeight(myLevel, levelTextSize);
			canvas.drawText(myLevel, centerX, centerY + levelTextHeight / 2,
					paint);
		}
		if (myScore != null && myScore.length() > 0) {
			paint.setTextSize(infoTextSize);
			int scoreTextHeight = TextMeasure.getTextHeight(myLevel, infoTextSize);
			canvas.drawText("测评分数：" + myScore, centerX, centerY
					+ levelTextHeight / 2 + scoreTextHeight + textGap,
					paint);
		}
		if (levels == null || levels.length == 0) {
			return;
		}
		int scaleTextHeight = TextMeasure.getTextHeight("100", scaleTextSize);
		// Uses the animated position. Example: 37.5 gives 37.5/100*280 = 105, minus 140 = -35
		// degrees, truncated to int.
		int degree = (int) Functions.multiply(Functions.divide(myPosition + "", "100").toString(), "280").floatValue() - 140;
		paint.setColor(arrowColor);
		canvas.rotate(degree, centerX, centerY);
		canvas.drawCircle(centerX, centerY - outerRadius
				+ (ringWidth / 2 + scaleTextHeight + textGap * 3 + tickRadius
				* 2 + arrowHeight - strokeWidth), strokeWidth, paint);
		// The triangle's tip points outward toward the tick track, and its base sits arrowHeight
		// minus strokeWidth further in. The circle drawn before it rounds the base, and the centre
		// dot drawn after it is painted on top.
		arrowPath.reset();
		arrowPath
				.moveTo(
						centerX - strokeWidth,
						centerY
								- outerRadius
								+ (ringWidth / 2 + scaleTextHeight + textGap
								* 3 + tickRadius * 2 + arrowHeight - strokeWidth));
		arrowPath.lineTo(centerX, centerY - outerRadius + ringWidth
				/ 2 + scaleTextHeight + textGap * 3 + tickRadius
				* 2);
		arrowPath
				.lineTo(
						centerX + strokeWidth,
						centerY
								- outerRadius
								+ (ringWidth / 2 + scaleTextHeight + textGap
								* 3 + tickRadius * 2 + arrowHeight - strokeWidth));
		arrowPath.lineTo(
				centerX - strokeWidth,
				centerY
						- outerRadius
						+ (ringWidth / 2 + scaleTextHeight + textGap * 3
						+ tickRadius * 2 + arrowHeight - strokeWidth));
		canvas.drawPath(arrowPath, paint);
		paint.setColor(centerDotColor);
		canvas.drawCircle(centerX, centerY - outerRadius
				+ (ringWidth / 2 + scaleTextHeight + textGap * 3 + tickRadius
				* 2 + arrowHeight - strokeWidth), centerDotRadius, paint);
		// Undoes the pointer rotation so the next draw starts from an unrotated canvas.
		canvas.rotate(-degree, centerX, centerY);
	}
}
