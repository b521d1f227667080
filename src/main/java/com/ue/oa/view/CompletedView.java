/*
 * Custom view that draws circular progress. setProgress clamps and stores the value, then asks for
 * a redraw that any thread may request. onDraw paints a grey full track, then a blue arc from the
 * top covering the progress share, then the percentage text in the centre. Stroke and text sizes
 * scale with screen density.
 */
package com.ue.oa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress (0-100) and shows the percentage in its middle.
 */
public class CompletedView extends View {
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;

	public CompletedView(Context context) {
		this(context, null);
	}

	public CompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts 6dp strokes and 16dp text to pixels, e.g. an 18px stroke at density 3.
		float density = getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(6 * density);
		trackPaint.setColor(Color.parseColor("#E0E0E0"));
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6 * density);
		ringPaint.setColor(Color.parseColor("#3296FA"));
		textPaint.setColor(Color.parseColor("#333333"));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * density);
	}

	/**
	 * A negative value (size unknown) shows an empty ring; values over 100 show a full one.
	 */
	public void setProgress(int progress) {
		// Clamped to 0..100: -5 becomes 0 and 150 becomes 100.
		this.progress = Math.max(0, Math.min(100, progress));
		// postInvalidate rather than invalidate, so a download thread may call this directly.
		postInvalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		// Centres the largest square and insets it by half the stroke so the stroke stays inside
		// the view. Example: a 200x100 view with an 18px stroke gives an oval from 59,9 to 141,91.
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		canvas.drawArc(oval, 0, 360, false, trackPaint);
		// -90 starts the arc at twelve o'clock; 25 sweeps 90 degrees clockwise.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, ringPaint);
		// Moving the baseline by half of descent plus ascent centres the glyphs vertically on the
		// view's middle.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
	}
}
