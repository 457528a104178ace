/*
 * Draws a circular progress ring onto a host View's canvas: a fixed track plus a gradient arc
 * whose length animates toward the latest percentage. The owner calls updateArcBounds once the
 * ring's size is known, calls setProgress when the value changes, and calls draw from the view's
 * onDraw. setProgress rebuilds the shader and starts a short animation whose updates write
 * animatedProgress and invalidate the view, so draw paints the animated value rather than the
 * target.
 */
package cn.com.pelrara.publicinspect.face.base.progress;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import cn.com.pelrara.library.util.MiscUtils;
import cn.com.pelrara.publicinspect.face.base.R;

public class CircleProgressHelper {
    private final View view;
    private final int padding;
    private final Paint strokePaint;
    private final int strokeWidth;
    private final Paint trackPaint;
    private ValueAnimator animator;
    private RectF arcBounds;
    private float sweepAngle;
    private int progress;
    private int animatedProgress;

    public CircleProgressHelper(@NonNull View view) {
        strokeWidth = MiscUtils.dpToPx(4.0f, view.getContext());
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // The track copies width, cap and join from strokePaint, so both arcs line up; only the
        // colour differs.
        trackPaint = new Paint(strokePaint);
        trackPaint.setColor(ContextCompat.getColor(view.getContext(), R.color.g_big_btn_white_pressed));
        padding = MiscUtils.dpToPx(4.0f, view.getContext());
        this.view = view;
    }

    public void updateArcBounds(final float arcLeft, final float arcTop, final float arcRight, final float arcBottom) {
        // The bounds grow by padding on every side, so the arc lies 4dp outside the given
        // rectangle.
        arcBounds = new RectF(arcLeft - padding, arcTop - padding, arcRight + padding, arcBottom + padding);
        // Angle spanned by one stroke width on a circle of radius arcRight - arcLeft. For example, 12
        // px over 200 px gives about 3.4 degrees.
        sweepAngle = (float) (strokeWidth * 360 / (2 * Math.PI * (arcRight - arcLeft)));
    }

    public void setProgress(final int percent) {
        final int oldProgress = progress;
        // Clamped to 0..100, e.g. 130 becomes 100 and -5 becomes 0; the colour and angle maths
        // below assume this range.
        if (percent < 0) {
            progress = 0;
        } else if (percent > 100) {
            progress = 100;
        } else {
            progress = percent;
        }
        final int startColor = ContextCompat.getColor(view.getContext(), R.color.baseface_progress_start);
        final int endColor = ContextCompat.getColor(view.getContext(), R.color.g_blue_dark);
        // Each channel is interpolated by progress with integer truncation, e.g. a channel going
        // from 0 to 200 at 25% gives 50.
        final int currentEndColor = Color.rgb(Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * progress / 100,
                Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * progress / 100,
                Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * progress / 100);
        // The middle stop progress*32/3600 is the arc's share of a full turn: 100% gives 320/360,
        // about 0.889. Past it the colour fades to transparent.
        SweepGradient sg = new SweepGradient(view.getWidth() >> 1, view.getHeight() >> 1, new int[]{startColor, currentEndColor,  ContextCompat.getColor(view.getContext(), R.color.g_transparent)}, new float[]{0f, progress * 32 / 3600f, 1f});
        strokePaint.setShader(sg);
        // Animates from the previous target, not from the value currently on screen.
        animateProgress(oldProgress, progress);
        view.postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    private void animateProgress(final int startPercent, final int endPercent) {
        if (animator == null) {
            animator = ValueAnimator.ofInt(startPercent, endPercent);
        } else {
            // Old listeners are removed before a new one is added, so updates aren't handled
            // twice; cancel stops a running animation before its range changes.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator.setIntValues(startPercent, endPercent);
        }
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedProgress = (Integer) animation.getAnimatedValue();
                view.postInvalidate();
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void draw(@NonNull final Canvas canvas) {
        if (arcBounds == null) {
            return;
        }
        // Android measures angles clockwise from 3 o'clock, so the 320° track runs from 110° to
        // 70°, leaving a 40° gap at the bottom.
        canvas.drawArc(arcBounds, 110, 320, false, trackPaint);
        canvas.save();
        // Rotating by 110 - sweepAngle and then starting at sweepAngle puts the arc start at 110°,
        // matching the track, while the gradient's zero point sits one stroke width behind it,
        // under the round cap.
        canvas.rotate(110 - sweepAngle, view.getWidth() >> 1, view.getHeight() >> 1);
        // 3.2 degrees per percent, so 100% fills the whole 320° track.
        canvas.drawArc(arcBounds, sweepAngle, animatedProgress * 3.2f, false, strokePaint);
        canvas.restore();
    }
}
