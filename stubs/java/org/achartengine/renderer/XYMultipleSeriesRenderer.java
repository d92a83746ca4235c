// Stand-in for AChartEngine (org.achartengine): the settings of a chart (axes, labels, margins, zoom) and its series' renderers.
package org.achartengine.renderer;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Stores chart settings and series renderers in private fields that have no getters, so nothing
 * reads them back. In AChartEngine the chart drawing uses these settings.
 */
public class XYMultipleSeriesRenderer {

	private final ArrayList<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private boolean applyBackgroundColor;
	private int backgroundColor;
	private Typeface textTypeface;
	private float axisTitleTextSize;
	private boolean externalZoomEnabled = true;
	private boolean zoomXEnabled = true;
	private boolean zoomYEnabled = true;
	private float zoomRate = 1.5f;
	private boolean panXEnabled = true;
	private boolean panYEnabled = true;
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	private double xAxisMin;
	private double xAxisMax;
	private double yAxisMin;
	private double yAxisMax;
	private float pointSize = 3;
	private float labelsTextSize = 10;
	private Paint.Align yLabelsAlign = Paint.Align.CENTER;
	private float yLabelsPadding;
	private int labelsColor;
	private boolean antialiasing = true;
	private int gridColor;
	private int marginsColor;
	/** top, left, bottom, right */
	private int[] margins = new int[] { 20, 30, 10, 20 };

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void setApplyBackgroundColor(boolean apply) {
		applyBackgroundColor = apply;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setTextTypeface(Typeface typeface) {
		textTypeface = typeface;
	}

	public void setAxisTitleTextSize(float textSize) {
		axisTitleTextSize = textSize;
	}

	public void setExternalZoomEnabled(boolean enabled) {
		externalZoomEnabled = enabled;
	}

	public void setZoomEnabled(boolean enabled) {
		zoomXEnabled = enabled;
		zoomYEnabled = enabled;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		zoomXEnabled = enabledX;
		zoomYEnabled = enabledY;
	}

	public void setZoomRate(float rate) {
		zoomRate = rate;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		panXEnabled = enabledX;
		panYEnabled = enabledY;
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setXAxisMin(double min) {
		xAxisMin = min;
	}

	public void setXAxisMax(double max) {
		xAxisMax = max;
	}

	public void setYAxisMin(double min) {
		yAxisMin = min;
	}

	public void setYAxisMax(double max) {
		yAxisMax = max;
	}

	public void setPointSize(float size) {
		pointSize = size;
	}

	public void setLabelsTextSize(float textSize) {
		labelsTextSize = textSize;
	}

	public void setYLabelsAlign(Paint.Align align) {
		yLabelsAlign = align;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}
}
