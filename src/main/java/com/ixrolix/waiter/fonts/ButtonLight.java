/*
 * AppCompat button that applies the Ubuntu-Bold font asset, obtained through FontCache.getFont.
 * Each of its three constructors sets the face, so the font is in place whether the button is
 * built in code or inflated from XML.
 */
package com.ixrolix.waiter.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ButtonLight extends AppCompatButton {

    public ButtonLight(Context context) {
        super(context);
        setFont();
    }

    public ButtonLight(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setFont();
    }

    public ButtonLight(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setFont();
    }

    private void setFont() {
        Typeface font = FontCache.getFont(getContext(), "fonts/Ubuntu-Bold.ttf");
        setTypeface(font, Typeface.NORMAL);
    }
}
