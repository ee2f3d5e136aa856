/*
 * Small stand-in for the colorpicker library (not served by any registry), written from the app's
 * calls: the positive button's listener, handed the picked colour.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
