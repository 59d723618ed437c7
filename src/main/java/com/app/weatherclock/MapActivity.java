/*
 * Hosts a satellite-map screen that loads one of six map pages into a WebView and fills the rest
 * of the screen with ads from several networks. onCreate builds the spinner, and the spinner's
 * listener saves the choice and calls showMap, which keeps a loading overlay up until the page
 * finishes. A Handler posts showAd after a delay read from settings. showAd asks each network
 * whose flag is 1 for its ad, and a network's failure callback hands over to showAlternateAd for
 * one fallback. The Tapsell and Magnet callbacks store their views and animations in shared fields
 * so that stopAnimations can cancel them from onPause.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selnemex.Banner;
import com.selnemex.SelneMexAdListener;
import com.selnemex.SelneMexFullAd;
import com.magnetadservices.sdk.BadImplementationException;
import com.magnetadservices.sdk.MagnetAdLoadListener;
import com.magnetadservices.sdk.MagnetNativeContentAd;
import com.magnetadservices.sdk.MagnetNativeViewBinder;

import ir.adad.client.AdListener;
import ir.adad.client.Adad;
import ir.adad.client.InterstitialAdListener;
import ir.dgad.Dgad;
import ir.obranor.Obranor;
import ir.obranor.ObranorListener;
import ir.tapsell.sdk.nativeads.android.TapsellNativeBannerAdLoadListener;
import ir.tapsell.sdk.nativeads.android.TapsellNativeBannerAdLoader;
import ir.tapsell.sdk.nativeads.views.RateStarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class MapActivity extends AppCompatActivity {
	/**
	 * Shared by the ad and map methods. onCreate uses its own local instance instead, so the
	 * spinner listener can capture it as a final variable.
	 */
	public PrefClass pref = new PrefClass();
	/**
	 * Only one next-arrow and one title animation is held at a time, so whichever Tapsell or
	 * Magnet ad loads last replaces the other's; stopAnimations cancels through these same
	 * references.
	 */
	Animation nextAnim, titleAnim;
	RelativeLayout selnemex, obranor, adad, dgad,magnetNativeBanner;
	RelativeLayout l_ad, l_hava_ad, loadinglayout;
	LinearLayout ads_parent;
	TextView txt_title, magnet_title, magnet_desc;
	ImageView ad_next, magnet_ad_next, loading_img;
	TextView tapsell_title, tapsell_desc;
	WebView hava_ad_webview;
	/**
	 * Created with the activity, so its posts run on the main thread: the delayed showAd call and
	 * the one-second reveal after a map page finishes.
	 */
	final Handler adhandler = new Handler();
	Spinner sp_map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
		}
		final PrefClass pref = new PrefClass();
		loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		l_ad = (RelativeLayout) findViewById(R.id.l_ad);
		ads_parent = (LinearLayout) findViewById(R.id.ads_parent);
		txt_title = (TextView) findViewById(R.id.txt_title);
		hava_ad_webview = (WebView) findViewById(R.id.hava_ad_webview);
		l_hava_ad = (RelativeLayout) findViewById(R.id.l_hava_ad);
		selnemex = (RelativeLayout) findViewById(R.id.selnemex);
		adad = (RelativeLayout) findViewById(R.id.adad);
		dgad = (RelativeLayout) findViewById(R.id.dgad);
		obranor = (RelativeLayout) findViewById(R.id.obranor);
		sp_map = (Spinner) findViewById(R.id.sp_map);
		magnetNativeBanner = (RelativeLayout) findViewById(R.id.magnetNativeBanner);

		// Loaded from assets on every create; the same font is loaded again inside each ad
		// callback that styles a title.
		Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
		
		txt_title.setText("تصاویر ماهواره\u200cای");
		txt_title.setTypeface(facebold);
		// The delay is a number of milliseconds read from setting v2_addelay2, so no ad is
		// requested until the map screen has been up for that long.
		adhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showAd();
			}
		}, pref.getSettingV2_int(this, "v2_addelay2"));


		// SRC_ATOP tints only the non-transparent pixels of the spinner background, which recolors
		// its arrow.
		sp_map.getBackground()
				.setColorFilter(getResources().getColor(R.color.spinner_arrow_color), PorterDuff.Mode.SRC_ATOP);
		ArrayList<String> mapItems = new ArrayList<String>();
		mapItems.add("دمای هوا");
		mapItems.add("پوشش ابر");
		mapItems.add("پیش بینی بارش");
		mapItems.add("سرعت و جهت باد");
		mapItems.add("غلظت لایه ازون");
		mapItems.add("ایموجی");
		// The order of these six labels fixes the positions 0 to 5 that the listener below maps to
		// URL settings and saves as the map option.
		SpMapAdapter spinnerArrayAdapter = new SpMapAdapter(this, R.layout.map_spinner_item_list, R.id.map_items, mapItems);
		sp_map.setAdapter(spinnerArrayAdapter);

		// The selection is restored before the listener is attached, but a Spinner still reports
		// its selected item once it is laid out, so the saved map is loaded when the screen opens.
		sp_map.setSelection(pref.getMapOption(this));
		sp_map.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reset on each selection, in the same way onResume resets it.
				Havashenas.runningCounter = 0;
				if (position == 0) {
					pref.setMapOption(MapActivity.this, 0);
					showMap("map_link_temp_url");
					Havashenas.getInstance().trackEvent("Map_Activity", "Map Opened:map_link_temp_url", "");
				} else if (position == 1) {
					pref.setMapOption(MapActivity.this, 1);
					showMap("map_link_cloud_url");
					Havashenas.getInstance().trackEvent("Map_Activity", "Map Opened:map_link_cloud_url", "");
				} else if (position == 2) {
					pref.setMapOption(MapActivity.this, 2);
					showMap("map_link_forecast_url");
					Havashenas.getInstance().trackEvent("Map_Activity", "Map Opened:map_link_forecast_url", "");
				} else if (position == 3) {
					pref.setMapOption(MapActivity.this, 3);
					showMap("map_link_wind_speed_url");
					Havashenas.getInstance().trackEvent("Map_Activity", "Map Opened:map_link_wind_speed_url", "");
				} else if (position == 4) {
					pref.setMapOption(MapActivity.this, 4);
					showMap("map_link_ozone_url");
					Havashenas.getInstance().trackEvent("Map_Activity", "Map Opened:map_link_ozone_url", "");
				} else if (position == 5) {
					pref.setMapOption(MapActivity.this, 5);
					showMap("map_link_emoji_url");
					Havashenas.getInstance().trackEvent("Map_Activity", "Map Opened:map_link_emoji_url", "");
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	/**
	 * urlSetting is the name of a setting that holds the page address, not the address itself.
	 * When offline, only a toast is shown and neither the overlay nor the WebView is touched.
	 */
	public void showMap(String urlSetting) {
		if (pref.isOnline(this) == true) {
			start_loading();
			// Hidden while the page loads so the overlay shows instead of a half-drawn page. It
			// becomes visible again only in the delayed runnable posted from onPageFinished.
			final WebView webview_temp = (WebView) findViewById(R.id.webView_temp);
			webview_temp.setVisibility(View.INVISIBLE);
			webview_temp.getSettings().setJavaScriptEnabled(true);
			webview_temp.setVerticalScrollBarEnabled(false);
			webview_temp.setHorizontalScrollBarEnabled(false);
			webview_temp.loadUrl(pref.getSettingV2_string(MapActivity.this, urlSetting));
			Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(2000);
			// The set has a single fade from alpha 0 to 1 over 2000 ms. Passing false lets that
			// fade keep its own DecelerateInterpolator.
			final AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			webview_temp.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView wv, String url) {
					// Returning true keeps the WebView on the map page; each tapped link goes to
					// an outside app through ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app opens this link, so the tap does nothing.
					}
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Waits 1000 ms after the page reports finished, giving scripts time to draw,
					// before hiding the overlay and fading the page in. onPageFinished can fire
					// more than once, and each call posts its own reveal.
					adhandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							stop_loading();
							webview_temp.setVisibility(View.VISIBLE);
							webview_temp.startAnimation(animation);

						}
					}, 1000);
				}
			});
		} else
			Toast.makeText(MapActivity.this, ("اتصال اینترنت یافت نشد"), Toast.LENGTH_LONG).show();
	}

	/**
	 * One call makes about 55 turns (20000 / 360) over 300000 ms, that is five minutes, slowing
	 * toward the end. stop_loading clears it earlier.
	 */
	public void rotateLoading() {
		final RotateAnimation secanimation =
				new RotateAnimation(0f, 20000f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		secanimation.setInterpolator(new DecelerateInterpolator());
		secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
		// Each setInterpolator call replaces the previous one, so this last DecelerateInterpolator
		// is the one used.
		secanimation.setInterpolator(new DecelerateInterpolator());
		secanimation.setDuration(300000);
		// fillAfter keeps the final angle if the five minutes ever run out before stop_loading.
		secanimation.setFillAfter(true);
		loading_img.startAnimation(secanimation);
	}

	/**
	 * bringToFront puts the overlay above the map WebView inside their shared parent.
	 */
	public void start_loading() {
		loadinglayout.setVisibility(View.VISIBLE);
		loadinglayout.bringToFront();
		rotateLoading();
	}

	/**
	 * INVISIBLE keeps the overlay's space in the layout, and clearAnimation stops the spin started
	 * by rotateLoading.
	 */
	public void stop_loading() {
		loadinglayout.setVisibility(View.INVISIBLE);
		loading_img.clearAnimation();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ad animations are cancelled before re-enabling Adad banners, so no stored Tapsell or
		// Magnet animation keeps running while the activity is paused.
		stopAnimations();
		newActivity();
	}

	protected void onResume() {
		super.onResume();
		// Reset every time the screen comes back to the front, before the Adad banner check.
		Havashenas.runningCounter = 0;
		newActivity();
	}

	@Override
	public void onBackPressed() {
		// With v2_fulladad2 set, the activity is not finished here. The interstitial listener
		// finishes it when the ad fails to load or is closed. Otherwise the result is RESULT_OK.
		if (pref.getSettingV2_int(MapActivity.this, "v2_fulladad2") == 1) {
			showAdadFull();
		} else {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}

	}

	/**
	 * Re-enables Adad banner ads only when both v2_adad2 and v2_newactivity equal 1. Any exception
	 * from the library is printed and ignored.
	 */
	public void newActivity() {
		if (pref.getSettingV2_int(this, "v2_adad2") == 1) {
			if (pref.getSettingV2_int(this, "v2_newactivity") == 1) {
				try {
					Adad.enableBannerAds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Every flag is checked on its own, so several networks can show at the same time. The house
	 * ad also needs a connection. The full-screen Dgad and Obranor calls and the Magnet banner are
	 * each wrapped so that one failing library does not stop the rest.
	 */
	public void showAd() {
		if (pref.getSettingV2_int(this, "v2_hava_ad_2") == 1 && pref.isOnline(this)) {
			havashenasAd();
		}
		if (pref.getSettingV2_int(this, "v2_tapsell_native_2") == 1) {
			showTapsellBanner();
		}

		if (pref.getSettingV2_int(this, "v2_click2") == 1) {
			showSelneMexBanner();
		}

		if (pref.getSettingV2_int(this, "v2_fullclick2") == 1) {
			SelneMexFullAd myads = new SelneMexFullAd(this, "YOUR_SELNEMEX_APP_ID");
			myads.show();
		}
		if (pref.getSettingV2_int(this, "v2_adad2") == 1) {
			showAdadBanner();
		}

		if (pref.getSettingV2_int(this, "v2_dg2") == 1) {
			showDgBanner();
		}

		if (pref.getSettingV2_int(this, "v2_obranor_2") == 1) {
			showObranorBanner();
		}
		if (pref.getSettingV2_int(this, "v2_fulldg2") == 1) {
			try {
				Dgad.showRandomPopup(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (pref.getSettingV2_int(this, "v2_full_obranor_2") == 1) {
			try {
				Obranor.showFullAd(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// showMagnetBanner has no catch of its own, so this try is the only guard on this path.
		if (pref.getSettingV2_int(this, "v2_magnet_native_2") == 1) {
			try {
				showMagnetBanner();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fallback used by the failure callbacks of the Tapsell, SelneMex, Adad, Obranor and Magnet
	 * banners. alternatead2 picks one network: 0 house ad, 1 Adad, 2 Dgad, 3 SelneMex, 4 Obranor,
	 * 5 Tapsell, 6 Magnet. Any other value shows nothing, and so does the network that failed
	 * (failed, in the same numbers).
	 */
	public void showAlternateAd(int failed) {
		int alternate = pref.getSettingV2_int(this, "alternatead2");
		// Only one level of fallback happens. For example, with alternatead2 = 1, a Tapsell
		// failure calls this with 5 and starts an Adad banner. If that banner then fails, it calls
		// this with 1, which equals alternate, so it returns here.
		if (alternate == failed) {
			return;
		}
		if (alternate == 0) {
			havashenasAd();
		} else if (alternate == 1) {
			showAdadBanner();
		} else if (alternate == 2) {
			showDgBanner();
		} else if (alternate == 3) {
			showSelneMexBanner();
		} else if (alternate == 4) {
			showObranorBanner();
		} else if (alternate == 5) {
			showTapsellBanner();
		} else if (alternate == 6) {
			showMagnetBanner();
		}
	}

	//اجرای تبلیغ اختصاصی هواشناسی در صفحات پایین برنامه
	public void havashenasAd() {
		// Everything runs in a runnable posted to the WebView, so WebView calls happen on the main
		// thread even when this method is called from an ad library callback.
		try {
			hava_ad_webview.post(new Runnable() {
				public void run() {

					hava_ad_webview.getSettings().setJavaScriptEnabled(true);
					hava_ad_webview.setVerticalScrollBarEnabled(false);
					hava_ad_webview.setHorizontalScrollBarEnabled(false);
					// Loads the address stored in setting hava_ad_url. The l_hava_ad container
					// shows only after onPageFinished.
					hava_ad_webview.loadUrl(pref.getSettingV2_string(getApplicationContext(), "hava_ad_url"));
					hava_ad_webview.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView wv, String url) {
							String decodedUrl = null;
							try {
								// UTF-8 is always available in Java, so this decode does not fail
								// for the encoding. It also turns each '+' into a space. The
								// decoded form is used only for the {{ check and the class name;
								// the external branch opens the raw url.
								decodedUrl = URLDecoder.decode(url, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							assert decodedUrl != null;
							// a class name wrapped in {{ }} opens that activity of the app
							if (decodedUrl.contains("{{")) {
								// Takes the text between the first "{{" and the last "}}". For
								// example, a link ending in {{com.app.weatherclock.MapActivity}}
								// gives the class name com.app.weatherclock.MapActivity. With no
								// "}}" after the "{{" the name is empty, so the link opens nothing.
								String className = decodedUrl.substring(decodedUrl.indexOf("{{") + 2, Math.max(decodedUrl.indexOf("{{") + 2, decodedUrl.lastIndexOf("}}")));
								try {
									Class<?> target = Class.forName(className);
									// The trailing "." in the prefix means only classes inside
									// this package match, not ones in a package whose name merely
									// starts the same. The class must also be an Activity
									// subclass, or nothing opens.
									if (className.startsWith(MapActivity.class.getPackage().getName() + ".")
											&& Activity.class.isAssignableFrom(target)) {
										Intent intent = new Intent(getApplicationContext(), target);
										startActivity(intent);
									}
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							} else {
								// Plain links open outside the app. Returning true below also
								// keeps the ad WebView on its own page.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// No installed app opens this link, so the tap does nothing.
								}
							}
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							// The container appears only after a page finishes loading, so a
							// failed load can leave it hidden.
							l_hava_ad.setVisibility(View.VISIBLE);
						}

						// This request-based overload is only called by WebView on API 23 and
						// later.
						public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
							super.onReceivedError(view, request, error);
							l_hava_ad.setVisibility(View.GONE);
						}
					});

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//اجرای تبلیغ تپسل
	public void showTapsellBanner() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The ad layout is built from tapsell_native_text_template and added inside this
				// container, which stays hidden until the request is filled.
				final LinearLayout l_tapsell_ad = (LinearLayout) findViewById(R.id.tapsell_native_text);
				final TapsellNativeBannerAdLoader.Builder builder = new TapsellNativeBannerAdLoader.Builder()
						.setContentViewTemplate(R.layout.tapsell_native_text_template);
				// The zone comes from setting map_zone_id, so the screen's Tapsell zone can change
				// without a code change.
				final String zoneId = pref.getSettingV2_string(getApplicationContext(), "map_zone_id");
				builder.loadAd(MapActivity.this, zoneId, l_tapsell_ad, new TapsellNativeBannerAdLoadListener() {
							@Override
							public void onNoNetwork() {
								Log.d("Tapsell", "No Network Available");
							}

							@Override
							public void onNoAdAvailable() {
								// Only the no-ad case starts a fallback. No network and other
								// errors show nothing.
								showAlternateAd(5);
							}

							@Override
							public void onError(String error) {
							}

							@Override
							public void onRequestFilled(View adView, ViewGroup parentView) {
								// The views below are looked up in parentView after the ad is
								// added, since they exist only inside the inflated template.
								l_tapsell_ad.setVisibility(View.VISIBLE);
								parentView.addView(adView);
								Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
								Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
								tapsell_title = (TextView) parentView.findViewById(R.id.tapsell_nativead_title);
								tapsell_desc = (TextView) parentView.findViewById(R.id.tapsell_nativead_description);
								LinearLayout tapsell_back = (LinearLayout) parentView.findViewById(R.id.tapsell_back);
								RelativeLayout tapsell_next_back = (RelativeLayout) parentView.findViewById(R.id.tapsell_next_back);
								ad_next = (ImageView) parentView.findViewById(R.id.ad_next);

								// Each color setting must be a string that Color.parseColor
								// accepts, such as #RRGGBB. Otherwise parseColor throws inside
								// this callback.
								tapsell_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_title_color_2")));
								tapsell_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_desc_color_2")));
								tapsell_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_back_color_2")));
								tapsell_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_next_back_color_2")));

								tapsell_title.setTypeface(facebold);
								tapsell_desc.setTypeface(face);

								if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_icon") == 1) {
									RelativeLayout l_tapsell_icon = (RelativeLayout) parentView.findViewById(R.id.l_tapsell_icon);
									if (l_tapsell_icon != null) {
										l_tapsell_icon.setVisibility(RelativeLayout.VISIBLE);
									}
									RateStarView tapsell_nativead_rating = (RateStarView) parentView.findViewById(R.id.tapsell_nativead_rating);
									if (tapsell_nativead_rating != null) {
										tapsell_nativead_rating.setStrokeEnabled(false);
										tapsell_nativead_rating.setFullColor(Color.parseColor("#ffc600"));
										tapsell_nativead_rating.setEmptyColor(Color.parseColor("#a0a0a0"));
									}
								} else {
									LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
									if (l_tapsell_body != null) {
										// Without the icon the body takes a fixed weight of 29.
										// The sponsored check below then reads this weight, so the
										// order of the two checks matters.
										LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
										body.weight = 29.0f;
										l_tapsell_body.setLayoutParams(body);
									}
								}

								if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
									RelativeLayout l_sponsored = (RelativeLayout) parentView.findViewById(R.id.l_sponsored);
									if (l_sponsored != null) {
										l_sponsored.setVisibility(RelativeLayout.VISIBLE);
									}
								} else {
									LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
									if (l_tapsell_body != null) {
										LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
										// Adds one to the current weight to take the space of the
										// hidden sponsored label. For example, with no icon the
										// body goes from 29 to 30. With the icon shown, it goes
										// from the layout's own weight to that weight plus one.
										body.weight = ((LinearLayout.LayoutParams) l_tapsell_body.getLayoutParams()).weight + 1.0f;
										l_tapsell_body.setLayoutParams(body);
									}
								}

								// Stored in the shared fields nextAnim, ad_next, titleAnim and
								// tapsell_title so stopAnimations can cancel them.
								if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
									nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
									ad_next.setAnimation(nextAnim);
								}
								if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
									titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
									tapsell_title.setAnimation(titleAnim);
								}
							}
						});
			}
		});
	}

	/**
	 * If the binder builder throws, the error is logged and binder stays null before it is passed
	 * to buildNativeAdView. The ad is loaded into magnetNativeBanner with the zone from setting
	 * magnet_map_zone_id.
	 */
	public void showMagnetBanner(){

		MagnetNativeViewBinder binder = null;
		try {
			binder = new MagnetNativeViewBinder.Builder()
					.adIndicativeId(R.id.ad_indicative)
					.iconImageId(R.id.native_icon_image)
					.titleId(R.id.native_title)
					.descriptionId(R.id.native_description)
					.callToActionId(R.id.native_cta)
					.build();
		} catch (BadImplementationException e) {
			Log.e("Magnet", e.getMessage());
		}

		// Inflated with no parent; the library places it into the container given to load.
		LinearLayout nativeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.magnet_native_template, null);
		MagnetNativeContentAd magnetNativeContentad = MagnetNativeContentAd.create(MapActivity.this);
		magnetNativeContentad.buildNativeAdView(nativeLayout, binder);

		magnetNativeContentad.setAdLoadListener(new MagnetAdLoadListener() {
			@Override
			public void onReceive() {
				// Looked up through the activity, not nativeLayout, so these resolve only once the
				// ad view is attached under the activity's content.
				magnet_title = (TextView) findViewById(R.id.native_title);
				magnet_desc = (TextView) findViewById(R.id.native_description);
				LinearLayout magnet_back = (LinearLayout) findViewById(R.id.magnet_back);
				RelativeLayout magnet_next_back = (RelativeLayout) findViewById(R.id.magnet_next_back);
				magnet_ad_next = (ImageView) findViewById(R.id.magnet_ad_next);
				// Styling runs only when all five views are found; otherwise the ad stays with its
				// template colors.
				if(magnet_title!=null && magnet_desc!=null && magnet_back!=null && magnet_next_back!=null && magnet_ad_next!=null) {
					magnet_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_title_color_2")));
					magnet_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_desc_color_2")));
					magnet_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_back_color_2")));
					magnet_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_next_back_color_2")));

					Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
					Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
					magnet_title.setTypeface(facebold);
					magnet_desc.setTypeface(face);

					if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_next_anim") == 1) {
						nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
						magnet_ad_next.setAnimation(nextAnim);
					}
					if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_title_anim") == 1) {
						titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
						magnet_title.setAnimation(titleAnim);
					}

					if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_icon") == 1) {
						RelativeLayout l_magnet_icon = (RelativeLayout) findViewById(R.id.l_magnet_icon);
						if (l_magnet_icon != null) {
							l_magnet_icon.setVisibility(RelativeLayout.VISIBLE);
						}
					} else {
						LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
						if (l_magnet_body != null) {
							LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
							body.weight = 29.0f;
							l_magnet_body.setLayoutParams(body);
						}
					}
					if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_sponsored") == 1) {
						RelativeLayout l_magnet_sponsored = (RelativeLayout) findViewById(R.id.l_magnet_sponsored);
						if (l_magnet_sponsored != null) {
							l_magnet_sponsored.setVisibility(RelativeLayout.VISIBLE);
						}
					} else {
						LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
						if (l_magnet_body != null) {
							LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
							body.weight = ((LinearLayout.LayoutParams) l_magnet_body.getLayoutParams()).weight + 1.0f;
							l_magnet_body.setLayoutParams(body);
						}
					}

				}
			}

			@Override
			public void onFail(int i, String s) {
				// Each Magnet load failure is reported as network 6 to the fallback.
				showAlternateAd(6);
			}

			@Override
			public void onPreload(int i, String s) {

			}

			@Override
			public void onClose() {

			}
		});

		magnetNativeContentad.load(pref.getSettingV2_string(getApplicationContext(), "magnet_map_zone_id"), magnetNativeBanner);


	}

	//اجرای بنر کلیک یاب
	public void showSelneMexBanner() {
		// The layout is inflated against ads_parent only to get its layout params (attachToRoot is
		// false), then added to the selnemex container.
		try {
			View mInflatedView = getLayoutInflater().inflate(R.layout.selnemex, ads_parent, false);
			selnemex.addView(mInflatedView);
			selnemex.setVisibility(RelativeLayout.VISIBLE);
			// Found through the activity after the add. If this method runs twice, for example
			// once from showAd and once as a fallback, this finds the first banner with that id.
			Banner selneMexBanner = (Banner) findViewById(R.id.clickyabbanner);
			selneMexBanner.setSelneMexAdListener(new SelneMexAdListener() {
				@Override
				public void onLoadFinished() {
				}

				@Override
				public void onNoAds(int i, String s) {
					// Only a no-ads report starts a fallback, as network 3.
					showAlternateAd(3);
				}

				@Override
				public void onClose() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//اجرای  بنر ادوود
	public void showAdadBanner() {
		try {
			// Runs on the main thread because the view changes below can be called from another
			// library's failure callback.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdListener mAdListener = new AdListener() {
						@Override
						public void onAdLoaded() {
						}

						@Override
						public void onAdFailedToLoad() {
							showAlternateAd(1);
						}

						@Override
						public void onMessageReceive(JSONObject jsonObject) {

						}

						@Override
						public void onRemoveAdsRequested() {
						}
					};
					// The container is shown before the banner loads. A failed load calls the
					// fallback but does not hide it again.
					adad.setVisibility(RelativeLayout.VISIBLE);
					ir.adad.client.Banner adadbanner = new ir.adad.client.Banner(MapActivity.this);
					adadbanner.setAdListener(mAdListener);
					adad.addView(adadbanner);

					if (pref.getSettingV2_int(MapActivity.this, "v2_adadhide2") == 1) {


						// With v2_adadhide2 = 1, a close image sits on a small box in the top-left
						// corner of the Adad container.
						ImageView img = new ImageView(MapActivity.this);
						RelativeLayout rl = new RelativeLayout(MapActivity.this);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						// These sizes are raw pixels, not dp: margins of 10 and 4 for the image
						// and a 45 by 95 box, so their on-screen size varies with screen density.
						params.leftMargin = 10;
						params.topMargin = 4;

						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						params2.height = 95;
						params2.width = 45;
						// Looks up the drawable by its full resource name; if none exists,
						// getIdentifier returns 0.
						int id = getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null);
						img.setImageResource(id);
						adad.addView(rl, params2);
						rl.addView(img, params);
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// nextInt(2) gives 0 or 1, so a tap hides the Adad container half
								// the time. The other half, it only calls newActivity and the
								// banner stays.
								Random r = new Random();
								int rand = 0 + r.nextInt(2);
								if (rand == 1) {
									adad.setVisibility(RelativeLayout.GONE);
								} else {
									newActivity();
								}
							}
						});
						// A tap on the box outside the image only calls newActivity.
						rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								newActivity();
							}
						});

					}

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// اجرای بنر دیجی
	public void showDgBanner() {

		try {
			if (dgad != null) {
				// The Dgad layout is inflated and shown with no load callback, so this network
				// never reaches the fallback.
				View mInflatedView = getLayoutInflater().inflate(R.layout.dgad, ads_parent, false);
				dgad.addView(mInflatedView);
				dgad.setVisibility(RelativeLayout.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	//اجرای بنر رایکا
	public void showObranorBanner() {

		try {
			if (obranor != null) {

				// The listener is registered before the banner view is inflated and added. On
				// failure, the fallback ad is requested and the Obranor container is hidden.
				ir.obranor.Obranor.setListener(MapActivity.this, new ObranorListener() {

					@Override
					public void AdShow() {
					}

					@Override
					public void AdReq() {
					}

					@Override
					public void AdFailed() {
						showAlternateAd(4);
						obranor.setVisibility(RelativeLayout.GONE);

					}

					@Override
					public void AdClick() {
						// Clicks are recorded with the same tracker the map spinner uses.
						Havashenas.getInstance().trackEvent("Advertisement", "Obranor Banner", "");
					}


					@Override
					public void AdPrepare() {
					}
				});

				View mInflatedView = getLayoutInflater().inflate(R.layout.obranor, ads_parent, false);
				obranor.addView(mInflatedView);

				obranor.setVisibility(RelativeLayout.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//نمایش تمام صفحه ادوود
	public void showAdadFull() {
		try {
			// A one-element array so the anonymous listener can change the count. It lets
			// onAdLoaded show the interstitial only on its first call.
			final int[] adControl = {0};
			InterstitialAdListener mAdListenerAdad = new InterstitialAdListener() {

				@Override
				public void onAdLoaded() {
					try {
						if (adControl[0] == 0) {
							// Shown with the application context rather than the activity.
							Adad.showInterstitialAd(getApplicationContext());
							adControl[0]++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onAdFailedToLoad() {
					// Failure and close both finish the activity with no setResult call, unlike
					// the back path without this ad.
					finish();
				}

				@Override
				public void onMessageReceive(JSONObject jsonObject) {

				}

				@Override
				public void onRemoveAdsRequested() {
				}

				@Override
				public void onInterstitialAdDisplayed() {
				}

				@Override
				public void onInterstitialClosed() {
					finish();
				}
			};
			Adad.prepareInterstitialAd(mAdListenerAdad);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Each view is cleared only when both it and the matching shared animation exist. Since
	 * nextAnim and titleAnim are shared, the Tapsell and Magnet views are both cleared through the
	 * same two references.
	 */
	public void stopAnimations() {
		if (nextAnim != null && ad_next != null) {
			nextAnim.cancel();
			ad_next.clearAnimation();
		}
		if (titleAnim != null && tapsell_title != null) {
			titleAnim.cancel();
			tapsell_title.clearAnimation();

		}

		if (nextAnim != null && magnet_ad_next != null) {
			nextAnim.cancel();
			magnet_ad_next.clearAnimation();

		}
		if (titleAnim != null && magnet_title != null) {
			titleAnim.cancel();
			magnet_title.clearAnimation();

		}
	}

	/**
	 * Checks the connection off the main thread and passes the result to onPostExecute on the main
	 * thread.
	 */
	class get_images extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			PrefClass pref = new PrefClass();
			// Returns true when PrefClass reports the device online, otherwise false.
			if (pref.isOnline(MapActivity.this) == true) {
				return true;
			} else {
				return false;
			}
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// On a true result it only constructs a PrefClass and keeps no reference to it.
			if (result == true) {
				new PrefClass();
			}
		}

	}

}
