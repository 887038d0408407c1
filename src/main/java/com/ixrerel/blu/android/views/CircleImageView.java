/*
 * Draws the normal image clipped to the largest circle that fits the view, then strokes a ring on
 * that same circle outside the clip. The ring is 2 dp wide and white until setBorderColor changes
 * it.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image shown inside a circle with a coloured ring around it.
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private float borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 2 dp in pixels, e.g. 6 px at density 3; this is also the stroke width.
        borderWidth = 2 * context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(Color.WHITE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The shorter side decides, so a non-square view still shows a circle centred in it.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        // Inset by half the stroke because a stroke is centred on its path: for a 100 px view at
        // density 3 the circle has radius 47 and the ring covers 44 to 50 px, staying inside the
        // view.
        clipPath.addCircle(cx, cy, radius - borderWidth / 2, Path.Direction.CW);
        // Save and restore limit the clip to the image, so the ring drawn afterwards is not cut
        // off.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius - borderWidth / 2, borderPaint);
    }
}
