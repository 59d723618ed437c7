package ir.obranor;

import android.widget.ImageView;

// Loads an image file into the popup's custom image view
final class AdImageCallback$1 implements Runnable {
    final AdImageCallback this$0;
    final String mPath;

    AdImageCallback$1(AdImageCallback outer, String path) {
        this$0 = outer;
        mPath = path;
    }

    @Override
    public final void run() {
        // Shows the file at mPath in the popup's clickView; get(0) throws when no ad is loaded.
        AdPopup p = this$0.this$0;
        ImageView v = this$0.this$0.clickView;
        String path = mPath;
        this$0.this$0.ads.get(0);
        p.loadImage(v, path);
    }
}
