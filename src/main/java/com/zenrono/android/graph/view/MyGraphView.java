/*
 * Draws a ring chart. calculateData turns raw values into slice angles, the constructor fixes the
 * paints and minimum size, and onDraw sweeps one wedge per value clockwise from the top inside a
 * centred square. It then covers the middle with a white disc and writes the centre text on it.
 * onDraw passes the chart data's values straight to drawArc as sweep degrees, so they must already
 * be angles.
 */
package com.zenrono.android.graph.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring (doughnut) chart: one slice per value of the chart data, in its colour, with a text in
 * the middle.
 */
public class MyGraphView extends View {

	private final PieChartData chartData;
	private final String centerText;
	private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();

	/**
	 * Turns the values into the angles of their slices: each value's share of the sum, in degrees
	 * (e.g. {1, 3} gives {90, 270}). All zeros stay zeros.
	 */
	public static float[] calculateData(float[] values) {
		float total = 0;
		for (float value : values) {
			total += value;
		}
		float[] degrees = new float[values.length];
		// A zero or negative sum would divide by zero or flip the signs, so the all-zero array is
		// returned and every slice sweeps nothing.
		if (total <= 0) {
			return degrees;
		}
		for (int i = 0; i < values.length; i++) {
			degrees[i] = 360f * values[i] / total;
		}
		return degrees;
	}

	public MyGraphView(Context context, PieChartData chartData, int height,
			int width, String centerText, int textColor) {
		super(context);
		this.chartData = chartData;
		this.centerText = centerText;
		setMinimumHeight(height);
		setMinimumWidth(width);
		slicePaint.setStyle(Paint.Style.FILL);
		holePaint.setColor(Color.WHITE);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The chart fits the shorter side, e.g. a 300×200 view gets a 200-px square starting 50 px
		// from the left.
		float size = Math.min(getWidth(), getHeight());
		if (size <= 0) {
			return;
		}
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		bounds.set(left, top, left + size, top + size);

		float[] values = chartData.getValues();
		int[] colors = chartData.getColors();
		// Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the first slice at 12
		// o'clock.
		float start = -90f;
		for (int i = 0; values != null && i < values.length; i++) {
			// A missing or shorter colour array makes the slices beyond it grey.
			slicePaint.setColor(colors != null && i < colors.length ? colors[i] : Color.GRAY);
			canvas.drawArc(bounds, start, values[i], true, slicePaint);
			start += values[i];
		}

		float cx = bounds.centerX();
		float cy = bounds.centerY();
		// With an outer radius of 0.5×size, a hole of 0.35×size leaves a ring 0.15×size thick.
		canvas.drawCircle(cx, cy, size * 0.35f, holePaint);
		textPaint.setTextSize(size * 0.15f);
		// Ascent is negative, so subtracting half of (descent + ascent) moves the baseline down
		// until the text's middle sits at cy.
		canvas.drawText(centerText, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
	}
}
