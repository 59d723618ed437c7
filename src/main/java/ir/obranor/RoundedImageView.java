/*
 * Clips an ImageView's drawing to a rounded rectangle the size of the view. setCornerRadius stores
 * the radius and asks for a redraw, and onDraw rebuilds the clip on every pass so it follows size
 * changes.
 */
package ir.obranor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners.
 */
final class RoundedImageView extends ImageView {
    private float cornerRadius;
    private final Path clip = new Path();

    RoundedImageView(Context context) {
        super(context);
    }

    final void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reset so the previous pass's rectangle is not added to again.
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
