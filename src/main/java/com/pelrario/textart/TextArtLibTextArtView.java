package com.pelrario.textart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text art preview. A curving angle of 0 draws the text as a plain TextView; any other angle
 * (-360..360 degrees) bends one line of text along an arc of that many degrees whose length is the
 * text width: positive angles bow upwards, negative ones downwards. It also keeps the editor state
 * TextArtLibActivity stores on it for the next edit.
 */
public class TextArtLibTextArtView extends TextView {
	private int curvingAngle;
	private int curveSeekBarValue = 360;
	private int textSizeSeekBarValue;
	private int shadowColor;
	private int selectedFontPosition;
	private int selectedStylePosition;
	private String initialFontName;

	public TextArtLibTextArtView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The arc the text runs along, centred on the origin, and its bounds grown by the text size
	 * so the glyphs on either side of the arc fit.
	 */
	private Path buildArc(RectF bounds) {
		float sweep = curvingAngle;
		float radius = (float) (getPaint().measureText(getText().toString()) / Math.toRadians(Math.abs(sweep)));
		Path arc = new Path();
		arc.addArc(new RectF(-radius, -radius, radius, radius), (sweep > 0 ? 270 : 90) - sweep / 2, sweep);
		arc.computeBounds(bounds, true);
		bounds.inset(-getTextSize(), -getTextSize());
		return arc;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (curvingAngle != 0 && getText().length() > 0) {
			RectF bounds = new RectF();
			buildArc(bounds);
			int width = Math.max(getMeasuredWidth(), (int) Math.ceil(bounds.width()) + getPaddingLeft() + getPaddingRight());
			int height = Math.max(getMeasuredHeight(), (int) Math.ceil(bounds.height()) + getPaddingTop() + getPaddingBottom());
			setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (curvingAngle == 0 || getText().length() == 0) {
			super.onDraw(canvas);
			return;
		}
		RectF bounds = new RectF();
		Path arc = buildArc(bounds);
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.save();
		canvas.translate(getWidth() / 2f - bounds.centerX(), getHeight() / 2f - bounds.centerY());
		canvas.drawTextOnPath(getText().toString(), arc, 0, 0, paint);
		canvas.restore();
	}

	public int getCurvingAngle() {
		return curvingAngle;
	}

	public void setCurvingAngle(int curvingAngle) {
		this.curvingAngle = curvingAngle;
		requestLayout();
		invalidate();
	}

	public int getCurveSeekBarValue() {
		return curveSeekBarValue;
	}

	public void setCurveSeekBarValue(int curveSeekBarValue) {
		this.curveSeekBarValue = curveSeekBarValue;
	}

	public int getTextSizeSeekBarValue() {
		return textSizeSeekBarValue;
	}

	public void setTextSizeSeekBarValue(int textSizeSeekBarValue) {
		this.textSizeSeekBarValue = textSizeSeekBarValue;
	}

	public int getSavedShadowColor() {
		return shadowColor;
	}

	public void setSavedShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	public int getSelectedFontPosition() {
		return selectedFontPosition;
	}

	public void setSelectedFontPosition(int selectedFontPosition) {
		this.selectedFontPosition = selectedFontPosition;
	}

	public int getSelectedStylePosition() {
		return selectedStylePosition;
	}

	public void setSelectedStylePosition(int selectedStylePosition) {
		this.selectedStylePosition = selectedStylePosition;
	}

	/**
	 * Path of the font the art started with; loadFonts matches it against the font list. Nothing
	 * sets it, so it stays null and the stored font position is kept.
	 */
	public String getInitialFontName() {
		return initialFontName;
	}
}
