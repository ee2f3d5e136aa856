/*
 * Small stand-in for the colorpicker library (not served by any registry), written from the app's
 * calls: told of each colour the user taps.
 */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
