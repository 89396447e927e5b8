package com.dallalix.kdmoa.widget.chart;

/**
 * One series of a {@link LineChartView}: its values (one per x label), line colour and width.
 */
public class LineChartBean {

    private int lineColor;
    private float lineWidth;
    private double[] values;

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public double[] getValues() {
        return values;
    }

    public void setValues(double[] values) {
        this.values = values;
    }
}
