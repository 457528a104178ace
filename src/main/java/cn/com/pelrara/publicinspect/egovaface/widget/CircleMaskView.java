/*
 * Draws a white view with a transparent circular hole in its center and hands ring drawing to a
 * CircleProgressHelper. setSize rebuilds the hole and the helper's arc bounds from the current
 * view width and height, so it needs to be called after layout. Progress calls go straight to the
 * helper, whose animation is cancelled on detach.
 */
package cn.com.pelrara.publicinspect.egovaface.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.com.pelrara.publicinspect.egovaface.R;
import cn.com.pelrara.publicinspect.face.base.progress.CircleProgressHelper;

public class CircleMaskView extends View {

    private Path maskPath;
    private Paint maskPaint;
    private CircleProgressHelper progressDrawer;
    private int size;

    public CircleMaskView(Context context) {
        this(context, null);
    }

    public CircleMaskView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A software layer gives the view its own bitmap, so the CLEAR paint below erases pixels
        // of this view only, leaving a see-through circle in the white fill.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        maskPath = new Path();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(ContextCompat.getColor(getContext(), R.color.default_text_color20));
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        progressDrawer = new CircleProgressHelper(this);
    }

    public void setSize(int size) {
        this.size = size;
        maskPath.reset();
        // On a 1080 x 1920 view, size 600 gives radius 300, a circle centered at 540, 960, and arc
        // bounds 240, 660, 840, 1260; an odd size such as 601 rounds the radius down to 300.
        float radius = size >> 1;
        maskPath.addCircle(getWidth()>>1, getHeight()>>1, radius, Path.Direction.CCW);
        if (progressDrawer != null) {
            progressDrawer.updateArcBounds(
                    getWidth() / 2f - radius,
                    getHeight() / 2f - radius,
                    getWidth() / 2f + radius,
                    getHeight() / 2f + radius
            );
        }
        // postInvalidate schedules a redraw and may be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressDrawer != null) {
            progressDrawer.cancelAnimation();
        }
    }

    public void setProgress(int progress) {
        if (progressDrawer != null) {
            progressDrawer.setProgress(progress);
        }
    }

    public int getProgress() {
        return progressDrawer != null ? progressDrawer.getProgress() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.WHITE);
        // Until setSize gives a positive size, only the white fill is drawn, with no hole and no
        // progress arc.
        if (size > 0) {
            canvas.drawPath(maskPath,maskPaint);
            if (progressDrawer != null) {
                progressDrawer.draw(canvas);
            }
        }
    }
}
