/*
 * Draws one or more line series over an axis, labels, a grid and a callout bubble that marks one
 * selected point with its value. The first layout with a non-zero width, and any later layout that
 * changes the bounds, runs init(). init() turns xs, ys and chartValues into pixel spacing and
 * prebuilt paths, and onDraw only strokes those stored paths. The data and colours must therefore
 * be set before layout, and later changes show only after a layout that changes the bounds. A
 * touch-down moves the selection to the nearest point of the last series, and ACTION_UP or
 * ACTION_CANCEL resets the search and redraws.
 */
package com.dallalix.kdmoa.widget.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dallalix.kdmoa.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LineChartView extends BaseChartView {
	private boolean showGridLineV = true;
	private boolean showGridLineH = true;
	private boolean showXYAxis = true;

	private String[] xs;
	private String[] ys;
	private int gridColor;
	private int xyPaintColor;
	/**
	 * Horizontal pixel shift applied to the vertical grid lines, the plotted points and the x
	 * labels, so they sit right of the y axis.
	 */
	private int offsetX = 20;

	private List<LineChartBean> chartValues;

	private boolean inited = false;
	private Path xyAxis = new Path();
	private Paint xyPaint = new Paint();
	private Paint xyAxisScalePaint = new Paint();
	Paint[] linePaints;
	private Paint pointsPaintUp;
	private Paint pointsPaintDown;
	Path[] linePaths;
	double perXValuePx;
	double perYValuePx;
	private float centerOffset;

	float selectedX;
	/**
	 * Starts at Integer.MAX_VALUE so that any plotted y is smaller and becomes the first
	 * selection.
	 */
	float selectedY = Integer.MAX_VALUE;
	private String selectedText;
	Rect selectedRect;
	Paint selectedTextPaint;
	Bitmap selectedBg = null;

	Path gridPathH = new Path();
	Path gridPathV = new Path();
	Paint gridPaint = new Paint();

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A width of zero means the view is not measured yet, so the pixel spacing would be
		// meaningless; init waits for a real size.
		if (getWidth() != 0 && (changed || !inited)) {
			inited = true;
			init();
		}
	}

	/**
	 * The bitmap and selectedRect must exist before initValuesPath, because it calls setShowInfo;
	 * initGridLine runs last because it reads perXValuePx and perYValuePx.
	 */
	private void init() {
		selectedBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.bpm_chart_selected_item_bg);
		selectedRect = new Rect();
		selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedTextPaint.setColor(Color.WHITE);
		selectedTextPaint.setTextSize(18);
		selectedTextPaint.setTextAlign(Paint.Align.CENTER);
		initXYAxis();
		initValuesPath();
		initGridLine();
	}

	private void initGridLine() {
		gridPathH.reset();
		gridPathV.reset();
		gridPaint.setColor(gridColor);
		gridPaint.setStrokeWidth(1f);
		gridPaint.setStyle(Style.STROKE);
		// Vertical lines start at the y axis plus offsetX, one per x label, and leave out
		// centerOffset, so they can sit left of the centred points.
		for (int i = 0; i < xs.length; i++) {
			gridPathV.moveTo((float) (xBlankWidth + i * perXValuePx + offsetX),
					yBlankWidth);
			gridPathV.lineTo((float) (xBlankWidth + i * perXValuePx + offsetX),
					getHeight() - yBlankWidth);
		}
		// Horizontal lines are measured from the top margin: i = 1..ys.length puts the last line
		// on the x axis when the plot height divides evenly.
		for (int i = 1; i < ys.length + 1; i++) {
			gridPathH.moveTo(xBlankWidth, (float) (perYValuePx * i + yBlankWidth));
			gridPathH.lineTo(getWidth() - xBlankWidth, (float) (perYValuePx * i
					+ yBlankWidth));
		}
	}

	private void initXYAxis() {
		xyAxis.reset();
		xyAxis.moveTo(getWidth() - xBlankWidth, getHeight() - yBlankWidth);
		xyAxis.lineTo(xBlankWidth, getHeight() - yBlankWidth);
		xyAxis.lineTo(xBlankWidth, yBlankWidth);
		xyPaint.setColor(xyPaintColor);
		xyPaint.setStrokeWidth(2f);
		xyPaint.setStyle(Style.STROKE);
		xyAxisScalePaint.setColor(xyPaintColor);
		xyAxisScalePaint.setTextSize(14);
		xyAxisScalePaint.setTextAlign(Align.CENTER);
	}

	private void initValuesPath() {
		final int yAxisPixels = getHeight() - yBlankWidth * 2;
		final int xAxisPixels = getWidth() - xBlankWidth * 2;
		// Both divisions are int division before widening, so spacing is truncated; a 300 px axis
		// with 7 labels gives 42, not 42.86. xs and ys must be non-empty.
		perYValuePx = yAxisPixels / ys.length;
		perXValuePx = xAxisPixels / xs.length;
		linePaints = new Paint[chartValues.size()];
		linePaths = new Path[chartValues.size()];
		double perYUnitPx = 0;
		double yBase = 0;
		// Assumes ys holds evenly spaced numbers, with ys[0] at the axis; for ys {"0","50","100"}
		// and 100 px per label, perYUnitPx is 2. With one label every point lies on the x axis.
		if (ys.length > 1) {
			double y1 = Double.parseDouble(ys[0]);
			double y2 = Double.parseDouble(ys[1]);
			yBase = y1;
			perYUnitPx = perYValuePx / (y2 - y1);
		}
		for (int index = 0; index < chartValues.size(); index++) {
			LineChartBean cv = chartValues.get(index);
			// Created only on the first init ever, from the first series, and kept across later
			// layouts.
			if (pointsPaintDown == null) {
				pointsPaintDown = new Paint();
				pointsPaintDown.setColor(Color.WHITE);
				pointsPaintDown.setStrokeWidth(cv.getLineWidth());
				pointsPaintDown.setStyle(Style.FILL);
				pointsPaintDown.setAntiAlias(true);

				pointsPaintUp = new Paint();
				pointsPaintUp.setColor(cv.getLineColor());
				pointsPaintUp.setStrokeWidth(cv.getLineWidth() / 2);
				pointsPaintUp.setStyle(Style.FILL);
				pointsPaintUp.setAntiAlias(true);
			}

			Paint p = new Paint();
			p.setColor(cv.getLineColor());
			p.setStrokeWidth(cv.getLineWidth());
			p.setStyle(Style.STROKE);
			p.setAntiAlias(true);
			linePaints[index] = p;
			Path vp = new Path();
			double values[] = cv.getValues();
			// The map is cleared for each series, so after the loop it holds only the last series'
			// points, which touch selection uses.
			points.clear();
			// the highest point of the line is selected initially
			selectedY = Integer.MAX_VALUE;
			// Centres the run of points on the axis: with 300 px, 3 labels (100 px each) and 3
			// values, the offset is (300 - 200) / 2 = 50.
			centerOffset = (float) ((xAxisPixels - (values.length - 1)
					* perXValuePx) / 2.0);
			for (int i = 0; i < values.length; i++) {
				float x = (float) (i * perXValuePx + xBlankWidth + offsetX + centerOffset);
				// Values are scaled from ys[0] at the x axis. A smaller y
				// is higher on screen.
				float y = (float) (getHeight() - (values[i] - yBase) * perYUnitPx - yBlankWidth);
				points.put(x, y);
				// Smaller y is higher on screen, so this keeps the topmost point of the last
				// series; earlier series' picks are overwritten.
				if (y < selectedY) {
					setShowInfo(x, y, values[i] + "");
				}
				if (i == 0) {
					vp.moveTo(x, y);
				} else {
					vp.lineTo(x, y);
				}
			}
			linePaths[index] = vp;
		}
	}

	private void setShowInfo(float x, float y, String text) {
		selectedX = x;
		selectedY = y;
		selectedText = text;
		// Bubble width grows with text length, at 15 px per character with a 60 px minimum;
		// "123.0" gives 75 px, centred on x.
		int selectedWidth = Math.max(60, selectedText.length() * 15);
		selectedRect.left = (int) (selectedX - selectedWidth / 2);
		selectedRect.right = selectedRect.left + selectedWidth;
		int top = (int) (selectedY - selectedBg.getHeight() - 10);
		// The bubble sits 10 px above the point, with its top clamped to 5 px so it stays inside
		// the view near the top edge.
		selectedRect.top = top < 5 ? 5 : top;
		selectedRect.bottom = selectedRect.top + selectedBg.getHeight();
	}

	public void drawNinepath(Canvas mCanvans, Bitmap mBitmap, Rect mRect) {
		NinePatch mPatch = new NinePatch(mBitmap, mBitmap.getNinePatchChunk(),
				null);
		mPatch.draw(mCanvans, mRect);
	}

	private Map<Float, Float> points = new LinkedHashMap<Float, Float>();

	@Override
	protected void onDraw(Canvas canvas) {
		// Values are drawn last so the lines, marker and bubble cover the axis and grid.
		super.onDraw(canvas);
		drawXYAxis(canvas);
		drawXYScale(canvas);
		drawGridLine(canvas);
		drawValues(canvas);
	}

	private void drawXYScale(Canvas canvas) {
		for (int i = 0; i < xs.length; i++) {
			// x labels include centerOffset so each sits under its point, and are placed halfway
			// down the bottom margin.
			canvas.drawText(xs[i], (float) (perXValuePx * i + xBlankWidth)
					+ offsetX + centerOffset, getHeight() - yBlankWidth / 2,
					xyAxisScalePaint);
		}
		for (int i = 0; i < ys.length; i++) {
			// ys[i] is drawn perYValuePx * i above the x axis, so ys[0] labels the axis itself; ys
			// is drawn bottom-up, unlike the grid.
			canvas.drawText(ys[i], xBlankWidth / 2, (float) (getHeight()
					- yBlankWidth - perYValuePx * i), xyAxisScalePaint);
		}
	}

	private void drawGridLine(Canvas canvas) {
		if (showGridLineH) {
			canvas.drawPath(gridPathH, gridPaint);
		}
		if (showGridLineV) {
			canvas.drawPath(gridPathV, gridPaint);
		}
	}

	private void drawValues(Canvas canvas) {
		for (int i = 0; i < linePaths.length; i++) {
			canvas.drawPath(linePaths[i], linePaints[i]);
		}
		// A white disc 1.5 times the first series' stroke width, then a coloured disc of that
		// width, form the ring marking the selection.
		canvas.drawCircle(selectedX, selectedY,
				linePaints[0].getStrokeWidth() * 1.5f, pointsPaintDown);
		canvas.drawCircle(selectedX, selectedY,
				linePaints[0].getStrokeWidth(), pointsPaintUp);
		drawNinepath(canvas, selectedBg, selectedRect);
		FontMetricsInt fontMetrics = selectedTextPaint.getFontMetricsInt();
		// Centres the text box vertically in the bubble from the font metrics; the text is then
		// raised by a sixth of the bitmap height.
		int baseline = selectedRect.top
				+ (selectedRect.bottom - selectedRect.top - fontMetrics.bottom + fontMetrics.top)
				/ 2 - fontMetrics.top;
		canvas.drawText(selectedText, selectedRect.centerX(), baseline
				- selectedBg.getHeight() / 6, selectedTextPaint);
	}

	private void drawXYAxis(Canvas canvas) {
		if (showXYAxis) {
			canvas.drawPath(xyAxis, xyPaint);
		}
	}

	public String[] getXs() {
		return xs;
	}

	public void setXs(String[] xs) {
		this.xs = xs;
	}

	public String[] getYs() {
		return ys;
	}

	public void setYs(String[] ys) {
		this.ys = ys;
	}

	public List<LineChartBean> getChartValues() {
		return chartValues;
	}

	public void setChartValues(List<LineChartBean> chartValues) {
		this.chartValues = chartValues;
	}

	public void setXYAxisColor(int paintColor) {
		xyPaintColor = paintColor;
	}

	public void setGridLineColor(int gridColor) {
		this.gridColor = gridColor;
	}

	public boolean isShowGridLineV() {
		return showGridLineV;
	}

	public void setShowGridLineV(boolean showGridLineV) {
		this.showGridLineV = showGridLineV;
	}

	public boolean isShowGridLineH() {
		return showGridLineH;
	}

	public void setShowGridLineH(boolean showGridLineH) {
		this.showGridLineH = showGridLineH;
	}

	public boolean isShowXYAxis() {
		return showXYAxis;
	}

	public void setShowXYAxis(boolean showXYAxis) {
		this.showXYAxis = showXYAxis;
	}

	float touchKey;
	/**
	 * distance keeps the nearest match across a gesture and is reset on ACTION_UP or ACTION_CANCEL.
	 */
	double distance = Integer.MAX_VALUE;
	int touchIndex = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// index counts entries in insertion order of the LinkedHashMap, which matches the
			// value index in the last series.
			int index = 0;
			// Finds the nearest point of the last series. Its text comes from the last series at
			// the same index.
			for (Float key : points.keySet()) {
				Float value = points.get(key);
				double tmp = getDistance(key, event.getX(), value,
						event.getY());
				if (tmp < distance) {
					distance = tmp;
					touchKey = key;
					touchIndex = index;
				}
				index++;
			}
			// Uses the closest point found so far in this gesture, since distance is not reset on
			// ACTION_DOWN; the view repaints when invalidate runs on ACTION_UP or ACTION_CANCEL.
			setShowInfo(touchKey, points.get(touchKey), chartValues.get(chartValues.size() - 1)
					.getValues()[touchIndex] + "");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			distance = Integer.MAX_VALUE;
			touchIndex = 0;
			touchKey = 0;
			invalidate();
			break;
		default:
			break;
		}
		// Returning true for every event keeps later events of the gesture coming to this view.
		return true;
	}

	/**
	 * Parameters are (x1, x2, y1, y2), not paired by point; the caller passes point x, touch x,
	 * point y, touch y.
	 */
	private double getDistance(double x1, double x2, double y1, double y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

}
