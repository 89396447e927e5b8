/*
 * Paints decorations behind the children of a RelativeLayout and plays chained animations on a
 * separately supplied ImageView. The constructor reads colors, sizes, mode and label from the
 * KBackground styleable and may add a centred TextView. onDraw then picks, by mode, a row of edge
 * circles, a dashed line, or two side circles plus a dashed line. The line and side circles sit at
 * the top of the child given to setChildView when a child with an equal tag is found in this
 * layout. setAnimView must run before startFillInAnim or startFillOutAnim, because it stores the
 * ImageView and builds the animations those methods start.
 */
package com.dallalix.kdmoa.activity.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallalix.kdmoa.R;

public class KBackgroundView extends RelativeLayout {

    /**
     * Drawing modes come from attribute index 7 or from setMode; onDraw draws nothing extra for
     * any other value.
     */
    private final static int MODE_UP_SERRATED = 0;
    private final static int MODE_DOWN_SERRATED = 1;
    private final static int MODE_DASH_LINE = 2;
    private final static int MODE_DOWN_OVAL_CORNER = 3;
    private final static int MODE_UP_OVAL_CORNER = 4;
    private final static int MODE_OVAL_CORNER = 5;

    private Context context;
    private Paint paint;
    private float serratedRadius;
    private float serratedSpace;
    private int serratedColor;
    private int dashlineColor;
    private float ovalCornerRadius;
    private int ovalCornerColor;
    private int mode;
    private String textString;
    private boolean textIsDisplayable;
    private int textColor;
    private float textSize;
    private View childView;

    public KBackgroundView(Context context) {
        this(context, null);
    }

    public KBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.paint = new Paint();
        // A layout draws nothing of its own unless told to, so onDraw runs also without a background.
        setWillNotDraw(false);

        // Attributes are read by their position in the KBackground styleable array, so these
        // indices must follow the order in which its attributes are declared. Dimensions come back
        // in pixels. The radius and text size default to 15 px and the spacing defaults to twice
        // the radius, so with defaults the circles have radius 15, sit 30 px apart and just touch.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KBackground);
        mode = typedArray.getInt(7, MODE_UP_SERRATED);
        serratedColor = typedArray.getColor(0, 0xFFFFFFFF);
        serratedRadius = typedArray.getDimension(1, 15);
        serratedSpace = typedArray.getDimension(2, serratedRadius * 2.0f);
        dashlineColor = typedArray.getColor(3, 0xFFFFFFFF);
        ovalCornerRadius = typedArray.getDimension(4, 15);
        ovalCornerColor = typedArray.getColor(5, 0xFFFFFFFF);
        textIsDisplayable = typedArray.getBoolean(6, false);
        textSize = typedArray.getDimension(10, 15);
        textColor = typedArray.getColor(9, 0xFFFFFFFF);
        textString = typedArray.getString(8);
        typedArray.recycle();
        // At this point layout inflation has not yet added any XML children, so the child-count
        // check in addOperateView normally passes.
        addOperateView();
    }

    /**
     * Only stored, and nothing here requests a redraw, so the dashed line and side circles follow
     * this view on the next onDraw. getCenterY matches it to a child by tag, so it needs a
     * non-null tag equal to one of this layout's children.
     */
    public void setChildView(View childView) {
        this.childView = childView;
    }

    /**
     * The new mode applies on the next onDraw, because this setter does not invalidate the view.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Decorations are painted after the layout's own background. Children draw after onDraw,
        // so the decorations appear underneath them.
        super.onDraw(canvas);

        switch (mode) {
            case MODE_UP_SERRATED:
                drawSerrated(canvas, true);
                break;

            case MODE_DOWN_SERRATED:
                drawSerrated(canvas, false);
                break;

            case MODE_DASH_LINE:
                drawDashLine(canvas);
                break;

            // Mode 3 passes true, so without a matched child its side circles fall back to the top
            // edge. Modes 4 and 5 pass false, fall back to the bottom edge and draw identically.
            case MODE_DOWN_OVAL_CORNER:
                drawOvalCorner(canvas, true);
                drawDashLine(canvas);
                break;

            case MODE_UP_OVAL_CORNER:
                drawOvalCorner(canvas, false);
                drawDashLine(canvas);
                break;

            case MODE_OVAL_CORNER:
                drawOvalCorner(canvas, false);
                drawDashLine(canvas);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        return super.onFilterTouchEventForSecurity(event);
    }

    /**
     * Draws filled circles centred on the top edge (true) or the bottom edge (false), so only the
     * half inside the view is painted. The int counter truncates the float spacing at each step:
     * with a spacing of 30.5 the circles land at x = 0, 30, 60 and so on while x is below the
     * width.
     */
    private void drawSerrated(Canvas canvas, boolean upOrDown){
        // All drawing methods share this paint, so each one resets it first to drop the stroke
        // style and dash effect left by the others.
        paint.reset();
        paint.setColor(serratedColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        float y = 0;

        if (upOrDown) {
            y = 0;
        } else {
            y = getHeight();
        }

        for (int i = 0; i < getWidth(); i += serratedSpace){
            canvas.drawCircle(i, y, serratedRadius, paint);
        }
    }

    private void drawDashLine(Canvas canvas){
        // Without a matched child, the line runs along the bottom edge.
        float h = getCenterY();
        if (h == -1){
            h = getHeight();
        }

        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0f);
        paint.setColor(dashlineColor);
        paint.setAntiAlias(true);
        // Dashes 3 px long with 3 px gaps, stroked 2 px wide.
        PathEffect effects = new DashPathEffect(new float[]{3, 3}, 0);
        paint.setPathEffect(effects);
        Path path = new Path();
        // The line starts and ends one corner radius in from each side, which is where the side
        // circles drawn by drawOvalCorner end.
        path.moveTo(ovalCornerRadius, h);
        path.lineTo(getWidth() - ovalCornerRadius, h);
        canvas.drawPath(path, paint);
    }

    // Top of the child view if it belongs to this layout, otherwise -1
    private float getCenterY(){
        boolean isContains = false;
        boolean hasLeftAndRightMargin = false;
        float centerY = -1.0f;

        // Children are matched by tag equality, not identity, so any child with an equal tag
        // counts as containing childView. Children without a tag never match.
        if (childView != null && childView.getTag() != null && getChildCount() > 0){
            for (int i = 0; i < getChildCount(); i++){
                if (childView.getTag().equals(getChildAt(i).getTag())){
                    isContains = true;
                    break;
                }
            }
        }

        if (isContains){

            // childView must carry RelativeLayout params; any other params type makes this cast
            // throw.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) childView.getLayoutParams();
            if (layoutParams.leftMargin > 0 || layoutParams.rightMargin > 0){
                hasLeftAndRightMargin = true;
            }

            // Any horizontal margin lifts the line by one corner radius. A child with top 200,
            // leftMargin 10 and radius 15 yields 185; with no side margins the result is 200.
            if (hasLeftAndRightMargin){
                centerY = childView.getTop() - ovalCornerRadius;
            } else {
                centerY = childView.getTop();
            }
        }
        return centerY;
    }

    /**
     * Draws two filled circles centred on the left and right edges, at the same height as the
     * dashed line, so a half circle shows at each side.
     */
    private void drawOvalCorner(Canvas canvas, boolean upOrDown){
        paint.reset();
        paint.setColor(ovalCornerColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        float centerY = getCenterY();
        // true falls back to the top edge and false to the bottom edge.
        if (centerY == -1){
            if (upOrDown) {
                centerY = 0;
            } else {
                centerY = getHeight();
            }
        }
        canvas.drawCircle(0, centerY, ovalCornerRadius, paint);
        canvas.drawCircle(getWidth(), centerY, ovalCornerRadius, paint);
    }

    private void addOperateView(){
        // Adds a label only when the text attribute is enabled and no children exist yet, and a
        // null or empty label becomes "Confirm". The size is applied in pixel units because
        // getDimension already converted it to pixels.
        if (textIsDisplayable && getChildCount() == 0){
            if (TextUtils.isEmpty(textString)){
                textString = "Confirm";
            }
            TextView centerText = new TextView(context);
            centerText.setGravity(Gravity.CENTER);
            centerText.setText(textString);
            centerText.setTextColor(textColor);
            centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // The label wraps its text horizontally, fills the full height and is centred in this
            // layout.
            RelativeLayout.LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            rp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(centerText, rp);
        }
    }

    /**
     * Animation state for the ImageView given to setAnimView. All of it stays null until that
     * call.
     */
    private ImageView animView;
    private ScaleAnimation smallScaleAnim;
    private ScaleAnimation bigScaleAnim;
    private AlphaAnimation inAlphaAnimation;
    private AlphaAnimation outAlphaAnimation;
    private AnimationSet smallScaleAlphaSet;
    private AnimationSet bigScaleAlphaSet;

    private TranslateAnimation fillinTranslateAnim;
    private AlphaAnimation fillinAlphaAnim;
    private ScaleAnimation fillinScaleAnim;
    private AnimationSet fillinAnimSet;
    private TranslateAnimation smallTranslateAnim;

    private RotateAnimation filloutRotateAnimation;
    private AlphaAnimation filloutAlphaAnim;
    private TranslateAnimation filloutTranslateAnim;
    private ScaleAnimation filloutScaleAnim;
    private AnimationSet filloutAnimSet;

    /**
     * Builds every animation against this ImageView, so later start calls act on whichever view
     * was set last.
     */
    public void setAnimView(ImageView animView) {
        this.animView = animView;
        initFillInAnim();
        initFillOutAnim();
    }

    private void initFillOutAnim(){
        // Shrinks to 0.8 and grows back to 1.0 about the view's centre. Each scale is paired with
        // a fade between full and half opacity, and each pair runs 300 ms.
        smallScaleAnim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        bigScaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        inAlphaAnimation = new AlphaAnimation(0.5f, 1.0f);

        outAlphaAnimation= new AlphaAnimation(1.0f, 0.5f);

        // AnimationSet(false) lets each child keep its own interpolator, while setDuration on the
        // set applies 300 ms to each child.
        smallScaleAlphaSet = new AnimationSet(false);
        bigScaleAlphaSet = new AnimationSet(false);

        smallScaleAlphaSet.addAnimation(smallScaleAnim);
        smallScaleAlphaSet.addAnimation(outAlphaAnimation);
        smallScaleAlphaSet.setDuration(300);

        bigScaleAlphaSet.addAnimation(bigScaleAnim);
        bigScaleAlphaSet.addAnimation(inAlphaAnimation);
        bigScaleAlphaSet.setDuration(300);

        smallScaleAlphaSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Swaps the image at the end of the shrink and fade, then starts the grow and
                // fade-in from that point.
                animView.clearAnimation();
                animView.setImageResource(R.drawable.order_non_flag);
                animView.setAnimation(bigScaleAlphaSet);
                bigScaleAlphaSet.startNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // First step of the fill-out chain that startFillOutAnim starts. A 500 ms full turn about
        // the centre is followed by the 300 ms shrink and the 300 ms grow, 1100 ms in all.
        filloutRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        filloutRotateAnimation.setDuration(500);

        filloutRotateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                animView.clearAnimation();
                animView.setAnimation(smallScaleAlphaSet);
                smallScaleAlphaSet.startNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        // Fades out while moving 100 px right and down and scaling to 1.2 about the top-left
        // corner, all over 500 ms.
        filloutAnimSet = new AnimationSet(false);

        filloutAlphaAnim = new AlphaAnimation(1, 0);
        filloutTranslateAnim = new TranslateAnimation(0, 100, 0, 100);
        filloutScaleAnim = new ScaleAnimation(1f, 1.2f, 1f, 1.2f);

        filloutAnimSet.addAnimation(filloutAlphaAnim);
        filloutAnimSet.addAnimation(filloutTranslateAnim);
        filloutAnimSet.addAnimation(filloutScaleAnim);
        filloutAnimSet.setDuration(500);

        filloutAnimSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view at the end. After 300 ms it swaps the image and posts ten opacity
                // updates, each delayed 30 ms.
                animView.setAlpha(0.f);
                postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        animView.setImageResource(R.drawable.order_non_flag);
                        float alpha = 0.1f;
                        // All ten posts share one AlphaRunnable whose value is set before any of
                        // them runs, so each run applies the last value set, about 1.0.
                        AlphaRunnable runnable = new AlphaRunnable();
                        for (int i = 0; i<10; i++){
                            runnable.setAlpha(alpha);
                            postDelayed(runnable, 30);
                            alpha = alpha + 0.1f;
                        }
                    }
                }, 300);
            }
        });
    }

    private void initFillInAnim(){
        // A 5 px horizontal move driven by CycleInterpolator(3) swings back and forth three times
        // within 500 ms, giving a short shake after the drop-in.
        smallTranslateAnim = new TranslateAnimation(0, 5, 0, 0);
        smallTranslateAnim.setInterpolator(new CycleInterpolator(3));
        smallTranslateAnim.setDuration(500);
        fillinAnimSet = new AnimationSet(false);

        fillinAlphaAnim = new AlphaAnimation(0.5f, 1.0f);
        // Starts 100 px up and to the left, at 1.8 times size and half opacity, and settles at the
        // resting position over 500 ms, scaling about the top-left corner.
        fillinTranslateAnim  = new TranslateAnimation(-100, 0, -100, 0);
        fillinScaleAnim = new ScaleAnimation(1.8f, 1.0f, 1.8f, 1.0f);
        fillinAnimSet.addAnimation(fillinAlphaAnim);
        fillinAnimSet.addAnimation(fillinTranslateAnim);
        fillinAnimSet.addAnimation(fillinScaleAnim);
        fillinAnimSet.setDuration(500);

        fillinAnimSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Starts the shake once the drop-in ends.
                animView.setAnimation(smallTranslateAnim);
                smallTranslateAnim.startNow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void invisibleAnimView(){
        animView.setVisibility(View.INVISIBLE);
    }

    private void visibleAnimView(){
        animView.setVisibility(View.VISIBLE);
    }

    public void startFillOutAnim(){

        // Clears whatever animation the view carries and cancels the rotation before starting it
        // again from the beginning.
        animView.clearAnimation();
        filloutRotateAnimation.cancel();
        animView.setAnimation(filloutRotateAnimation);
        filloutRotateAnimation.startNow();
    }

    public void startFillInAnim(){

        animView.clearAnimation();
        // Makes the view visible and sets the success image before the drop-in, so it shows from
        // the first frame.
        visibleAnimView();
        animView.setImageResource(R.drawable.order_success_flag);
        animView.setAnimation(fillinAnimSet);
        fillinAnimSet.startNow();
    }

    /**
     * Applies a stored opacity to animView. The value used is whatever mAlpha holds when run
     * executes, not the value it held when the runnable was posted.
     */
    class AlphaRunnable implements Runnable {
        private float mAlpha = 0.1f;
        public void setAlpha(float alpha){
            mAlpha = alpha;
        }

        @Override
        public void run() {
            animView.setAlpha(mAlpha);
        }
    }
}
