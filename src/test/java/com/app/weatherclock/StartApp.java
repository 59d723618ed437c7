/*
 * Launches the app the way a device does and prints each screen once it has settled. It lists the
 * texts and clickable images shown and, under native graphics, saves each screen as a PNG. start
 * sends stderr to a file, starts the server and calls run twice, once before a city is saved and
 * once after. run launches a screen, lets its background work finish, shows it, taps through help
 * pages, and takes the next screen from the intents a finishing screen started. show prints the
 * view tree through the recursive print and may draw the decor view to a bitmap. The shot counter
 * is shared by both launches.
 */
package com.app.weatherclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * Starts the app as a device would: the stand-in server runs, the launcher HelloActivity starts,
 * each screen the app opens is started in turn, and what every screen shows once it has settled
 * is printed. The first launch goes through help to the clock; then a city is saved as the city
 * list saves it, and a second launch shows its clock. Not part of the default test run:
 *   mvn -B test -Dtest=StartApp
 * With -Drobolectric.graphicsMode=NATIVE (Robolectric draws natively on x86_64 Linux, macOS and
 * Windows, not on Arm Linux) each screen is also drawn to target/start-N-Screen.png. What the app
 * logs to stderr (its caught exceptions) goes to target/start-stderr.log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Numbers the PNG files across both launches. show increments it before naming a file, so the
     * first file is start-1-HelloActivity.png.
     */
    int shot = 0;

    @Test
    public void start() throws Exception {
        // Kept so that the finally block can restore stderr even when a launch throws.
        PrintStream err = System.err;
        // Autoflush is on, so each line the app logs reaches the file at once and the log stays
        // complete if the run aborts.
        System.setErr(new PrintStream(new FileOutputStream("target/start-stderr.log"), true, "UTF-8"));
        StubServer server = Steps.server(null);
        try {
            System.out.println("== first launch");
            run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

            System.out.println("== the user saves Tabriz (city 32) and starts the app again");
            // The fetch returns before its data is stored, so the wait below polls the database
            // until city 32's JSON is there.
            new ApiClass().getWeather(Steps.context(), "32", 1);
            Steps.waitFor(() -> new DatabaseClass().cityJson(Steps.context(), "32") != null);
            run(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        } finally {
            // Stopped even when a launch fails, which frees the server's port for later runs.
            server.stop();
            System.setErr(err);
        }
    }

    /** Starts HelloActivity and follows the screens it opens until one stays. */
    void run(Intent intent) throws Exception {
        // Every run starts at the launcher screen. The loop ends when a screen stays open, or when
        // it finishes without starting another.
        Class<? extends Activity> cls = HelloActivity.class;
        while (cls != null) {
            Activity screen = Steps.launch(cls, intent);
            // Four seconds of app time, in 100 ms turns, so the screen's delayed posts and
            // background work can run.
            Steps.settle(4000);
            if (screen instanceof MainActivity) {
                // The clock sets click once its start-up is drawn, and this polls for it in 100 ms
                // steps.
                Steps.waitFor(() -> ((MainActivity) screen).click, 100);
            }
            // HelloActivity hands over only when it finishes, so it is waited for; any other
            // screen passes this check at once.
            Steps.waitFor(() -> screen.isFinishing() || !(screen instanceof HelloActivity));
            show(screen);
            if (screen instanceof HelpActivity) {
                // The user reads each page and taps on.
                TextView next = screen.findViewById(R.id.btn_next);
                // Each tap moves on one page. The tap on the last page finishes help, so no extra
                // page is shown after it.
                while (!screen.isFinishing()) {
                    next.performClick();
                    if (!screen.isFinishing()) {
                        show(screen);
                    }
                }
            }
            // Both are reset so that the loop stops unless a finishing screen started something.
            intent = null;
            cls = null;
            // Drains every intent the screen started, so none of them leaks into the next screen's
            // queue. An intent is followed only if the screen is finishing, and the last one
            // drained wins.
            for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (screen.isFinishing()) {
                    intent = started;
                    cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                }
            }
        }
    }

    void show(Activity screen) {
        System.out.println("-- " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // Without native graphics no pixels are drawn, so only the text listing is given.
        if (!"NATIVE".equalsIgnoreCase(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        try {
            View root = screen.getWindow().getDecorView();
            // At least 1 by 1, because a window that was never laid out has a width and height of
            // 0, and a bitmap can't be made with a zero size.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            // The fade-ins and the hands' sweep start on the first drawn frame and follow the
            // window's drawing time, which no frame sets here: draw once, run them out, draw again.
            Object window = ReflectionHelpers.getField(root, "mAttachInfo");
            ReflectionHelpers.setField(window, "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
            Steps.settle(1500);
            ReflectionHelpers.setField(window, "mDrawingTime", SystemClock.uptimeMillis());
            // Cleared so that the second frame is not drawn over the pixels of the first.
            bitmap.eraseColor(0);
            root.draw(new Canvas(bitmap));
            // For example, the third screen shown, when it is help, goes to
            // target/start-3-HelpActivity.png.
            File file = new File("target/start-" + (++shot) + "-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            // Any failure, such as a reflective field that is missing, loses only the picture; the
            // run goes on.
            System.out.println("   (no screenshot: " + e + ")");
        }
    }

    /** Every shown text and image button, with the name of its view. */
    void print(View view) {
        // An invisible view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A closed drawer is off the screen.
        if (view.getParent() instanceof DrawerLayout && ((DrawerLayout) view.getParent()).indexOfChild(view) > 0
                && !((DrawerLayout) view.getParent()).isDrawerOpen(view)) {
            return;
        }
        // A view without an id prints with an empty name, as ": text".
        String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        // Empty texts are skipped, and newlines become spaces so that each view stays on one
        // output line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + name + ": " + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ImageView && view.hasOnClickListeners()) {
            System.out.println("   " + name + ": (image button)");
        }
        // Children are visited in order after their parent, so the output follows the view tree
        // depth first.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
