/*
 * Text view that sets the Ubuntu-Regular font asset as soon as it is built. Its only constructor
 * takes an AttributeSet, the form that XML inflation calls.
 */
package com.ixrolix.waiter.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class UbuntuRegular extends AppCompatTextView {
    public UbuntuRegular(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Typeface font = FontCache.getFont(getContext(), "fonts/Ubuntu-Regular.ttf");
        setTypeface(font, Typeface.NORMAL);
    }

}
