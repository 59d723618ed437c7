/*
 * A VideoView that takes whatever size its parent's measure specs allow, instead of the size
 * VideoView would pick to keep the video's aspect ratio.
 */
package ir.obranor;

import android.content.Context;
import android.widget.VideoView;

public final class MeasuredVideoView extends VideoView {

    public MeasuredVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, an EXACTLY or AT_MOST spec yields the spec's size and an
        // UNSPECIFIED spec yields 0.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }


}
