package com.ixrolix.waiter.fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

@SuppressLint("AppCompatCustomView")
public class CustomSpinner extends Spinner {


    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Plain Spinner skips the listener when the current item is chosen again; this override still
     * notifies it.
     */
    @Override
    public void setSelection(int position, boolean animate) {
        // Must be read before super.setSelection, which changes the selected position.
        boolean samePositionSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (samePositionSelected && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    /**
     * Mirrors the two-argument overload, so keep both in step when changing either.
     */
    @Override
    public void setSelection(int position) {
        boolean samePositionSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (samePositionSelected && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
