/*
 * Shrinks a TextView's text size in one-pixel steps until the wrapped text fits the view's inner
 * height. Text and size changes set a dirty flag. onLayout then measures the space inside the
 * compound padding and resizes before the superclass lays out, so the new size is used in the same
 * pass.
 */
package droom.sleepIfUCanonh.utils;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the whole text fits inside the view's bounds. The size
 * never goes above the size set in the layout, nor below MIN_TEXT_SIZE_SP.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;

    /**
     * Ceiling read once after construction; each search restarts here, so text can grow back after
     * shortening.
     */
    private float maxTextSize;
    /**
     * Starts true so the first layout always resizes.
     */
    private boolean needsResize = true;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        needsResize = true;
        // Forces onLayout to run even when the view's bounds stay the same.
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            needsResize = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
            resizeText(width, height);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        // Unmeasured views or empty text return early with the flag still set, so a later layout
        // retries.
        if (text == null || text.length() == 0 || width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // A copy, so trial sizes leave the view's own paint untouched.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // With a 40px maximum and a 16px minimum, tries 40, 39, … and stops at the first size that
        // fits or at 16.
        while (size > minSize && textHeight(text, paint, width, size) > height) {
            size = Math.max(size - 1f, minSize);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        needsResize = false;
    }

    private int textHeight(CharSequence text, TextPaint paint, int width, float size) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight();
    }
}
