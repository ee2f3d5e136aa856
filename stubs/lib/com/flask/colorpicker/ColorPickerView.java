/*
 * Small stand-in for the colorpicker library (not served by any registry), written from the app's
 * calls: the picker built in code. From the top: a preview of the picked colour, a row of
 * swatches of one hue (pale tints, the pure hue, dark shades), and a hue bar that recolours the
 * swatches. Tapping a swatch picks its colour.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPickerView extends LinearLayout {

    /** Every wheel type shows the same swatches here. */
    public enum WHEEL_TYPE { FLOWER }

    private final View mPreview;
    private final LinearLayout mSwatchRow;
    private final SeekBar mHueBar;
    private int mDensity = 10;
    private int mColor;
    private OnColorSelectedListener mListener;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int rowHeight = (int) (48 * getResources().getDisplayMetrics().density);
        mPreview = new View(context);
        addView(mPreview, LayoutParams.MATCH_PARENT, rowHeight);
        mSwatchRow = new LinearLayout(context);
        addView(mSwatchRow, LayoutParams.MATCH_PARENT, rowHeight);
        mHueBar = new SeekBar(context);
        mHueBar.setMax(359);
        mHueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                fillSwatches();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(mHueBar);
        fillSwatches();
    }

    public int getColor() {
        return mColor;
    }

    /** Shows the colour as picked and moves the hue bar to its hue. */
    public void setInitialColor(int color) {
        pick(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHueBar.setProgress((int) hsv[0]);
    }

    public void setDensity(int density) {
        mDensity = density;
        fillSwatches();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    private void pick(int color) {
        mColor = color;
        mPreview.setBackgroundColor(color);
    }

    private void fillSwatches() {
        mSwatchRow.removeAllViews();
        for (int i = 1; i <= mDensity; i++) {
            // t runs to 1: saturation climbs to full by the middle swatch, then brightness falls.
            float t = (float) i / mDensity;
            final int color = Color.HSVToColor(new float[]{mHueBar.getProgress(),
                    Math.min(1f, 2 * t), Math.min(1f, 2 - 2 * t)});
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(color);
                    mListener.onColorSelected(color);
                }
            });
            mSwatchRow.addView(swatch, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }
}
