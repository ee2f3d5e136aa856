/*
 * A TextView that applies the bold Roboto typeface from the app's assets. Every constructor
 * applies it after the superclass has processed any XML attributes.
 */
package com.welrilia.leads.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoBoldTextView extends TextView {

    public RobotoBoldTextView(Context context) {
        super(context);
        setFontEmbed(context);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontEmbed(context);
    }

    public RobotoBoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFontEmbed(context);
    }

    /**
     * Loads the font file anew for each view created; Typeface.createFromAsset throws if the asset
     * is missing. setTypeface then overrides any typeface set in XML.
     */
    private void setFontEmbed(Context context) {
        Typeface font = Typeface.createFromAsset(context.getAssets(),
                "fonts/RobotoBold.ttf");
        setTypeface(font);
    }
}
