/*
 * Shows a static about screen with two tappable rows. Each tap plays a short animation on the
 * tapped row. When that animation ends, an alert dialog opens listing either the data sources or
 * the bundled open-source packages. Building the dialog inside the end callback means it appears
 * only after the row animation has finished. The lifecycle overrides only call through to the
 * superclass.
 */
package com.app.weatherclock;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {


    RelativeLayout source_btn;
    RelativeLayout opensource_btn;

    public PrefClass pref = new PrefClass();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }


        // The data-sources row is bound through the layout id add_btn, not an id matching the
        // field name, so renaming that id in the layout means changing this lookup too.
        source_btn = (RelativeLayout) findViewById(R.id.add_btn);
        opensource_btn = (RelativeLayout) findViewById(R.id.opensource_btn);

        source_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Animation is loaded on every tap, and its listener is attached before
                // startAnimation below, so onAnimationEnd fires once per tap.
                Animation anim = AnimationUtils.loadAnimation(AboutActivity.this, R.anim.listanim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // get alert dialog

                        final AlertDialog ad = new AlertDialog.Builder(AboutActivity.this).create();
                        String texto = "The USA NOAA\u2019s LAMP system\nThe UK Met Office\u2019s Datapoint API\nNorth American Mesoscale Model\nWorldwide METAR weather reports\nGRIB file forecast for Central Europe\nThe USA NOAA\u2019s Public Alert system\nGRIB file forecast for Northern Europe\nThe USA NOAA\u2019s Rapid Refresh Model\nThe Norwegian Meteorological Institute\nThe USA NOAA\u2019s Global Forecast System\nThe US Navy\u2019s Fleet Numerical Meteorology\nNorth American Ensemble Forecast System\nThe USA NOAA\u2019s Integrated Surface Database\nCanadian Meteorological Center ensemble model\nThe UK Met Office\u2019s Severe Weather Warning system\nThe USA NOAA/NCEP\u2019s Real-Time Mesoscale Analysis\nDark Sky\u2019s  hyperlocal precipitation forecasting system\nThe USA NOAA/NCEP\u2019s Short-Range Ensemble Forecast\nDepartment of Environment, Islamic Republic of Iran";
                        ad.setMessage(texto);
                        ad.setTitle("Data Sources");
                        ad.setIcon(android.R.drawable.ic_menu_info_details);
                        // The listener does nothing itself; AlertDialog dismisses itself when one
                        // of its buttons is pressed, so OK simply closes the dialog.
                        ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                return;
                            } } );
                        ad.show();
                        // The message TextView only exists once the dialog has been shown, so this
                        // lookup and the text size change must stay after show().
                        TextView textView = (TextView) ad.findViewById(android.R.id.message);
                        // Sets the message to 12 density-independent pixels so the long list fits.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

                    }
                });
                // The animation runs on the tapped row itself, and the dialog waits for it to end.
                source_btn.startAnimation(anim);
            }
        });

        // Uses the same animate-then-dialog pattern as the data-sources row, with a different
        // message.
        opensource_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(AboutActivity.this, R.anim.listanim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // get alert dialog
                        final AlertDialog ad = new AlertDialog.Builder(AboutActivity.this).create();
                        // The message is one string joined with blank-line and newline separators,
                        // giving one package per line under a heading sentence.
                        ad.setMessage("Havashenas proudly uses some open source software packages. some of them are included:" + "\n\n" + "ThinDownloadManager by devuser01" + "\n" + "PageIndicatorView by devuser02 " + "\n" + "JustifiedTextView by Alex Sample" + "\n");
                        ad.setTitle("Open Source");
                        ad.setIcon(android.R.drawable.ic_menu_info_details);
                        ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                return;
                            } } );
                        ad.show();
                        TextView textView = (TextView) ad.findViewById(android.R.id.message);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

                    }
                });
                opensource_btn.startAnimation(anim);
            }
        });
    }

    @Override
    public void onStart() {
        // Only delegates to the superclass; no screen-specific work happens on start or stop.
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();



    }

}
