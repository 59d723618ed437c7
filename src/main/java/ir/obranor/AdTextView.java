/*
 * Keeps a text view's font as large as possible while the text still fits on one line inside the
 * padding. Every change of size, text or the requested maximum reruns fit, which starts at the
 * maximum and steps down until both the width and the line height fit.
 */
package ir.obranor;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks to fit the view: the size given with setTextSize is the largest
 * it may take (the SDK gives 100 or 500 to mean "as large as fits").
 */
final class AdTextView extends TextView {
    private float maxSizeSp;

    AdTextView(Context context) {
        super(context);
        // Starts from the default size, converted from pixels back to sp so it matches what
        // setTextSize takes.
        maxSizeSp = getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public void setTextSize(float size) {
        maxSizeSp = size;
        super.setTextSize(size);
        // Before layout the width and height are 0 and fit returns at once; onSizeChanged fits
        // again later.
        fit(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth(), getHeight());
    }

    private void fit(int width, int height) {
        int w = width - getPaddingLeft() - getPaddingRight();
        int h = height - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        String text = getText().toString();
        Paint paint = new Paint(getPaint());
        float size = maxSizeSp * getResources().getDisplayMetrics().scaledDensity;
        while (size > 1.0F) {
            paint.setTextSize(size);
            Paint.FontMetrics fm = paint.getFontMetrics();
            if (paint.measureText(text) <= w && fm.descent - fm.ascent <= h) {
                break;
            }
            // Each step keeps 90%, e.g. 100 sp at density 2 is 200 px, then 180, 162 and so on; if
            // nothing fits it stops at 1 px or below.
            size *= 0.9F;
        }
        // Calls super so maxSizeSp is not overwritten; the check skips a relayout when the size is
        // unchanged.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
