// Stand-in for AChartEngine (org.achartengine): how one series is drawn (line, fill, points).
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/**
 * Only stores a series' look, with no getters, unlike AChartEngine, whose drawing reads these
 * values.
 */
public class XYSeriesRenderer {

	private float lineWidth = 1;
	private boolean fillBelowLine;
	private int fillBelowLineColor;
	private int color;
	private PointStyle pointStyle;
	private float pointStrokeWidth = 1;
	private boolean fillPoints;

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public void setFillBelowLine(boolean fillBelowLine) {
		this.fillBelowLine = fillBelowLine;
	}

	public void setFillBelowLineColor(int fillBelowLineColor) {
		this.fillBelowLineColor = fillBelowLineColor;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setPointStrokeWidth(float pointStrokeWidth) {
		this.pointStrokeWidth = pointStrokeWidth;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}
}
