/*
 * Text view that sets the Ubuntu-Bold font asset as soon as it is built. Its only constructor
 * takes an AttributeSet, the form that XML inflation calls.
 */
package com.ixrolix.waiter.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class UbuntuBold extends AppCompatTextView {

    public UbuntuBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface myCustomFont = FontCache.getFont(getContext(), "fonts/Ubuntu-Bold.ttf");
        setTypeface(myCustomFont, Typeface.NORMAL);
    }
}
