package com.zenrono.android.graph.view;

/**
 * What a pie shows: the slices (degrees, see MyGraphView.calculateData) and their colours; the
 * callers also record the slices' labels and the score.
 */
public class PieChartData {

	private float[] values;
	private int[] colors;
	private String[] text;
	private int score;

	public float[] getValues() {
		return values;
	}

	public void setValues(float[] values) {
		this.values = values;
	}

	public int[] getColors() {
		return colors;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public void setText(String[] text) {
		this.text = text;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
