package com.dallalix.kdmoa.widget.chart;

/**
 * Data of a {@link LineBarChartView}: bar values and line values (one each per x label), with the
 * colour and width of the bars and of the line.
 */
public class LineBarChartBean {

    private int lineColor;
    private float lineWidth;
    private int barColor;
    private float barWidth;
    private double[] valuesLine;
    private double[] valuesBar;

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

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public double[] getValuesLine() {
        return valuesLine;
    }

    public void setValuesLine(double[] valuesLine) {
        this.valuesLine = valuesLine;
    }

    public double[] getValuesBar() {
        return valuesBar;
    }

    public void setValuesBar(double[] valuesBar) {
        this.valuesBar = valuesBar;
    }
}
