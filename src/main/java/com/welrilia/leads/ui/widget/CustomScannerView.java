/*
 * A ZBar barcode scanner view whose touches all go to a GestureDetector: a double tap toggles the
 * flash and a confirmed single tap calls requestFocus. The inner listener hands both gestures back
 * to this view through the ScannerActionListener methods.
 */
package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welrilia.leads.ui.listener.ScannerActionListener;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class CustomScannerView extends ZBarScannerView implements ScannerActionListener {
    private GestureDetector gestureDetector;

    public CustomScannerView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new ScannerGestureListener(this));
    }

    public CustomScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScannerGestureListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is returned as is, so the base class's own touch handling never
        // runs.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDoubleTap() {
        setFlash(!getFlash());
    }

    @Override
    public void onSingleTap() {
        requestFocus();
    }

    private class ScannerGestureListener extends GestureDetector.SimpleOnGestureListener {
        ScannerActionListener scannerActionListener;

        public ScannerGestureListener(ScannerActionListener scannerActionListener) {
            this.scannerActionListener = scannerActionListener;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            scannerActionListener.onSingleTap();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            scannerActionListener.onDoubleTap();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }
}
