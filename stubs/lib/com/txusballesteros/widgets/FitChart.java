/*
 * Small stand-in for the FitChart library (not served by any registry), written from the app's
 * calls: a grey ring with an arc, clockwise from the top, for the value between min and max.
 */
package com.txusballesteros.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FitChart extends View {

    private final Paint mRingPaint = ringPaint(Color.LTGRAY);
    private final Paint mValuePaint = ringPaint(0xFF2E7D32);
    private final RectF mOval = new RectF();
    private float mMinValue;
    private float mMaxValue = 100f;
    private float mValue;

    public FitChart(Context context) {
        super(context);
    }

    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinValue(float minValue) {
        mMinValue = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        mValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        mRingPaint.setStrokeWidth(stroke);
        mValuePaint.setStrokeWidth(stroke);
        // The ring sits centred in the view, its stroke inside the bounds.
        mOval.set((getWidth() - size + stroke) / 2f, (getHeight() - size + stroke) / 2f,
                (getWidth() + size - stroke) / 2f, (getHeight() + size - stroke) / 2f);
        canvas.drawArc(mOval, 0f, 360f, false, mRingPaint);
        // A sweep of 360 or more (value past max) draws the whole ring.
        canvas.drawArc(mOval, -90f, 360f * (mValue - mMinValue) / (mMaxValue - mMinValue), false, mValuePaint);
    }

    private static Paint ringPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        return paint;
    }
}
