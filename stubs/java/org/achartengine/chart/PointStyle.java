// Stand-in for AChartEngine (org.achartengine): the shape of a line chart's points.
package org.achartengine.chart;

public enum PointStyle {
	CIRCLE
}
