/*
 * Scales its drawable to cover the whole content area, like a center crop, and then shifts the
 * visible window by two fractions from 0 to 1. The matrix is rebuilt whenever the view size, the
 * drawable or the offsets change, so the crop follows all three.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class CropImageView extends AppCompatImageView {

    /**
     * 0.5 on both axes centers the crop; 0 aligns it to the left or top, 1 to the right or bottom.
     */
    private static final float DEFAULT_HORIZONTAL_OFFSET = 0.5f;
    private static final float DEFAULT_VERTICAL_OFFSET = 0.5f;

    private float mHorizontalOffsetPercent = DEFAULT_HORIZONTAL_OFFSET;
    private float mVerticalOffsetPercent = DEFAULT_VERTICAL_OFFSET;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CropImageView(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// MATRIX scale type is needed for the view to draw with the matrix set in applyCropOffset.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

    private void applyCropOffset() {

	    Matrix matrix = getImageMatrix();

        // Padding is subtracted, so the crop fills only the content area.
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int drawableWidth = 0;
        int drawableHeight = 0;

        if (getDrawable() != null) {
            drawableWidth = getDrawable().getIntrinsicWidth();
            drawableHeight = getDrawable().getIntrinsicHeight();
        }

        float scaleFactor;
        // Cross-multiplying compares aspect ratios without dividing. A drawable that is relatively
        // wider than the view is fitted to the view height, otherwise to its width. For a 400x200
        // drawable in a 100x100 view, 40000 > 20000, so the scale is 100/200 = 0.5.
        if (drawableWidth * viewHeight > drawableHeight * viewWidth) {
            scaleFactor = ((float) viewHeight / (float) drawableHeight);
        } else {
            scaleFactor = ((float) viewWidth / (float) drawableWidth);
        }

        // Size of the visible window measured in drawable pixels; in the example that is 100/0.5 =
        // 200 by 200.
        float scaledDrawableWidth = viewWidth/ scaleFactor;
        float scaledDrawableHeight = viewHeight / scaleFactor;

        // Leftover drawable pixels on each axis, 400-200 = 200 across and 0 down in the example;
        // the offsets pick how much of this leftover lies before the window.
        float widthDiff = drawableWidth - scaledDrawableWidth;
        float heightDiff = drawableHeight - scaledDrawableHeight;

        // With offset 0.5 the window starts at x = 100, so drawable columns 100 to 300 are shown.
        float left = widthDiff * mHorizontalOffsetPercent;
        float top = heightDiff * mVerticalOffsetPercent;

        // FILL maps the source window exactly onto the content rectangle; because both rectangles
        // share the same aspect ratio, nothing is distorted.
        matrix.setRectToRect(new RectF(left, top, left + scaledDrawableWidth, top + scaledDrawableHeight), new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.FILL);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyCropOffset();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // The mapping also depends on the drawable size, so a new image needs a new matrix.
        applyCropOffset();
    }

    public void setCropOffset(float horizontalOffsetPercent, float verticalOffsetPercent) {
        // Values outside 0 to 1 are rejected before any state changes, so a failed call leaves the
        // previous offsets in place.
        if (horizontalOffsetPercent < 0 || verticalOffsetPercent < 0 || horizontalOffsetPercent > 1 || verticalOffsetPercent > 1) {
            throw new IllegalArgumentException("Offset values must be a float between 0.0 and 1.0");
        }

        mHorizontalOffsetPercent = horizontalOffsetPercent;
        mVerticalOffsetPercent = verticalOffsetPercent;

        applyCropOffset();

    }
}
