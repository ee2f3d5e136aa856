package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent full-screen layer of the kiosk screen. KioskActivity's touch listener counts the
 * fingers on it to offer the exit dialog.
 */
public class MultiTouchEventView extends View {

    public MultiTouchEventView(Context context) {
        super(context);
    }

    public MultiTouchEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Keeps the whole gesture: a view that declines the first finger is sent none of the later
     * ones, so the listener would never see five.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
