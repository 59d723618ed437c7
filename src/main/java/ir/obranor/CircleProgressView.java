/*
 * Draws a two-colour ring behind ordinary TextView text. onDraw paints the unfinished arc, then
 * the finished arc, then lets TextView draw the text on top. The owner calls setMax with the total
 * (ObranorApi passes the audio duration) and then setProgress, and each setter triggers a redraw.
 */
package ir.obranor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A ring that shows progress out of max (the finished part from twelve o'clock clockwise) with a
 * text in its middle: the remaining seconds of the video or audio ad.
 */
final class CircleProgressView extends TextView {
    int max = 100;
    int progress;
    private float finishedStrokeWidth = 10.0F;
    private float unfinishedStrokeWidth = 10.0F;
    private int finishedStrokeColor = Color.WHITE;
    private int unfinishedStrokeColor = Color.TRANSPARENT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    CircleProgressView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        paint.setStyle(Paint.Style.STROKE);
    }

    final void setMax(int max) {
        // A zero or negative max becomes 1, so onDraw never divides by zero.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    final void setProgress(int progress) {
        // Progress is clamped into 0..max at the time of the call, so call setMax before
        // setProgress.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    final void setFinishedStrokeWidth(float width) {
        finishedStrokeWidth = width;
        invalidate();
    }

    final void setUnfinishedStrokeWidth(float width) {
        unfinishedStrokeWidth = width;
        invalidate();
    }

    final void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    final void setUnfinishedStrokeColor(int color) {
        unfinishedStrokeColor = color;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The text is 30% of the smaller side, e.g. 60 px on a 200 by 200 view.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(w, h) * 0.3F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(finishedStrokeWidth, unfinishedStrokeWidth);
        // Inset by half the wider stroke so neither arc is clipped at the view's edge.
        RectF ring = new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        // E.g. progress 25 of max 100 gives 90 degrees: finished from -90 (twelve o'clock) to 0,
        // and unfinished over the remaining 270.
        float sweep = 360.0F * progress / max;
        paint.setStrokeWidth(unfinishedStrokeWidth);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(ring, -90.0F + sweep, 360.0F - sweep, false, paint);
        paint.setStrokeWidth(finishedStrokeWidth);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(ring, -90.0F, sweep, false, paint);
        super.onDraw(canvas);
    }
}
