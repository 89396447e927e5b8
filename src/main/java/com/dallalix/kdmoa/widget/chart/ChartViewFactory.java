/*
 * Static builders that create a chart view for a Context, pass it the chart data plus the x and y
 * axis label arrays, and return the view without adding it to any layout.
 */
package com.dallalix.kdmoa.widget.chart;

import android.content.Context;

import java.util.List;

/**
 * 
 * @className：ChartViewFactory
 * @description：ChartView 视图   工厂类
 *
 */
public class ChartViewFactory {

	public static LineChartView bulidLineChart(Context context, 
			List<LineChartBean> chartValues,String[] xs, String[] ys){
		LineChartView lineChartView = new LineChartView(context);
		
		lineChartView.setChartValues(chartValues);
		lineChartView.setXs(xs);
		lineChartView.setYs(ys);
		
		return lineChartView;
	}
	
	public static LineBarChartView bulidLineBarChart(Context context, 
			LineBarChartBean charBean,String[] xs, String[] ys){
		// LineBarChartView reads the bean and both label arrays only when it is laid out, so they
		// are set here before the caller adds the view to a layout.
		LineBarChartView lineBarChartView = new LineBarChartView(context);
		
		lineBarChartView.setChartBean(charBean);
		lineBarChartView.setXs(xs);
		lineBarChartView.setYs(ys);
		
		return lineBarChartView;
	}

}
