/*
 * Draws a faint full ring, then an arc over it that starts at the top and sweeps clockwise in
 * proportion to progress. setProgress stores the value and invalidates the view so that onDraw
 * repaints it.
 */
package com.gd.wfi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

// 环形进度条，进度 0 到 100
public class DonutProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // An 8 dp stroke, converted to pixels by the screen density.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets the oval by half the stroke, so the stroke stays inside the view bounds.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0x55FFFFFF);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xFF2EB872);
        // An angle of -90 is the top of the circle. A progress of 50 sweeps 180 degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
