/*
 * Displays one stored link with a spinning overlay while it loads. onCreate starts the spinner and
 * loads the URL, and the WebViewClient's onPageFinished hides it again. Back walks the WebView's
 * history first and closes the screen only when there is none left.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the page of the link a server notification stored (PrefClass link) in a WebView.
 */
public class LinkActivity extends AppCompatActivity {

    public PrefClass pref = new PrefClass();
    TextView txt_title;
    WebView link_webview;
    RelativeLayout loadinglayout;
    ImageView loading_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        txt_title = (TextView) findViewById(R.id.txt_title);
        link_webview = (WebView) findViewById(R.id.link_webview);
        loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
        loading_img = (ImageView) findViewById(R.id.loading_img);

        txt_title.setText("پیوند");
        txt_title.setTypeface(facebold);

        // Scripts on the linked page are allowed to run.
        link_webview.getSettings().setJavaScriptEnabled(true);
        // Links of the page open here too, so Back can walk back through them.
        link_webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                stop_loading();
            }
        });
        start_loading();
        // String.valueOf turns a missing link into the text "null", which is loaded as is.
        link_webview.loadUrl(String.valueOf(pref.getLink(this)));
    }

    public void start_loading() {
        loadinglayout.setVisibility(View.VISIBLE);
        loadinglayout.bringToFront();
        // Spins 20000 degrees over 300000 ms while slowing down, and holds the last angle until
        // stop_loading clears it.
        RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        secanimation.setFillAfter(true);
        loading_img.startAnimation(secanimation);
    }

    public void stop_loading() {
        loadinglayout.setVisibility(View.INVISIBLE);
        loading_img.clearAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back steps back through the pages opened in this WebView before it leaves the screen.
        if (link_webview.canGoBack()) {
            link_webview.goBack();
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen's onResume clears this shared counter.
        Havashenas.runningCounter = 0;
    }
}
