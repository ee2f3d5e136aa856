/*
 * A ZBar barcode scanner view with the same tap handling: a double tap toggles the flash and a
 * confirmed single tap requests focus. It also swaps in its own viewfinder overlay.
 * createViewFinderView gives the base scanner a CustomViewFinderView whose onDraw calls
 * drawTradeMark in place of the base drawing.
 */
package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welrilia.leads.ui.listener.ScannerActionListener;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class KioskScannerView extends ZBarScannerView implements ScannerActionListener {
    private GestureDetector gestureDetector;

    public KioskScannerView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new ScannerGestureListener(this));
    }

    public KioskScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ScannerGestureListener(this));
    }

    @Override
    protected IViewFinder createViewFinderView(Context context) {
        return new CustomViewFinderView(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the detector, and its result replaces the base touch handling.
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

    private static class CustomViewFinderView extends ViewFinderView {
        public CustomViewFinderView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawTradeMark(canvas);
        }

        private void drawTradeMark(Canvas canvas) {
        }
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
