/*
 * A TextView that sets its typeface to a bundled font resource in every constructor, after the
 * superclass has applied XML attributes, so that font replaces any typeface set in a layout.
 */
package com.melvitra;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.trueapps.wifistrenthchecker.R;

@SuppressLint("AppCompatCustomView")
public class CustomFontview extends TextView {
    public CustomFontview(Context context) {
        super(context);
        applyFont();
    }

    /**
     * Loads the font synchronously through ResourcesCompat on each construction.
     */
    private void applyFont() {
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.poppinslight);
        setTypeface(typeface);
    }

    public CustomFontview(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public CustomFontview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }
}
