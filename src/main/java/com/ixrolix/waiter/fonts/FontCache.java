package com.ixrolix.waiter.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each asset font once; the text views ask for it on every construction.
 */
public class FontCache {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static synchronized Typeface getFont(Context context, String assetPath) {
        Typeface typeface = fonts.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            fonts.put(assetPath, typeface);
        }
        return typeface;
    }
}
