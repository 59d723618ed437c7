/*
 * Pager of four fixed text pages shown in one TextView and moved by the next and previous buttons
 * and Back. page indexes pages, showPage draws it and chooses the next button's label, and endHelp
 * is the single exit, reached from the last page's button or from Back on the first page.
 * firstrun, read once in onCreate from the help mode, decides the last page's label and whether
 * MainActivity opens afterwards.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * The help pages. Opened on the first run by HelloActivity, and later by MainActivity when the
 * stored help version is older than the app and by Settings. Leaving it stores the first-run flag
 * and the help version; on the first run it then goes on to MainActivity.
 */
public class HelpActivity extends AppCompatActivity {

    public PrefClass pref = new PrefClass();
    TextView txt_title;
    TextView txt_help;
    TextView txt_page;
    TextView btn_next;
    TextView btn_prev;
    /**
     * Index into pages, kept between 0 and pages.length - 1 by the buttons and Back.
     */
    public int page = 0;
    /**
     * True unless the opener set the help mode (MainActivity and Settings set it to 1).
     */
    public boolean firstrun;

    public String[] pages = {
            "خوش آمدید! صفحه اصلی برنامه یک ساعت است که کنار هر عدد آن، دما و وضعیت هوای همان ساعت در شهر انتخابی شما نمایش داده می‌شود.",
            "با لمس هر ساعت روی صفحه، وضعیت هوا، احتمال بارش، رطوبت و سرعت باد آن ساعت را می‌بینید. دکمه «هفته آینده» پیش‌بینی روزهای آینده را نشان می‌دهد.",
            "از منوی کشویی می‌توانید اطلاعات را به‌روزرسانی کنید، شهرهای خود را اضافه و انتخاب کنید و به بخش‌های آلودگی هوا، آب و هوای جاده‌ها، تصاویر ماهواره‌ای، آب و هوای آفلاین، ماشین زمان و مرکز پیام بروید.",
            "برای شروع، از منوی کشویی بخش «شهرها» را باز کنید و شهر خود را اضافه نمایید. برنامه اطلاعات آب و هوا را به صورت خودکار به‌روز می‌کند."
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_help = (TextView) findViewById(R.id.txt_help);
        txt_page = (TextView) findViewById(R.id.txt_page);
        btn_next = (TextView) findViewById(R.id.btn_next);
        btn_prev = (TextView) findViewById(R.id.btn_prev);

        txt_title.setText("راهنما");
        txt_title.setTypeface(facebold);
        txt_help.setTypeface(face);
        txt_page.setTypeface(face);
        btn_next.setTypeface(face);
        btn_prev.setTypeface(face);
        btn_prev.setText("قبلی");

        firstrun = pref.getHelpMode(this) == 0;
        showPage();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last page the same button ends help instead of moving on.
                if (page < pages.length - 1) {
                    page++;
                    showPage();
                } else {
                    endHelp();
                }
            }
        });
        btn_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous button is hidden on page 0, and this check guards it as well.
                if (page > 0) {
                    page--;
                    showPage();
                }
            }
        });
    }

    public void showPage() {
        txt_help.setText(pages[page]);
        txt_help.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fadeanim));
        // For example, the last of four pages (page 3) shows "4 / 4".
        txt_page.setText((page + 1) + " / " + pages.length);
        btn_prev.setVisibility(page > 0 ? View.VISIBLE : View.INVISIBLE);
        if (page < pages.length - 1) {
            btn_next.setText("بعدی");
        } else if (firstrun) {
            btn_next.setText("شروع");
        } else {
            btn_next.setText("بستن");
        }
    }

    /**
     * Stores the flags that HelloActivity and MainActivity read, so help shows again only for a
     * newer version, then opens the clock on the first run or goes back to the opener.
     */
    public void endHelp() {
        // Both flags are written before leaving, whichever way help ends.
        pref.setfirstrun(this, 1);
        try {
            // If the package can't be found, the stored help version is left as it was.
            pref.setHelpVersion(this, getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (firstrun) {
            Intent intent = new Intent(HelpActivity.this, MainActivity.class);
            startActivityForResult(intent, 0);
        } else {
            setResult(RESULT_OK, new Intent());
        }
        // finish() takes help off the back stack in both cases, so Back from the clock doesn't
        // return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back steps back one page first; on page 0 it ends help like the last button does, so the
        // flags are still stored.
        if (page > 0) {
            page--;
            showPage();
        } else {
            endHelp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Havashenas.runningCounter = 0;
    }
}
