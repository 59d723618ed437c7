package ir.obranor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;

/**
 *
 *********************************************************
 *
 *      Guide Adview in xml:
 *
 *********************************************************
 *
 *      <ir.obranor.AdView
 *          android:id="@+id/bns1_v"
 *          android:visibility="visible"
 *          android:layout_width="match_parent"
 *          android:layout_height="50dp" />
 *
 *********************************************************
 */
public class AdView extends LinearLayout implements Proguard {
    /**
     * Holds a single child, added on the first attach. The child is the view built from the loaded
     * "ir.obranor.net.AdView" class when a pending update applies, and otherwise the local
     * BannerView.
     */
    Context context;
    Object instance;
    /**
     * Set before the plugin class is loaded. If loading or construction then throws, isDex stays
     * true, instance stays null and adViewRef is still built.
     */
    boolean isDex = false;
    BannerView adViewRef;

    public AdView(Context context) {
        super(context);
        this.context = context;
        // Any exception from the update step or from the reflective construction is swallowed, and
        // the local BannerView is used instead.
        try {
            if (ObranorUtils.applyPendingUpdate(context)) {
                this.isDex = true;
                Class api = ObranorUtils.loadPluginClass(context, "ir.obranor.net.AdView");
                // The loaded class must have a public constructor taking only a Context. No other
                // argument reaches it.
                Constructor constructor = api.getConstructor(Context.class);
                this.instance = constructor.newInstance(context);
                return;
            }
        } catch (Exception e) {
        }
        this.adViewRef = new BannerView(context);
    }

    /**
     * The listener is passed only to the fallback BannerView, never to the plugin instance.
     */
    public AdView(Context context, ObranorListener listener) {
        super(context);
        this.context = context;
        try {
            if (ObranorUtils.applyPendingUpdate(context)) {
                this.isDex = true;
                Class api = ObranorUtils.loadPluginClass(context, "ir.obranor.net.AdView");
                Constructor constructor = api.getConstructor(Context.class);
                this.instance = constructor.newInstance(context);
                return;
            }
        } catch (Exception e) {
        }
        this.adViewRef = new BannerView(context, listener);
    }

    /**
     * adId is passed only to the fallback BannerView.
     */
    public AdView(Context context, String adId) {
        super(context);
        this.context = context;
        try {
            if (ObranorUtils.applyPendingUpdate(context)) {
                this.isDex = true;
                Class api = ObranorUtils.loadPluginClass(context, "ir.obranor.net.AdView");
                Constructor constructor = api.getConstructor(Context.class);
                this.instance = constructor.newInstance(context);
                return;
            }
        } catch (Exception e) {
        }
        this.adViewRef = new BannerView(context, adId);
    }

    /**
     * Constructor used by XML inflation. attrs reach this layout and the fallback view, but not
     * the plugin instance.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        try {
            if (ObranorUtils.applyPendingUpdate(context)) {
                this.isDex = true;
                Class api = ObranorUtils.loadPluginClass(context, "ir.obranor.net.AdView");
                Constructor constructor = api.getConstructor(Context.class);
                this.instance = constructor.newInstance(context);
                return;
            }
        } catch (Exception e) {
        }
        this.adViewRef = new BannerView(context, attrs);
    }

    @SuppressLint("NewApi")
    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        try {
            if (ObranorUtils.applyPendingUpdate(context)) {
                this.isDex = true;
                Class api = ObranorUtils.loadPluginClass(context, "ir.obranor.net.AdView");
                Constructor constructor = api.getConstructor(Context.class);
                this.instance = constructor.newInstance(context);
                return;
            }
        } catch (Exception e) {
        }
        this.adViewRef = new BannerView(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again (a list or pager re-shows it): the child added the first time stays.
        if (getChildCount() > 0) {
            return;
        }
        // The plugin view is tried first. If adding it throws, for example because instance is
        // null, the local BannerView is added instead.
        if (this.isDex) {
            try {
                super.addView((View) this.instance);
                return;
            } catch (Exception e) {
            }
        }
        super.addView(this.adViewRef);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
