// Stand-in for AChartEngine (org.achartengine): a titled series of (x, y) points.
package org.achartengine.model;

import java.util.ArrayList;

public class XYSeries {

	private final String title;
	private final ArrayList<double[]> points = new ArrayList<double[]>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}
}
