/*
 * Base View for the chart widgets: it holds the 40-pixel blank margins that subclasses subtract
 * from the view's width and height to place their axes. All three constructors run the empty
 * baseInit, and onDraw only defers to View.
 */
package com.dallalix.kdmoa.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 
 * @className：BaseChartView
 * @description：图表界面定制  视图  父类
 *
 */
public class BaseChartView extends View {

	// x轴空白宽度
	protected int xBlankWidth = 40;
	// y轴空白宽度
	protected int yBlankWidth = 40;

	public BaseChartView(Context context) {
		super(context);
		baseInit();
	}
	
	public BaseChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseInit();
	}
	
	public BaseChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseInit();
	}

	private void baseInit() {
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
}
