/*
 * Draws a countdown ring that fills clockwise from twelve o'clock over a given number of seconds.
 * start runs a linear ValueAnimator from 0 to 1, and each update sets the sweep angle and
 * invalidates. onDraw paints a filled pie slice into an offscreen bitmap and then clears an inner
 * oval to leave a ring. The bitmap and the arc bounds come from onSizeChanged, so the view must be
 * laid out before it is drawn.
 */
package com.bellevik.pete.amc;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.concurrent.TimeUnit;

public class GameLeagTimer extends View {
    /**
     * Ring thickness as a share of the view width; a view 400 pixels wide gets a 12-pixel ring.
     */
    private static final float THICKNESS_SCALE = 0.03F;
    /**
     * In Canvas angles, which run clockwise from three o'clock, 270 degrees is twelve o'clock.
     */
    private static final int ARC_START_ANGLE = 270;

    private float mCircleSweepAngle;
    private Paint mCirclePaint;
    private Paint mEraserPaint;

    private Canvas mCanvas;
    private Bitmap mBitmap;

    private RectF mCircleOuterBounds;
    private RectF mCircleInnerBounds;

    private ValueAnimator mTimerAnimator;

    public GameLeagTimer(Context context) {
        this(context, null);
    }

    public GameLeagTimer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameLeagTimer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int circleColor = Color.RED;
        if (attrs != null) {
            // The colour comes from the TimerView circleColor attribute and falls back to red; the
            // TypedArray is recycled once it has been read.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimerView);
            if (typedArray != null) {
                circleColor = typedArray.getColor(R.styleable.TimerView_circleColor, Color.RED);
                typedArray.recycle();
            }
        }

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(circleColor);

        mEraserPaint = new Paint();
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode wipes pixels to transparent wherever this paint draws, which is how the hole
        // in the ring is cut.
        mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new bitmap is made only when the size actually changes.
        if ((w != oldw) || (h != oldh)) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBitmap.eraseColor(Color.TRANSPARENT);
            mCanvas = new Canvas(mBitmap);
        }

        super.onSizeChanged(w, h, oldw, oldh);

        updateBounds();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Clears the offscreen bitmap on every frame so that an earlier, larger sweep does not
        // stay visible.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (mCircleSweepAngle > 0.0F) {
            // With useCenter set to true this draws a filled pie wedge, and the inner oval drawn
            // next removes its middle.
            mCanvas.drawArc(mCircleOuterBounds, ARC_START_ANGLE, mCircleSweepAngle, true, mCirclePaint);
            mCanvas.drawOval(mCircleInnerBounds, mEraserPaint);
        }
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    public void start(int seconds) {
        // Cancels any running animation first, so calling start again restarts from an empty ring.
        stop();
        mTimerAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        mTimerAnimator.setDuration(TimeUnit.SECONDS.toMillis(seconds));
        mTimerAnimator.setInterpolator(new LinearInterpolator());
        mTimerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                drawProgress((Float) valueAnimator.getAnimatedValue());
            }
        });
        mTimerAnimator.start();
    }

    public void stop() {
        // Does nothing once the animation has finished on its own, so a completed timer keeps its
        // full 360-degree ring.
        if (mTimerAnimator != null && mTimerAnimator.isRunning()) {
            mTimerAnimator.cancel();
            mTimerAnimator = null;
            drawProgress(0.0F);
        }
    }

    private void drawProgress(float progressFraction) {
        // A fraction of 0.25 gives a 90-degree sweep.
        mCircleSweepAngle = progressFraction * 360.0F;
        invalidate();
    }

    private void updateBounds() {
        // Reads the current width, so it gives real bounds only after layout has set the size.
        float thickness = THICKNESS_SCALE * getWidth();

        mCircleOuterBounds = new RectF(0.0F, 0.0F, getWidth(), getHeight());
        mCircleInnerBounds = new RectF(mCircleOuterBounds.left + thickness, mCircleOuterBounds.top + thickness,
                mCircleOuterBounds.right - thickness, mCircleOuterBounds.bottom - thickness);

        invalidate();
    }
}
