package com.ixrolix.waiter.mapUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

/**
 * Text shown after picking a suggestion comes from the item's "description" entry, not from
 * toString().
 */
public class CustomAutoCompleteTextView extends AutoCompleteTextView {
    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* Returns the description text to show
     * inside the edit-box when an item is selected from the list.
     */
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        /** Each item in the autocompetetextview suggestion list is a hashmap object */
        @SuppressWarnings("unchecked")
        HashMap<String, String> hm = (HashMap<String, String>) selectedItem;
        // Every adapter item must be a HashMap<String, String>, or the cast above throws; a
        // missing "description" yields null.
        return hm.get("description");
    }
}
