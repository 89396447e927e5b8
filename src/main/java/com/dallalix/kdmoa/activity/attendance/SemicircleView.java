/*
 * Draws an animated half-ring gauge: the top half of a circle, with the part sized by a 0 to 100
 * progress value stroked with one paint and the rest with another, plus two centered text labels,
 * each with a dot beside it. The constructor reads sizes and colors from styled attributes, then
 * initVariable derives the radii and builds every paint before any drawing happens. setProgress
 * stores the target and both labels, then starts a background thread that sends a growing progress
 * value every 30 ms to a Handler. The handler stores each value and requests a redraw, so repeated
 * onDraw calls animate the arc toward the target. Static helpers convert between dp, sp and
 * pixels.
 */
package com.dallalix.kdmoa.activity.attendance;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dallalix.kdmoa.R;

public class SemicircleView extends View {
    /**
     * Radius in pixels of the dot drawn beside each label.
     */
    private static final int POINT_RADIUS = 10;


    /**
     * Target progress, written by setProgress and read by the animation thread on each tick;
     * onDraw maps 100 to the full 180 degrees.
     */
    private float mProgress = 0f;
    /**
     * Progress currently drawn; it is set only through the handler, so it trails mProgress while
     * the animation runs.
     */
    private float mShowProgress;
    private String normalPerson = "";
    private String errorPerson = "";

    private float mLineRadius;
    private float mArcRadius;
    private float mArcStrokeWidth;
    private int mBackgroundArcColor;
    private int mUsedArcColor;
    private int mUsedErrorArcColor;
    private int mLineArcColor;

    private float mUsedTextSize;
    private float mUsedPercentTextSize;
    private float mPercentTextSize;
    private float mUsedPercentTxtHeight;

    private Paint mLineArcPaint;
    private Paint mBackgroudArcPaint;
    private Paint mUsedArcPaint;
    private Paint mUsedErrorArcPaint;
    private Paint mUsedTxtPaint;
    private Paint mUsedPercentTxtPaint;
    private Paint mPercentTxtPaint;
    private Paint pointNormalPaint;
    private Paint pointErrorPaint;


    private int mXCenter;
    private int mYCenter;

    private String mUserdAndAll;
    private Context mContext;

    public SemicircleView(Context context) {
        this(context, null);
    }

    public SemicircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SemicircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initAttrs(context, attrs);
        initVariable();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by index, so indexes 0 through 7 must match the order of the entries
        // in the SemicircleView styleable; the defaults are raw pixel values because getDimension
        // returns pixels.
        TypedArray typeArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SemicircleView, 0, 0);
        mLineRadius = typeArray.getDimension(0, 120f);
        mArcStrokeWidth = typeArray.getDimension(1, 12f);
        mBackgroundArcColor = typeArray.getColor(2, 0xffffffff);
        mUsedArcColor = typeArray.getColor(3, 0xff009be1);
        mUsedErrorArcColor = typeArray.getColor(4, 0xFF3B30);

        mUsedTextSize = typeArray.getDimension(5, 14f);
        mUsedPercentTextSize = typeArray.getDimension(6, 52f);
        mPercentTextSize = typeArray.getDimension(7, 16f);

        // Recycling must come after every read, because the TypedArray cannot be used once it is
        // recycled.
        typeArray.recycle();
    }

    private void initVariable() {

        // With the defaults, a line radius of 120 and a stroke of 12 give 120 + 6 = 126, and the
        // arc radius below becomes 126 - 21.6 = 104.4.
        mLineRadius = mLineRadius + mArcStrokeWidth / 2;
        mArcRadius = mLineRadius - mArcStrokeWidth * 1.8f;
        mLineArcColor = 0x33ffffff;
        mUserdAndAll = "0M/0M";

        mLineArcPaint = new Paint();
        mLineArcPaint.setAntiAlias(true);
        mLineArcPaint.setColor(mLineArcColor);
        mLineArcPaint.setStyle(Paint.Style.STROKE);
        mLineArcPaint.setStrokeWidth(1);
        mLineArcPaint.setStrokeCap(Paint.Cap.BUTT);

        mBackgroudArcPaint = new Paint();
        mBackgroudArcPaint.setAntiAlias(true);
        mBackgroudArcPaint.setColor(mBackgroundArcColor);
        mBackgroudArcPaint.setStyle(Paint.Style.STROKE);
        mBackgroudArcPaint.setStrokeWidth(mArcStrokeWidth);
        mBackgroudArcPaint.setStrokeCap(Paint.Cap.BUTT);

        mUsedArcPaint = new Paint();
        mUsedArcPaint.setAntiAlias(true);
        mUsedArcPaint.setColor(mUsedArcColor);
        mUsedArcPaint.setStyle(Paint.Style.STROKE);
        mUsedArcPaint.setStrokeWidth(mArcStrokeWidth);
        mUsedArcPaint.setStrokeCap(Paint.Cap.BUTT);

        mUsedErrorArcPaint = new Paint();
        mUsedErrorArcPaint.setAntiAlias(true);
        mUsedErrorArcPaint.setColor(Color.parseColor("#ff3b30"));
        mUsedErrorArcPaint.setStyle(Paint.Style.STROKE);
        mUsedErrorArcPaint.setStrokeWidth(mArcStrokeWidth);
        mUsedErrorArcPaint.setStrokeCap(Paint.Cap.BUTT);

        pointNormalPaint = new Paint();
        pointNormalPaint.setAntiAlias(true);
        pointNormalPaint.setStyle(Paint.Style.FILL);
        pointNormalPaint.setStrokeWidth(1);
        pointNormalPaint.setColor(mUsedArcColor);
        pointErrorPaint = new Paint();
        pointErrorPaint.setAntiAlias(true);
        pointErrorPaint.setStyle(Paint.Style.FILL);
        pointErrorPaint.setStrokeWidth(1);
        pointErrorPaint.setColor(Color.parseColor("#ff3b30"));

        mUsedTxtPaint = new Paint();
        mUsedTxtPaint.setAntiAlias(true);
        mUsedTxtPaint.setStyle(Paint.Style.FILL);
        mUsedTxtPaint.setColor(0xafafafaf);
        mUsedTxtPaint.setTextSize(mUsedTextSize);

        mUsedPercentTxtPaint = new Paint();
        mUsedPercentTxtPaint.setAntiAlias(true);
        mUsedPercentTxtPaint.setStyle(Paint.Style.FILL);
        mUsedPercentTxtPaint.setColor(0xffffffff);
        mUsedPercentTxtPaint.setTextSize(mUsedPercentTextSize);

        mPercentTxtPaint = new Paint();
        mPercentTxtPaint.setAntiAlias(true);
        mPercentTxtPaint.setStyle(Paint.Style.FILL);
        mPercentTxtPaint.setColor(0xffffffff);
        mPercentTxtPaint.setTextSize(mPercentTextSize);

        // Line height of the large text paint is ceil(descent - ascent); it is computed once
        // because this paint's text size is not changed later.
        Paint.FontMetrics fm = mUsedPercentTxtPaint.getFontMetrics();
        mUsedPercentTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        // The oval is a square of side 2 * mArcRadius centered on the view, so the arc radius does
        // not follow the view size.
        RectF oval = new RectF();
        oval.left = mXCenter - mArcRadius;
        oval.top = mYCenter - mArcRadius;
        oval.right = mXCenter - mArcRadius + mArcRadius * 2;
        oval.bottom = mYCenter - mArcRadius + mArcRadius * 2;

        // Angles start at 3 o'clock and grow clockwise, so a start of -180 with a sweep of 180
        // traces the top half from left to right.
        canvas.drawArc(oval, -180f, 180f, false, mBackgroudArcPaint);
        float mShowDegree = mShowProgress / 100 * 180f;
        canvas.drawArc(oval, -180f, mShowDegree, false, mUsedArcPaint);
        // The remaining arc starts at 0 and sweeps counterclockwise, stopping one degree short of
        // the progress arc: at 60 progress the progress arc covers -180 to -72 and this one covers
        // -71 to 0.
        if(mShowDegree < 180){
            canvas.drawArc(oval, 0, -(180 - mShowDegree) + 1, false, mUsedErrorArcPaint);
        }
        Rect usedRect = new Rect();
        mUsedTxtPaint.getTextBounds(normalPerson, 0, normalPerson.length(), usedRect);
        // The label is centered horizontally, and the dot sits left of center by three fifths of
        // the text width in integer math, which puts it a tenth of that width before the text
        // start.
        int usedX = mXCenter - (usedRect.width() / 2);
        int pointNormalX = mXCenter - usedRect.width() * 3/5;
        canvas.drawCircle(pointNormalX,mYCenter - (mArcRadius * 0.3f),POINT_RADIUS,pointNormalPaint);
        float usedY = mYCenter - (mArcRadius * 0.25f);
        canvas.drawText(normalPerson, usedX, usedY, mUsedTxtPaint);

        mUsedTxtPaint.getTextBounds(errorPerson, 0, errorPerson.length(), usedRect);
        canvas.drawCircle(pointNormalX,mYCenter - (mArcRadius * 0.05f),POINT_RADIUS,pointErrorPaint);
        // The second line reuses usedX, so it starts at the same x as the first label and shares
        // its dot column.
        canvas.drawText(errorPerson, usedX, mYCenter, mUsedTxtPaint);
    }

    // 用于调用刷新画布的方法
    private Handler circleHandler = new Handler() {
        // Runs on the Looper of the thread that constructed the view; a message with what 1
        // carries a Float progress value from the worker thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                float temp = (float)msg.obj;
                setShowProgress(temp);
            }
        }
    };
    /**
     * Stores the value and requests a redraw through postInvalidate, which can be called from any
     * thread.
     */
    private void setShowProgress(float progress){
        mShowProgress = progress;
        postInvalidate();
    }
    // 设置进度
    public void setProgress(float progress,String normalPerson,String errorPerson) {
        // Each call starts a new thread that counts from 0, so overlapping calls run side by side
        // and all of them read the latest mProgress.
        mProgress = progress;
        this.normalPerson = normalPerson;
        this.errorPerson = errorPerson;
        new Thread(new CircleThread()).start();
    }

    // 每隔30毫秒递增进度并发送刷新消息，直到达到目标进度
    private class CircleThread implements Runnable {
        /**
         * step rises by one each tick, so the value sent grows by 1, 2, 3 and so on: 1, 3, 6, 10.
         */
        int step = 0;
        float currentProgress = 0;

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(30);
                    step++;
                    Message msg = new Message();
                    msg.what = 1;//标志消息的标志
                    // For a target of 50 the values go 1, 3, ..., 45 and then 55; the next tick
                    // finds 55 not below 50, sends exactly 50 and stops, so the last message
                    // always equals the target. A target of 0 or less is sent on the first tick.
                    if(currentProgress < mProgress){
                        currentProgress = currentProgress + step;
                        msg.obj = currentProgress;
                        circleHandler.sendMessage(msg);
                    }else{
                        currentProgress = mProgress;
                        msg.obj = currentProgress;
                        circleHandler.sendMessage(msg);
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupt during sleep is printed and the loop keeps running.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only the progress arc paint is recolored, not the normal dot paint, and no redraw is
     * requested, so the new color shows on the next draw.
     */
    public void setUsedArcColor(int usedArcColor) {
        mUsedArcColor = usedArcColor;
        if (mUsedArcPaint != null) {
            mUsedArcPaint.setColor(mUsedArcColor);
        }
    }

    public void setUsedAndAll(String usedAndAll) {
        // Stores the string without requesting a redraw.
        mUserdAndAll = usedAndAll;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest whole number: 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
        // Same rounding, but scaledDensity also reflects the user's font size setting as well as
        // screen density.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        // Inverse of sp2px, with the same rounding.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
}
