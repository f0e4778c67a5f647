package com.quaravia.partner.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that clips its children to a circle (setShapeCircle(true)) or to a rounded
 * rectangle, and can draw a border around that shape (the map on the trip request screen).
 */
public class RoundedLayout extends FrameLayout {

    private static final float CORNER_RADIUS_DP = 8f;

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mCornerRadius;

    private boolean mShapeCircle = false;
    private boolean mShowBorder = false;
    private int mBorderWidth = 0;

    public RoundedLayout(Context context) {
        this(context, null);
    }

    public RoundedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCornerRadius = CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.WHITE);
    }

    public void setShapeCircle(boolean shapeCircle) {
        mShapeCircle = shapeCircle;
        updateClipPath();
        invalidate();
    }

    public void showBorder(boolean show) {
        mShowBorder = show;
        invalidate();
    }

    /**
     * Border width in pixels.
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        mBorderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath();
    }

    private void updateClipPath() {
        mClipPath.reset();
        int w = getWidth();
        int h = getHeight();
        if (mShapeCircle) {
            mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(new RectF(0, 0, w, h), mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);

        if (mShowBorder && mBorderWidth > 0) {
            // The stroke is centred on its line, so the shape is inset by half the width to keep
            // the whole border inside the view.
            float inset = mBorderWidth / 2f;
            int w = getWidth();
            int h = getHeight();
            if (mShapeCircle) {
                canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - inset, mBorderPaint);
            } else {
                canvas.drawRoundRect(new RectF(inset, inset, w - inset, h - inset),
                        mCornerRadius, mCornerRadius, mBorderPaint);
            }
        }
    }
}
