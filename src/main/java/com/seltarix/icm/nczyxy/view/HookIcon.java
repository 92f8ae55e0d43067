/*
 * A ValueAnimator moves progress from 0 to 1 and invalidates the view on every frame. onDraw takes
 * the square side from the padded content box, derives the stroke width, centre and radius from
 * it, sweeps an arc clockwise from the top, and past the half-way point draws only the leading
 * part of a three-point tick path.
 */
package com.seltarix.icm.nczyxy.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The success mark of the result screens: a green circle that draws itself round, then a tick
 * inside it. Nothing shows until startAnim(); the whole drawing takes ANIM_MILLIS.
 */
public class HookIcon extends View {

    private static final long ANIM_MILLIS = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path tick = new Path();
    private final Path tickPart = new Path();
    /** 0 to 1: the first half draws the circle, the second half the tick. */
    private float progress;
    private ValueAnimator animator;

    public HookIcon(Context context) {
        this(context, null);
    }

    public HookIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.rgb(0x2E, 0x9E, 0x4F));
    }

    /**
     * Cancelling the old animator first makes a second call restart from zero, instead of two
     * animators writing progress in turn.
     */
    public void startAnim() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIM_MILLIS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Before startAnim progress is 0, so nothing is drawn; a content box with no width or
        // height is skipped too.
        if (size <= 0 || progress <= 0) {
            return;
        }
        // The stroke is a sixteenth of the side, and the radius keeps a whole stroke clear: a side
        // of 160 gives stroke 10 and radius 70, so the stroke's outer edge lies at 75 of the 80
        // available.
        float stroke = size / 16;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2 - stroke;
        paint.setStrokeWidth(stroke);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // The sweep doubles progress and caps it at 1: at 0.25 the arc covers 180 degrees from the
        // top, and from 0.5 on it is a full circle.
        canvas.drawArc(oval, -90, 360 * Math.min(1f, progress * 2), false, paint);
        if (progress > 0.5f) {
            tick.reset();
            tick.moveTo(cx - r * 0.5f, cy);
            tick.lineTo(cx - r * 0.1f, cy + r * 0.4f);
            tick.lineTo(cx + r * 0.55f, cy - r * 0.35f);
            // The tick is rebuilt and measured on every frame because its points follow the
            // current radius; at progress 0.75 the segment covers half of the tick's length,
            // starting from its first point.
            PathMeasure measure = new PathMeasure(tick, false);
            tickPart.reset();
            measure.getSegment(0, measure.getLength() * (progress - 0.5f) * 2, tickPart, true);
            canvas.drawPath(tickPart, paint);
        }
    }
}
