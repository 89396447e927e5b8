/*
 * Draws a combined chart on a view: one vertical bar and one line point for each value pair in a
 * LineBarChartBean, over axes, grid lines, axis labels and a two-entry legend. The bean, xs and ys
 * must be set before the first layout, because onLayout calls init, which turns them into cached
 * paints, paths and point maps sized to the view. onDraw only replays those cached objects. A
 * press near a bar picks the nearest bar and builds two-line popup text from that bar's value and
 * the matching line value. The view is redrawn with the popup when the finger lifts.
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
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dallalix.kdmoa.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 
 * @className：LineBarChartView
 * @description：线柱图表  视图
 *
 */
public class LineBarChartView extends BaseChartView {
	
	/**
	 * xs labels the columns and ys labels the rows; the first two ys entries also set the
	 * value-to-pixel scale.
	 */
	private String[] xs; 
	private String[] ys; 
	// X轴值的像素点间隔     为x轴坐标的下标值对应的像素点
	double perXValuePx;
	// Y轴值的像素点间隔	
	double perYValuePx;
	// 线的像素点
	private Map<Float, Float> pointsLine = new LinkedHashMap<Float, Float>();
	// 柱的像素点数组
	private Map<Float, Float> pointsBar = new LinkedHashMap<Float, Float>();

	// 图表   数值属性
	private LineBarChartBean chartBean;

	// 是否显示X轴网格线
	private boolean showGridLineV = true ;
	// 是否显示Y轴网格线
	private boolean showGridLineH = true ;	
	// 是否显示XY轴
	private boolean showXYAxis = true ;
	// X轴偏移距离
	private int offsetX = 20; 
	//x轴坐标左偏移到具体位置
	private float centerOffset;

	//是否已经初始化完成
	private boolean inited = false;

	// X,Y轴线的路径
	private Path xyAxis = new Path();
	/**
	 * Both paths are new objects on every init. barPaths holds one separate vertical segment per
	 * value, not a filled shape, so a bar's thickness comes only from the bar paint's stroke
	 * width.
	 */
	Path linePaths, barPaths;
	// 画笔
	Paint linePaints, barPaints, selectedTextPaint;
	private Paint pointsPaintDown, pointsPaintUp;
	private Paint xyPaint = new Paint(), xyAxisScalePaint = new Paint();
	//自定义XY轴颜色
	private int xyPaintColor;
	//网格线颜色
	private int gridColor;

	//选中的区域
	Rect selectedRect;
	/**
	 * Anchor of the popup: the selected bar's x and the pixel y of its top, set in setShowInfo.
	 */
	float selectedX;
	float selectedY = 2147483647f;
	private String selectedText;
	Bitmap selectedBg = null;
	/**
	 * Set on every press: true only when a bar was within 50 px. A lift leaves it unchanged, so
	 * the popup stays until a press lands away from every bar.
	 */
	boolean showDetail;
	/**
	 * Legend swatch for the bars; coastBackSharpSample is the short line sample for the line
	 * series.
	 */
	private Rect coastSharpSample = new Rect();
	private Path coastBackSharpSample = new Path();
	Paint coastSharpSamplePaint = new Paint(), coastBackSharpSamplePaint=new Paint(), coastTextPaint = new Paint();
	
	//网格线路径
	Path gridPathH = new Path();
	Path gridPathV = new Path();
	Paint gridPaint = new Paint();

	//触点值
	float touchKey;
	/**
	 * Closest bar distance found so far during one press. It starts at the int maximum so the
	 * first candidate always wins, and it is reset on lift or cancel.
	 */
	double distanse = 2147483647d;
	/**
	 * Index into the bean's value arrays. It is counted in pointsBar iteration order, which
	 * matches the order the values were inserted in.
	 */
	int touchIndex = 0;
	
	public LineBarChartView(Context context) {
		super(context);
	}
	
	public LineBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LineBarChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		//初始化
        if (getWidth() == 0)
            return;
        // Rebuilds everything when the size changes, because every path stores absolute pixel
        // positions. The zero-width return above keeps init from running before the view has been
        // measured.
        if (changed || !inited) {
        	inited = true;
        	init();
        }
	}
	
	/**
	 * Order matters here: initValuesPath computes perXValuePx and perYValuePx, and initGridLine
	 * reads them afterwards. The colors from setXYAxisColor and setGridLineColor are copied into
	 * paints only here, so a later change shows only after the next layout.
	 */
	private void init(){
		// Decoded once per init and drawn stretched as a nine-patch behind the popup text.
		selectedBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.bpm_chart_selected_item_bg);
		selectedRect = new Rect();
		selectedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedTextPaint.setColor(Color.WHITE);
		selectedTextPaint.setTextSize(18);
		selectedTextPaint.setTextAlign(Align.CENTER);
		
		// With the default 40 px blanks, the legend swatch spans (40,40) to (80,60), at the
		// top-left of the plot area.
		coastSharpSample.left = xBlankWidth;
		coastSharpSample.top = yBlankWidth;
		coastSharpSample.right = xBlankWidth+40;
		coastSharpSample.bottom = yBlankWidth+20;
	
		// chartBean must already be set, since it is read without a null check.
		coastSharpSamplePaint.setColor(chartBean.getBarColor());
		coastSharpSamplePaint.setStrokeWidth(1);
		coastSharpSamplePaint.setStyle(Style.FILL);
		coastSharpSamplePaint.setAntiAlias(true);
		
		coastBackSharpSample.reset();
		// The line sample runs from right+40 to right+80 at the swatch's vertical middle: x 120 to
		// 160 at y 50 with the defaults.
		coastBackSharpSample.moveTo(coastSharpSample.right+40, (coastSharpSample.top+coastSharpSample.bottom)/2);
		coastBackSharpSample.lineTo(coastSharpSample.right+80, (coastSharpSample.top+coastSharpSample.bottom)/2);
		// XY轴路径初始化
		initXYAxis();		
		// 初始化线柱路径
		initValuesPath();
		// 初始化网格线
		initGridLine();
	}
	
	/**
	 * 初始化网格线
	 */
	private void initGridLine() {
		gridPathH.reset();
		gridPathV.reset();
		gridPaint.setColor(gridColor);
		gridPaint.setStrokeWidth(1);
		gridPaint.setStyle(Style.STROKE);
		
		
		//绘制垂直(纵向)的网格线
		for(int i =0; i < xs.length; i ++){

			// Each vertical grid line sits at blank + i*perXValuePx + offsetX and spans from the
			// top margin down to the x axis. Unlike the points and x labels, it does not add
			// centerOffset.
			gridPathV.moveTo((float)(xBlankWidth+i*perXValuePx+offsetX), yBlankWidth);
			gridPathV.lineTo((float)(xBlankWidth+i*perXValuePx+offsetX), this.getHeight()-yBlankWidth);
		}
		
		//绘制水平(横向)的网格线
		for(int i =1; i<ys.length+1; i ++){
			// Horizontal lines are measured down from the top margin for i = 1..ys.length. For
			// example, perYValuePx 105 with a 40 px blank puts them at 145, 250, 355 and 460, and
			// the last one lies on the x axis of a 500 px tall view.
			gridPathH.moveTo(xBlankWidth, (float)(perYValuePx*i + yBlankWidth));
			gridPathH.lineTo(this.getWidth()-xBlankWidth, (float)(perYValuePx*i + yBlankWidth));
		}
	}

	/**
	 * 初始化XY轴路径
	 */
	private void initXYAxis() {
		// 定义 XY轴 路径
		xyAxis.reset();
		// Traces an L: from the right end of the x axis to the origin, then up to the top of the y
		// axis.
		xyAxis.moveTo(this.getWidth()-xBlankWidth, this.getHeight()-yBlankWidth);
		xyAxis.lineTo(xBlankWidth, this.getHeight()-yBlankWidth);
		xyAxis.lineTo(xBlankWidth, yBlankWidth);
		
		// 初始化xy轴画笔
        xyPaint.setColor(xyPaintColor);
        xyPaint.setStrokeWidth(2);
        xyPaint.setStyle(Style.STROKE);
        // 初始化 轴刻度画笔
        xyAxisScalePaint.setColor(xyPaintColor);
        xyAxisScalePaint.setTextSize(14);
        xyAxisScalePaint.setTextAlign(Align.CENTER);
        
        coastTextPaint.setColor(xyPaintColor);
        coastTextPaint.setTextSize(16);
        coastTextPaint.setTextAlign(Align.CENTER);
	}

	/**
	 * 初始化线柱路径
	 */
	private void initValuesPath() {
		
		// 定义 线路径的画笔
		linePaints = new Paint();
		linePaints.setColor(chartBean.getLineColor());
		linePaints.setStrokeWidth(chartBean.getLineWidth());
		linePaints.setStyle(Style.STROKE);
		linePaints.setAntiAlias(true);
		
		// 定义 柱路径的画笔
		barPaints = new Paint();
		barPaints.setColor(chartBean.getBarColor());
		barPaints.setStrokeWidth(chartBean.getBarWidth());
		barPaints.setStyle(Style.STROKE);
		barPaints.setAntiAlias(true);
		
    	// 初始化线路径
    	linePaths = new Path();
    	// 初始化柱路径 	
    	barPaths = new Path();
    	
        //实例化  Y轴单位像素
    	int yAxisPixels = this.getHeight()-yBlankWidth*2 ;
        int xAxisPixels = this.getWidth()-xBlankWidth*2 ;
        //x轴坐标下标值对应的像素点   如 0 1 2 3 ..x轴集合值下标
		perYValuePx = yAxisPixels/(ys.length);
		// Both spacings use integer division before widening to double, so they are whole pixels,
		// and xs and ys must be non-empty. A 600×500 view with 4 xs and 4 ys gives 520/4 = 130 and
		// 420/4 = 105.
		perXValuePx = xAxisPixels/(xs.length);
		double perYUnitPx = 0;
		double y0 = 0;
		// perYUnitPx converts data values to pixels using the step between the first two y labels,
		// which must parse as numbers. ys "0","50" gives 105/50 = 2.1 px per unit. With fewer than
		// two labels it stays 0, and every point lands on the x axis.
		if (ys.length > 1) {
			y0 = Double.parseDouble(ys[0]);
			double y1 = Double.parseDouble(ys[1]);
			double dixY = y1 - y0;
			perYUnitPx = perYValuePx / dixY;
		}
    	// The marker paints are created only on the first init, so their colors follow the bean as
    	// it was at that time.
    	if(pointsPaintDown==null){
    		//定义散点画笔
    		pointsPaintDown = new Paint();
    		pointsPaintDown.setColor(chartBean.getLineColor());
    		pointsPaintDown.setStrokeWidth(chartBean.getLineWidth());
    		pointsPaintDown.setStyle(Style.FILL);
    		pointsPaintDown.setAntiAlias(true);
    		//定义散点画笔
    		pointsPaintUp = new Paint();
    		pointsPaintUp.setColor(Color.WHITE);
    		pointsPaintUp.setStrokeWidth(chartBean.getLineWidth()/2);
    		pointsPaintUp.setStyle(Style.FILL);
    		pointsPaintUp.setAntiAlias(true);
    	}

        // The loop below indexes valuesBar with the same j as valuesLine, so valuesBar must be at
        // least as long as valuesLine.
        double[] valuesLine = chartBean.getValuesLine();
        double[] valuesBar = chartBean.getValuesBar();
        pointsLine.clear();
        pointsBar.clear();

		// Centers the run of points in the plot width. With 520 px, spacing 130 and 4 values: (520
		// - 3*130)/2 = 65, so point j is at 130j + 40 + 20 + 65.
		centerOffset = (float) ((xAxisPixels-(valuesLine.length-1)*perXValuePx)/2.0);

        
		for(int j=0; j<valuesLine.length; j++){
			float x = (float) (j*perXValuePx+xBlankWidth+offsetX+centerOffset);

			// Flips data values to screen y, measured up from the x axis. Value 100 with y0 0 and
			// 2.1 px per unit in a 500 px view gives 500 - 210 - 40 = 250.
			float yLine = (float) (this.getHeight()-(valuesLine[j]-y0)*perYUnitPx-yBlankWidth);
			float yBar = (float) (this.getHeight()-(valuesBar[j]-y0)*perYUnitPx-yBlankWidth);
			// Keyed by x in a LinkedHashMap, so iteration follows j; onTouchEvent relies on that
			// to map a bar back to its value index.
			pointsLine.put(x, yLine);
			pointsBar.put(x, yBar);
			
			// The first point starts the polyline and each later point extends it.
			if(j==0){
			    linePaths.moveTo(x, yLine);
			}else{
			    linePaths.lineTo(x, yLine);
			}
			// Each bar is its own subpath, running from the x axis up to the value's y.
			barPaths.moveTo(x, this.getHeight()-yBlankWidth);
			barPaths.lineTo(x, yBar);
		}
	}

	private void setShowInfo(float x, float y, String text)
	{
		// Sizes the popup box around the anchor. The text must contain a line break, because the
		// second line is read without a length check.
		selectedX = x;
		selectedY = y;
		selectedText = text;
		String[] s = selectedText.split("\\\n");
		// The box width is 18 px per character of the longer line. For example, a 9-character line
		// gives 162 px, centered on selectedX.
		int i = Math.max(s[0].length(), s[1].length());
		int left = 18*i;
		selectedRect.left = (int)(selectedX - (left/2));
		selectedRect.right = selectedRect.left + left;

		// The box is 70 px tall and ends 10 px above the anchor; its top is clamped to 5 so it
		// stays inside the view near the top edge.
		int top = (int)(selectedY - 70 - 10);
		selectedRect.top = top<5?5:top;
		selectedRect.bottom = selectedRect.top + 70;
	}
	
	public void drawNinepath(Canvas c, Bitmap bmp, Rect rect) {   
	    // Draws the bitmap stretched into rect using its own nine-patch chunk.
	    NinePatch np = new NinePatch(bmp, bmp.getNinePatchChunk(),null);   
	    np.draw(c, rect);   
	} 
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Draw order sets the stacking: axes first, then legend and labels, then the grid, then
		// bars, line, markers and the popup on top.
		super.onDraw(canvas);
		
		//绘制XY轴
        drawXYAxis(canvas);
        //绘制XY轴刻度值
        drawXYScale(canvas);
        drawGridLine(canvas);
		//绘制值
        drawValues(canvas);
	}

	/**
	 * 绘制图例及XY轴刻度值
	 * @param canvas 
	 */
	private void drawXYScale(Canvas canvas) {
		
		canvas.drawRect(coastSharpSample, coastSharpSamplePaint);
		canvas.drawText("费用", coastSharpSample.right+20, coastSharpSample.bottom-5, coastTextPaint);
		
		canvas.drawPath(coastBackSharpSample, linePaints);
		
		canvas.drawCircle(coastSharpSample.right+60, (coastSharpSample.top+coastSharpSample.bottom)/2, linePaints.getStrokeWidth()*1.5f,pointsPaintDown);
		canvas.drawCircle(coastSharpSample.right+60, (coastSharpSample.top+coastSharpSample.bottom)/2, linePaints.getStrokeWidth(),pointsPaintUp);
		canvas.drawText("报销", coastSharpSample.right+100, coastSharpSample.bottom-5, coastTextPaint);

		for(int i=0;i<xs.length;i++){
			// The x labels add centerOffset so they sit under the points; their baseline is at
			// half the bottom blank.
			canvas.drawText(xs[i], (float)(perXValuePx*i+xBlankWidth)+offsetX+centerOffset, this.getHeight()-yBlankWidth/2, xyAxisScalePaint);
		}

		for(int j=0;j<ys.length;j++){
			// Label j is drawn at height - blank - perYValuePx*j, so ys[0] sits on the x axis,
			// matching the y0 baseline used in initValuesPath.
			canvas.drawText(ys[j], xBlankWidth/2, (float)(this.getHeight()-yBlankWidth-perYValuePx*j), xyAxisScalePaint);
		}
	}
	
	/**
	 * 绘制网格线
	 * @param canvas
	 */
	private void drawGridLine(Canvas canvas){
		if(showGridLineH){
			canvas.drawPath(gridPathH, gridPaint);
		}
		if(showGridLineV){
			canvas.drawPath(gridPathV, gridPaint);
		}
	}
	
	/**
	 * 绘制线柱值路径
	 * @param canvas
	 */
	private void drawValues(Canvas canvas) {
		canvas.drawPath(barPaths, barPaints);

		canvas.drawPath(linePaths, linePaints);

		for (Float e : pointsLine.keySet()) {
			// Each marker is a ring: an outer disc in the line color with a radius of 1.5 times
			// the stroke width, then a white disc with a radius of one stroke width.
			canvas.drawCircle(e, pointsLine.get(e), linePaints.getStrokeWidth()*1.5f,pointsPaintDown);
			canvas.drawCircle(e, pointsLine.get(e), linePaints.getStrokeWidth(),pointsPaintUp);
		}

		if(showDetail) {
			drawNinepath(canvas, selectedBg, selectedRect);
			// The text is wrapped to the box width and centered. It is drawn through translate
			// inside save/restore so that it starts 5 px below the box top and leaves later
			// drawing untouched.
			TextPaint pa = new TextPaint();
        	pa.setARGB(255, 255, 255, 255);
        	pa.setTextSize(20);
        	pa.setAntiAlias(true);
        	
            StaticLayout layout = new StaticLayout(selectedText, pa,
            		selectedRect.right - selectedRect.left,
            		Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
            canvas.save();
            canvas.translate(selectedRect.left, selectedRect.top+5);
            layout.draw(canvas);
            canvas.restore();
		}
	}

	/**
	 * 绘制XY轴线(折点)
	 * @param canvas
	 */
	private void drawXYAxis(Canvas canvas) {
		// 是否显示xy轴
		if (showXYAxis) {
			// 绘制xy轴路径
	        canvas.drawPath(xyAxis,xyPaint);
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

	public LineBarChartBean getCharttBean() {
		return chartBean;
	}

	/**
	 * 必须设置   图的属性值
	 * @param chartBean 
	 */
	public void setChartBean(LineBarChartBean chartBean) {
		// Must be called before the view is first laid out, because init reads the colors, widths
		// and values from the bean.
		this.chartBean = chartBean;
	}

	/**
	 * 自定义xy轴颜色
	 * @param color 颜色值，如 Color.BLACK
	 */
    public void setXYAxisColor(int color){
    	xyPaintColor=color;
    }
    
    /**
     * 自定义网格线颜色
     * @param color 颜色值，如 Color.BLACK
     */
    public void setGridLineColor(int color){
    	gridColor = color;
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
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()){
        	// On press, measures the touch's distance to every bar segment and keeps the nearest
        	// one that is under 50 px.
        	case MotionEvent.ACTION_DOWN: 
    			boolean bInPoint = false ;
       			int i = 0;
                for (Float e : pointsBar.keySet()) {
           			float f = pointsBar.get(e);
           			double d = pointToLine((int)e.floatValue(), this.getHeight()-yBlankWidth,
           					(int)e.floatValue(), (int)f, (int)event.getX(), (int)event.getY());
					// Comparing against distanse, not just against 50, makes the closest bar win
					// when several are in range.
					if (d < 50 && d < distanse) {
						bInPoint = true;
						distanse = d;
						touchKey = e;
						touchIndex = i;
					}
					i++;
                }
                
    			showDetail = bInPoint;	
    			if(bInPoint) {
    				// Bar value first, then line value, separated by the single line break that
    				// setShowInfo splits on.
    				String s = "费用："+chartBean.getValuesBar()[touchIndex]+"\n"+"报销："+chartBean.getValuesLine()[touchIndex];
    				setShowInfo(touchKey, pointsBar.get(touchKey), s);
    			}		
        		break;

        	case MotionEvent.ACTION_CANCEL:
        	case MotionEvent.ACTION_UP: 
    			// Clears the search state so the next press starts fresh; invalidate here shows
    			// whatever the press selected.
    			distanse = 2147483647d;
    			touchIndex = 0;
    			touchKey = 0;
    			invalidate();
    			break;
        }
        // Returning true claims the gesture, so the later up and cancel events reach this view.
        return true;
	}	
	
    //计算点到线段的距离         x1y1,x2y2确定一条线段，x0y0,为第三点
    private double pointToLine (int x1, int y1, int x2, int y2, int x0, int y0) {
        // Returns the distance from (x0,y0) to the segment (x1,y1)-(x2,y2) using the three side
        // lengths a, b and c. An endpoint is the answer when the angle at it is right or obtuse;
        // otherwise the height comes from Heron's area.
        double space = 0;  
        double a, b, c;  
        a = lineSpace(x1, y1, x2, y2);// 线段的长度  
        b = lineSpace(x1, y1, x0, y0);// (x1,y1)到点的距离  
        c = lineSpace(x2, y2, x0, y0);// (x2,y2)到点的距离  
        if (c + b == a) {  
            // 点在线段上
            space = 0;  
            return space;  
        }  
        // A zero-length bar, whose value equals y0, is treated as a single point.
        if (a <= 0.000001) {  
            space = b;  
            return space;  
        }  
        // Angle at (x1,y1) is right or obtuse, so that endpoint is the nearest point.
        if (c * c >= a * a + b * b) {  
            space = b;  
            return space;  
        }  
        if (b * b >= a * a + c * c) {  
            space = c;  
            return space;  
        }  
        // Example: bar (100,460)-(100,300) and touch (130,400) give a = 160. Heron's area is 2400,
        // so the distance is 2*2400/160 = 30.
        double p = (a + b + c) / 2;// 半周长  
        double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));// 海伦公式求面积  
        space = 2 * s / a;// 返回点到线的距离（利用三角形面积公式求高）  
        return space;  
    }
    //计算两点之间的距离
    private double lineSpace(int x1, int y1, int x2, int y2) {
        double lineLength = 0;
        lineLength = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return lineLength;
    }   
}
