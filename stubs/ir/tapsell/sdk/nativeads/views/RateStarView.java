// Stand-in for the Tapsell ad network SDK (not rebuilt here): the rating view of its native ad
// templates; it takes its stroke and colours and draws nothing.
package ir.tapsell.sdk.nativeads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RateStarView extends View {

    public RateStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrokeEnabled(boolean value) {
    }

    public void setFullColor(int color) {
    }

    public void setEmptyColor(int color) {
    }
}
