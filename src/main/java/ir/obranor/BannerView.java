/*
 * A LinearLayout that forces itself to 320x48 dp and, on its first attach, builds the full banner
 * view tree, storing every child in fields of its AdBanner. Each constructor creates the AdBanner,
 * hands it the context and then calls initViews, except in the layout editor. The tree is a
 * RelativeLayout with the ad row underneath (a loading row, a text column with header, description
 * switcher and image, and a side image) and a hidden prompt overlay on top (an X button and a
 * prompt box). Detaching removes the banner's pending runnables from its handler.
 */
package ir.obranor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

public final class BannerView extends LinearLayout {

	AdBanner banner;
	Context context;
	/**
	 * Static, so one value is shared by every BannerView.
	 */
	static ObranorListener listener;
	static boolean adShown;

	public BannerView(Context context) {
		super(context);
		this.context = context;
		this.banner = new AdBanner(this);
		// Assigned after the AdBanner is built and before initViews, so initViews can use it.
		this.banner.context = context;
		// Skipped in the layout editor, so previews show only the static tree.
		if (!isInEditMode()) {
			banner.initViews();
		}
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.banner = new AdBanner(this);
		this.banner.context = context;
		if (!isInEditMode()) {
			banner.initViews();
		}
	}

	@SuppressLint("NewApi")
	public BannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.banner = new AdBanner(this);
		this.banner.context = context;
		if (!isInEditMode()) {
			banner.initViews();
		}
	}

	public BannerView(Context context, ObranorListener listener) {
		super(context);
		this.context = context;
		this.banner = new AdBanner(this, listener);
		this.banner.context = context;
		if (!isInEditMode()) {
			banner.initViews();
		}
	}

	public BannerView(Context context, String adId) {
		super(context);
		this.context = context;
		this.banner = new AdBanner(this, adId);
		this.banner.context = context;
		if (!isInEditMode()) {
			banner.initViews();
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected final void onAttachedToWindow() {

		super.onAttachedToWindow();

		setGravity(Gravity.CENTER);

		// Assumes the parent has already set layout params, which an attached view normally has.
		ViewGroup.LayoutParams params = getLayoutParams();
		final float scaleF = getContext().getResources().getDisplayMetrics().density;

		// At density 2.0 this gives 640x96 px; at 1.5 it gives 480x72 px.
		int scaledWidth = (int) (320 * scaleF);
		int scaledHeight = (int) (48 * scaleF);

		params.width = scaledWidth;
		params.height = scaledHeight;
		// Size and background are applied on every attach, even when the early return below keeps
		// the existing tree.
		setMeasuredDimension(scaledWidth, scaledHeight);
		setLayoutParams(params);
		setBackgroundColor(Color.parseColor("#AAAAAA"));

		// The views are built on the first attach only; a later one keeps them and their ad.
		if (banner.rootLayout != null) {
			return;
		}
		banner.rootLayout = new RelativeLayout(banner.context);

		// init prompt
		banner.promptLayout = new LinearLayout(banner.context);
		banner.promptLayout.setBackgroundColor(Color.parseColor("#B3000000"));
		banner.promptLayout.setVisibility(View.GONE);
		banner.promptLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// At 640x96 px: horizontal padding is (640/20)*2 = 64; vertical padding is (96/10)*2 = 18,
		// because integer division turns 9.6 into 9.
		banner.promptLayout.setPadding((scaledWidth / 20) * 2, (scaledHeight / 10) * 2, (scaledWidth / 20) * 2,
				(scaledHeight / 10) * 2);

		banner.closeButton = new AdTextView(banner.context);
		banner.closeButton.setGravity(Gravity.CENTER);
		banner.closeButton.setBackgroundDrawable(ObranorUtils.createPromptDrawable("prompt_qu"));
		banner.closeButton.setTextColor(Color.WHITE);
		banner.closeButton.setTextSize(500f);
		banner.closeButton.setMaxLines(1);
		banner.closeButton.setEllipsize(null);
		banner.closeButton.setText("X");
		// Replaces the white set a few lines above, so the X is drawn in #FFCC00.
		banner.closeButton.setTextColor(Color.parseColor("#FFCC00"));
		// At 640 px the X gets 96 px and the prompt box 352 px. The weighted spacer takes what is
		// left after padding: 640 - 128 - 96 - 352 = 64 px.
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams((int) (scaledWidth * 0.15f),
				LayoutParams.MATCH_PARENT);
		banner.promptLayout.addView(banner.closeButton, closeParams);
		LinearLayout spacer1 = new LinearLayout(banner.context);
		closeParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		closeParams.weight = 1;
		banner.promptLayout.addView(spacer1, closeParams);

		banner.bannerLayout = new LinearLayout(banner.context);
		banner.bannerLayout.setBackgroundDrawable(ObranorUtils.createPromptDrawable("prompt_ac"));
		banner.bannerLayout.setGravity(Gravity.CENTER);
		banner.bannerLayout.setOrientation(LinearLayout.VERTICAL);

		// The prompt box's height is split 0.1 / 0.8 / 0.1 between spacer, text and spacer. Both
		// spacers share this one params object.
		LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		LinearLayout spacer2 = new LinearLayout(banner.context);
		promptParams.weight = 0.1f;
		banner.bannerLayout.addView(spacer2, promptParams);

		banner.promptView = new AdTextView(banner.context);
		banner.promptView.setTextColor(Color.WHITE);
		banner.promptView.setGravity(Gravity.CENTER);
		banner.promptView.setTextSize(500f);
		banner.promptView.setMaxLines(1);

		LinearLayout.LayoutParams promptViewParams = new LinearLayout.LayoutParams((int) (scaledWidth * 0.45f), 0);
		promptViewParams.weight = 0.8f;
		banner.bannerLayout.addView(banner.promptView, promptViewParams);
		spacer2 = new LinearLayout(banner.context);
		promptParams.weight = 0.1f;
		banner.bannerLayout.addView(spacer2, promptParams);

		// A new params object, so reassigning it does not change the spacers' weight.
		promptParams = new LinearLayout.LayoutParams((int) (scaledWidth * 0.55f), LayoutParams.MATCH_PARENT);
		banner.promptLayout.addView(banner.bannerLayout, promptParams);

		// layouts
		banner.adLayout = new LinearLayout(banner.context);
		banner.adLayout.setOrientation(LinearLayout.HORIZONTAL);
		banner.adLayout.setGravity(Gravity.CENTER);

		banner.textLayout = new LinearLayout(banner.context);
		banner.textLayout.setOrientation(LinearLayout.VERTICAL);
		banner.textLayout.setGravity(Gravity.CENTER);

		// headerView
		banner.headerView = new AdTextView(banner.context);
		banner.headerView.setText("ADVERTISE VIEW");
		banner.headerView.setTextSize(100.0f);
		banner.headerView.setGravity(Gravity.CENTER);
		banner.headerView.setSingleLine(true);
		banner.headerView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		banner.headerView.setTextColor(Color.BLACK);
		banner.headerView.setPadding(10, 2, 10, 2);
		banner.headerView.setEllipsize(null);
		// Height 0 with weights splits the text column 60 / 40 between header and description.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.60f);
		banner.textLayout.addView(banner.headerView, layoutParams);

		// descriptionSwitcher
		banner.descriptionSwitcher = new TextSwitcher(banner.context);
		// The factory creates the two child views the TextSwitcher swaps between, so it has to be
		// set before any text is shown.
		banner.descriptionSwitcher.setFactory(banner.viewFactory);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		alphaAnimation.setDuration(500);

		banner.descriptionSwitcher.setInAnimation(alphaAnimation);
		alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		alphaAnimation.setDuration(500);
		// Fade-in and fade-out each last 500 ms, and the fade-out starts 250 ms late, so the old
		// text lingers while the new one appears.
		alphaAnimation.setStartOffset(250);

		banner.descriptionSwitcher.setOutAnimation(alphaAnimation);
		banner.descriptionSwitcher.setVisibility(View.GONE);
		banner.descriptionSwitcher.setPadding(10, 0, 0, 0);

		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.40f);
		banner.textLayout.addView(banner.descriptionSwitcher, layoutParams);

		// loadingLayout
		banner.loadingLayout = new LinearLayout(banner.context);
		banner.loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		banner.loadingLayout.setGravity(Gravity.CENTER);

		banner.errorView = new AdTextView(banner.context);
		banner.errorView.setTextSize(500f);
		banner.errorView.setGravity(Gravity.CENTER);
		banner.errorView.setSingleLine(true);
		banner.errorView.setPadding(10, 5, 10, 5);
		banner.errorView.setTextColor(Color.parseColor("#222222"));
		banner.errorView.setEllipsize(null);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		banner.errorView.setLayoutParams(linearLayoutParams);
		banner.loadingLayout.addView(banner.errorView);

		banner.progressBar = new ProgressBar(banner.context, null, android.R.attr.progressBarStyleSmall);
		banner.progressBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		banner.loadingLayout.addView(banner.progressBar, loadingLayoutParams);
		banner.loadingLayout.setVisibility(View.GONE);
		banner.loadingLayout.setPadding(5, 5, 15, 5);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		banner.adLayout.addView(banner.loadingLayout, layoutParams);

		// advertise image
		banner.adImage = new ImageView(banner.context);
		// The ad image shares the text column with the header and description, filling it when
		// made visible.
		banner.textLayout.addView(banner.adImage, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		banner.adImage.setVisibility(View.GONE);
		// Weight 1 with width 0 gives the text column all the width the loading row and side image
		// leave.
		layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);

		banner.adLayout.addView(banner.textLayout, layoutParams);

		banner.bannerImage = new ImageView(banner.context);
		banner.bannerImage.setVisibility(View.GONE);
		banner.bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
		banner.bannerImage.setPadding(5, 2, 15, 2);
		// Width is the height plus 16 px: at 96 px high the side image is 112x96.
		banner.bannerImage.setLayoutParams(new LinearLayout.LayoutParams(scaledHeight + 16, scaledHeight));
		banner.adLayout.addView(banner.bannerImage);

		// adding to root
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The prompt layout is added after the ad layout, so in the RelativeLayout it draws on top
		// of the ad.
		banner.rootLayout.addView(banner.adLayout, params);
		banner.rootLayout.addView(banner.promptLayout, params);
		addView(banner.rootLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The ad row stays hidden at runtime until something shows it; in the editor it stays
		// visible, so the preview shows the header text.
		if (!isInEditMode()) {
			banner.adLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			// Stops the banner's pending request, click and description-rotation runnables from
			// firing after the view leaves the window. Any exception here is ignored.
			banner.handler.removeCallbacks(banner.requestRunnable);
			banner.handler.removeCallbacks(banner.clickRunnable);
			banner.handler.removeCallbacks(banner.descriptionRotator);
		} catch (Exception e) {
		}
	}
}
