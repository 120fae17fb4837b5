/*
 * Seek bar that draws its current progress value as white, bold, centred text over the thumb,
 * moving the text with the thumb on each draw.
 */
package com.ixrolix.waiter.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.ixrolix.waiter.R;

public class TextThumbSeekBar extends AppCompatSeekBar {

    private int mThumbSize;

    private TextPaint mTextPaint;

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Thumb width in pixels that is assumed when placing the text.
        mThumbSize = getResources().getDimensionPixelSize(R.dimen.dp_20);

        mTextPaint = new TextPaint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_12));
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String text = String.valueOf(getProgress());

        Rect textBounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), textBounds);

        int paddingLeft = getPaddingLeft() - getThumbOffset();
        int paddingRight = getPaddingRight() - getThumbOffset();
        int totalWidth = getWidth() - paddingLeft - paddingRight;

        float progressAlpha = ((float) getProgress() / getMax());
        // Moves the text from half a thumb inside the left end to half a thumb inside the right
        // end: with width 200, zero net padding and a 40px thumb, progress 0 gives 20, 50 of 100
        // gives 100, and 100 gives 180.
        float textPosition = totalWidth * progressAlpha + (paddingLeft)
                + mThumbSize * (0.5f - progressAlpha);

        // Adding half the text height to the vertical centre lowers the baseline so the digits sit
        // roughly centred.
        float textHeight = textBounds.height() / 2.0f;
        canvas.drawText(text, textPosition, getHeight() / 2.0f + textHeight, mTextPaint);
    }
}
