// Stand-in for the obfuscated image/download library ir.obranor.AdPopup calls (not rebuilt here):
// j.a(context).a(uri) starts a request for an http(s) URL or a file path.
package ir.a.b;

import android.content.Context;

import ir.a.b.b.c.a.a_2;

public final class j {

    private j() {
    }

    public static j a(Context context) {
        return new j();
    }

    public a_2 a(String uri) {
        return new a_2(uri);
    }
}
