package com.dallalix.kdmoa.widget.ges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pad. The finger links cycles; on release the pattern (the cycle indices in order, e.g.
 * "0125") goes to the listener. In check mode (1) it is compared with the key and a wrong pattern is
 * shown in red for a moment.
 */
public class GestureLockView extends View {

    public static final int MODE_SET = 0;
    public static final int MODE_CHECK = 1;

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_TOUCHED = Color.parseColor("#3399FF");
    private static final int COLOR_ERROR = Color.parseColor("#FF3333");
    private static final long ERROR_SHOW_MS = 600;

    private final GestureLockCycle[] cycles = GestureLockCycle.create();
    private final List<GestureLockCycle> linked = new ArrayList<GestureLockCycle>();
    private final Paint cyclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private String key;
    private int mode = MODE_SET;
    private OnGestureListener onGestureListener;
    private float moveX, moveY;
    private boolean drawing;
    private boolean error;

    public GestureLockView(Context context) {
        super(context);
        init();
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        cyclePaint.setStyle(Paint.Style.STROKE);
        cyclePaint.setStrokeWidth(1.5f * density);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The pattern a check compares with. */
    public void setKey(String key) {
        this.key = key;
    }

    /** 1 = check the drawn pattern against the key; otherwise the pattern is being set. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnGestureFinishListener(OnGestureListener onGestureListener) {
        this.onGestureListener = onGestureListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : resolveSize(w, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GestureLockCycle.layout(cycles, w, h, 0.3f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (error) {
            return true;
        }
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                drawing = true;
                linkAt(moveX, moveY);
                break;
            case MotionEvent.ACTION_MOVE:
                linkAt(moveX, moveY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                finish();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void linkAt(float x, float y) {
        for (GestureLockCycle c : cycles) {
            if (!c.isOnTouch() && c.isPointIn(x, y)) {
                c.setOnTouch(true);
                linked.add(c);
                if (onGestureListener != null) {
                    onGestureListener.OnGestureGetCycle(cycles);
                }
                break;
            }
        }
    }

    private void finish() {
        if (linked.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (GestureLockCycle c : linked) {
            sb.append(c.getNum());
        }
        String rst = sb.toString();
        boolean success = mode != MODE_CHECK || rst.equals(key);
        if (success) {
            reset();
        } else {
            error = true;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    error = false;
                    reset();
                    invalidate();
                }
            }, ERROR_SHOW_MS);
        }
        if (onGestureListener != null) {
            onGestureListener.OnGestureFinish(rst, success);
        }
    }

    private void reset() {
        for (GestureLockCycle c : cycles) {
            c.setOnTouch(false);
        }
        linked.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int active = error ? COLOR_ERROR : COLOR_TOUCHED;
        for (GestureLockCycle c : cycles) {
            cyclePaint.setColor(c.isOnTouch() ? active : COLOR_NORMAL);
            canvas.drawCircle(c.getOx(), c.getOy(), c.getR(), cyclePaint);
            if (c.isOnTouch()) {
                dotPaint.setColor(active);
                canvas.drawCircle(c.getOx(), c.getOy(), c.getR() / 3, dotPaint);
            }
        }
        if (!linked.isEmpty()) {
            path.reset();
            path.moveTo(linked.get(0).getOx(), linked.get(0).getOy());
            for (int i = 1; i < linked.size(); i++) {
                path.lineTo(linked.get(i).getOx(), linked.get(i).getOy());
            }
            if (drawing) {
                path.lineTo(moveX, moveY);
            }
            linePaint.setColor(active);
            canvas.drawPath(path, linePaint);
        }
    }

    public interface OnGestureListener {
        /** Called each time the finger links another cycle; the array is the 9 cycles. */
        void OnGestureGetCycle(GestureLockCycle[] cycles);

        /** Called on release with the drawn pattern and, in check mode, whether it matched the key. */
        void OnGestureFinish(String rst, boolean success);
    }
}
