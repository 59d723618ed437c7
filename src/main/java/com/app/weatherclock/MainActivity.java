/*
 * Runs the main screen: an analog clock whose twelve hour positions show the current city's hourly
 * forecast icons and temperatures, plus current conditions, the Persian date, a navigation drawer
 * of tools and saved cities, and ad banners and videos switched on by setting flags. onCreate
 * binds views and listeners and then hands off to timed work. init reads settings and starts the
 * clock (initSettings, initClock, first_start, tik), while fetchHourly runs initasyn to fill the
 * hourly lists off the UI thread and setHourlyIcons to draw them. The static mHandler lets other
 * code ask this screen to rebuild the drawer, spin or stop the update icon, or reload data. The
 * click flag gates taps: it is false while data loads and while the hour panel is open. Ads run
 * through adhandler, and the first back press can run an ending-ad sequence before the screen
 * finishes.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnemex.Banner;
import com.selnemex.SelneMexAdListener;
import com.selnemex.SelneMexFullAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.magnetadservices.sdk.BadImplementationException;
import com.magnetadservices.sdk.MagnetAdLoadListener;
import com.magnetadservices.sdk.MagnetInterstitialAd;
import com.magnetadservices.sdk.MagnetNativeContentAd;
import com.magnetadservices.sdk.MagnetNativeViewBinder;

import ir.adad.client.AdListener;
import ir.adad.client.Adad;
import ir.adad.client.InterstitialAdListener;
import ir.adad.client.VideoAdListener;
import ir.dgad.Dgad;
import ir.obranor.Obranor;
import ir.obranor.ObranorListener;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellShowOptions;
import ir.tapsell.sdk.nativeads.android.TapsellNativeBannerAdLoadListener;
import ir.tapsell.sdk.nativeads.android.TapsellNativeBannerAdLoader;
import ir.tapsell.sdk.nativeads.views.RateStarView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	/**
	 * Static, so it holds the handler installed by the most recent initHandler call. updateAll,
	 * switchCity and initasyn test it for null before they message the service handlers.
	 */
	public static Handler mHandler;
	CountDownTimer countdownTimer;
	public ListView drawerList;
	public DrawerLayout drawerLayout;
	public ActionBarDrawerToggle drawerToggle;
	public int firstrun;
	/**
	 * Gate for the clock positions, the week button, the drawer button and the drawer rows. init
	 * and hourInfo set it false, and initasyn.onPostExecute and closing the hour panel set it
	 * true, so taps are ignored while hourly data loads or while the panel is open.
	 */
	public boolean click;
	/**
	 * Id of the selected city as read from PrefClass. "0" means no city is selected, which
	 * iconsclick checks and mHandler code 1 tests before showing the first added city.
	 */
	public String current_city;
	/**
	 * Timezone id set by initSettings. initClock, showPersianDate, showHourly, setHourlyIcons and
	 * set_icon all read the time in this zone, so it must be set before any of them runs.
	 */
	public String current_timezone;
	/**
	 * City ids from WeatherClass.getLocations, refreshed by initDrawer and updateAll. The drawer
	 * lists them after its thirteen fixed rows.
	 */
	public ArrayList<String> locations = new ArrayList<>();
	/**
	 * Rows returned by getFirstHour. showHourly copies the first twelve into the parallel string
	 * lists below.
	 */
	public ArrayList<HourData> hourlydata = new ArrayList<>();
	/**
	 * Counts the Adad interstitials shown through mAdListenerAdad. Only a load that finds it at 0
	 * is shown, and nothing here resets it, so later loads in the same instance stay hidden.
	 */
	public int adControl = 0;
	/**
	 * Set when Adad's ending video has loaded. onBackPressed offers that video only while this is
	 * true and otherwise finishes the screen.
	 */
	public boolean adadVideoLoaded = false;
	/**
	 * Set by each ready video provider in onBackPressed that fills the dialog's buttons. The
	 * dialog is shown only when at least one provider set it.
	 */
	public boolean showVideoDialog = false;
	RelativeLayout selnemex;
	RelativeLayout adad;
	RelativeLayout dgad;
	RelativeLayout obranor;
	RelativeLayout magnetNativeBanner;
	LinearLayout ads_parent;
	WebView hava_ad_webview;
	ImageView ad_next;
	ImageView magnet_ad_next;
	ImageView share_btn;
	Animation nextAnim;
	Animation titleAnim;
	Animation airAnim;
	/**
	 * Value of v2_main_alternate_icon1, read once in onCreate. The same value picks both the
	 * share_btn icon and the screen its tap opens: 0 air, 1 route, 2 map, 3 market, and any other
	 * value acts as 0.
	 */
	int alternate;
	/**
	 * Stays true until the first back press that runs the ending-ad sequence. After that, back
	 * finishes the screen directly.
	 */
	public boolean endingAd = true;
	/**
	 * Shared by showAd, showBackFull and onBackPressed when they request an Adad interstitial.
	 * Only onAdLoaded acts: it shows the ad on the first load and counts it in adControl. A
	 * failure inside the SDK call is only printed.
	 */
	private InterstitialAdListener mAdListenerAdad = new InterstitialAdListener() {
		@Override
		public void onAdLoaded() {
			try {
				if (adControl == 0) {
					Adad.showInterstitialAd(MainActivity.this.getApplicationContext());
					adControl++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onAdFailedToLoad() {

		}

		@Override
		public void onInterstitialAdDisplayed() {

		}

		@Override
		public void onInterstitialClosed() {

		}

		@Override
		public void onMessageReceive(JSONObject message) {

		}

		@Override
		public void onRemoveAdsRequested() {

		}
	};
	TextView magnet_title;
	TextView magnet_desc;
	TextView tapsell_desc;
	TextView tapsell_title;
	ImageView updateimg;
	public PrefClass pref = new PrefClass();
	public String cityinfo;
	/**
	 * Temperature unit from PrefClass. 1 means Celsius and any other value Fahrenheit, as
	 * showCurrent and setHourlyIcons read it.
	 */
	public int unit;
	/**
	 * Speed unit from PrefClass. 1 means km/h and any other value mph, as showCurrent and hourInfo
	 * read it.
	 */
	public int speedunit;
	/**
	 * Set together with tapsell_loaded_ad by the Tapsell request in onCreate's delayed runnable.
	 * onBackPressed and showBackFull play the video only when both are set.
	 */
	public boolean tapsell_video_loaded = false;
	public TapsellAd tapsell_loaded_ad = null;
	int counter = 0;
	/**
	 * Posts the delayed ad work: the 2000 ms video preload and showAd in onCreate, and the return
	 * ads in showBackFull.
	 */
	final Handler adhandler = new Handler();
	/**
	 * Used by initasyn.onPostExecute to start the services 5000 ms after the hourly icons are
	 * drawn.
	 */
	final Handler handler = new Handler();
	/**
	 * Created as the activity object is built, before onCreate. The delayed preload in onCreate
	 * loads it, and onBackPressed shows it once isAdReady is true.
	 */
	final MagnetInterstitialAd magnetInterstitialAd = MagnetInterstitialAd.create(this);
	/**
	 * Forecast temperature per entry, where index i is the i-th entry taken from getFirstHour.
	 * Indexes match hourlydata_icon and hourlydata_time, and decode_array turns a clock position
	 * into one of these indexes.
	 */
	public ArrayList<String> hourlydata_temp = new ArrayList<>();
	/**
	 * Hour of each entry, parallel to hourlydata_temp. getClockValue parses these values and needs
	 * the converted two-digit form that setHourlyIcons writes.
	 */
	public ArrayList<String> hourlydata_time = new ArrayList<>();
	/**
	 * Result of getHourlyWeather for the tapped hour. hourInfo reads index 0 as the precipitation
	 * chance, 1 as wind, 2 as humidity and 3 as the icon key.
	 */
	public ArrayList<String> hourly_info = new ArrayList<>();
	/**
	 * Result of getCurrentWeather. showCurrent reads index 0 as temperature, 1 as wind speed and 2
	 * as humidity given as a fraction.
	 */
	public ArrayList<String> current_info = new ArrayList<>();
	public ArrayList<String> hourlydata_icon = new ArrayList<>();
	public ArrayList<String> hourlydata_perceip = new ArrayList<>();
	public ArrayList<String> hourlydata_wind = new ArrayList<>();
	public ArrayList<String> hourlydata_humidity = new ArrayList<>();
	/**
	 * Thirteen fixed labels at positions 0 to 12, followed by one row per city id. The drawer's
	 * click listener depends on this order.
	 */
	public ArrayList<String> drawer_items = new ArrayList<>();
	public ConversationClass cnv = new ConversationClass();
	/**
	 * Texts for the hour panel, each built by hourInfo with its unit appended.
	 */
	public String daypreceip;
	public String dayhumidity;
	public String daywind;
	public String daystatus;
	/**
	 * Texts for sharing, filled by showPersianDate, cityName and showCurrent.
	 */
	public String share_time;
	public String share_date;
	public String share_cityname;
	public String share_temp;
	public String share_wind;
	public String share_humidity;
	/**
	 * The only timer behind tik. initClock cancels any earlier timer and creates a new one, and
	 * tik then schedules its task on the new timer.
	 */
	Timer clockTimer;
	ImageView close_btn;
	/**
	 * Current rotation of each hand in degrees from 12 o'clock: 30 per hour plus 0.5 per minute
	 * for the hour hand, 6 per minute for the minute hand and 6 per second for the second hand.
	 * tik advances all three every second.
	 */
	float hourstep;
	float minstep;
	float secstep;
	//layouts
	LinearLayout week_btn;
	LinearLayout l_summary;
	LinearLayout l_header;
	LinearLayout l_c_temp;
	LinearLayout l_c_wind;
	LinearLayout l_c_humidity;
	RelativeLayout hr_info_layout;
	ImageView loading_img;
	RelativeLayout l_hava_ad;
	//buttons
	RelativeLayout l_nextweek;
	RelativeLayout l_ad;
	ImageView drawer_btn;
	RelativeLayout l_1;
	RelativeLayout l_2;
	RelativeLayout l_3;
	RelativeLayout l_4;
	RelativeLayout l_5;
	RelativeLayout l_6;
	RelativeLayout l_7;
	RelativeLayout l_8;
	RelativeLayout l_9;
	RelativeLayout l_10;
	RelativeLayout l_11;
	RelativeLayout l_12;
	RelativeLayout lt_1;
	RelativeLayout lt_2;
	RelativeLayout lt_3;
	RelativeLayout lt_4;
	RelativeLayout lt_5;
	RelativeLayout lt_6;
	RelativeLayout lt_7;
	RelativeLayout lt_8;
	RelativeLayout lt_9;
	RelativeLayout lt_10;
	RelativeLayout lt_11;
	RelativeLayout lt_12;
	RelativeLayout loadinglayout;
	//icons
	ImageView clk_ico_1;
	ImageView clk_ico_2;
	ImageView clk_ico_3;
	ImageView clk_ico_4;
	ImageView clk_ico_5;
	ImageView clk_ico_6;
	ImageView clk_ico_7;
	ImageView clk_ico_8;
	ImageView clk_ico_9;
	ImageView clk_ico_10;
	ImageView clk_ico_11;
	ImageView clk_ico_12;
	//texts
	TextView txt1;
	TextView txt2;
	TextView txt3;
	TextView txt4;
	TextView txt5;
	TextView txt6;
	TextView txt7;
	TextView txt8;
	TextView txt9;
	TextView txt10;
	TextView txt11;
	TextView txt12;
	TextView txtweekname;
	TextView txtmonthday;
	TextView txtmonthname;
	TextView txtyear;
	TextView txt_ampm;
	TextView txt_city_name;
	TextView txt_week_btn;
	TextView temp_unit_txt;
	TextView wind_unit_txt;
	TextView txt_current_temp;
	TextView txt_current_wind;
	TextView txt_current_hummidity;
	TextView txt_hr_per;
	TextView txt_hr_hum;
	TextView txt_hr_wind;
	TextView txt_hr_status;
	TextView txt_updating;
	//Imagesview
	ImageView sec_hand;
	ImageView min_hand;
	ImageView hr_hand;
	ImageView img;

	/**
	 * Shared by the twelve lt_ views. lt_n stands for clock position n, getClockValue(n) turns
	 * that position into the 24-hour hour stored for it, and hourInfo shows the details for that
	 * hour.
	 */
	public View.OnClickListener iconsclick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Taps are ignored while hourly data loads or while the hour panel is already open.
			if (click) {
				Havashenas.getInstance().trackEvent("Main_Activity", "Clock Icon Clicked", "");
				Animation clickanim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.listanim);
				// Banner re-enabling here needs v2_adad1 off and v2_newactivity2 on, while
				// newActivity needs v2_adad1 on.
				if (pref.getSettingV2_int(MainActivity.this, "v2_adad1") == 0 && pref.getSettingV2_int(MainActivity.this, "v2_newactivity2") == 1) {
					try {
						Adad.enableBannerAds();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Raises the panel above the clock so that hourInfo can make it visible on top.
				hr_info_layout.bringToFront();
				// With no city selected ("0") there is no hourly data to show, so the tap does
				// nothing.
				if (!current_city.equals("0") && view != null) {
					if (view == lt_1) {
						// Example: if hourlydata_time holds "13" for position 1, getClockValue(1)
						// returns 13. With no match it returns 0, and hourInfo asks for hour 0.
						hourInfo(current_city, getClockValue(1));
						lt_1.startAnimation(clickanim);
					}
					if (view == lt_2) {
						hourInfo(current_city, getClockValue(2));
						lt_2.startAnimation(clickanim);
					}
					if (view == lt_3) {
						hourInfo(current_city, getClockValue(3));
						lt_3.startAnimation(clickanim);
					}
					if (view == lt_4) {
						hourInfo(current_city, getClockValue(4));
						lt_4.startAnimation(clickanim);
					}
					if (view == lt_5) {
						hourInfo(current_city, getClockValue(5));
						lt_5.startAnimation(clickanim);
					}
					if (view == lt_6) {
						hourInfo(current_city, getClockValue(6));
						lt_6.startAnimation(clickanim);
					}
					if (view == lt_7) {
						hourInfo(current_city, getClockValue(7));
						lt_7.startAnimation(clickanim);
					}
					if (view == lt_8) {
						hourInfo(current_city, getClockValue(8));
						lt_8.startAnimation(clickanim);
					}
					if (view == lt_9) {
						hourInfo(current_city, getClockValue(9));
						lt_9.startAnimation(clickanim);
					}
					if (view == lt_10) {
						hourInfo(current_city, getClockValue(10));
						lt_10.startAnimation(clickanim);
					}
					if (view == lt_11) {
						hourInfo(current_city, getClockValue(11));
						lt_11.startAnimation(clickanim);
					}
					if (view == lt_12) {
						hourInfo(current_city, getClockValue(12));
						lt_12.startAnimation(clickanim);
					}
				}
			}
		}
	};

	/**
	 * Binds views and listeners, then starts three timed jobs: the ad preload after 2000 ms,
	 * init's staged startup together with fetchHourly(1), and showAd after v2_addelay1 ms. Every
	 * lookup after setContentView assumes that activity_main contains the id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The status bar color can be set only from Lollipop onward, so older devices keep their
		// default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
		}
		try {
			// Opens HelpActivity when the stored help version is below the installed versionCode,
			// for example help version 5 against versionCode 6. Help mode 1 is stored before the
			// activity starts. If the own package cannot be found, help is skipped.
			int help_version = pref.getHelpVersion(MainActivity.this);
			int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
			if (help_version < versionCode) {
				pref.setHelpMode(MainActivity.this, 1);
				Intent intent = new Intent(MainActivity.this, HelpActivity.class);
				startActivityForResult(intent, 0);
			}
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		// Preloads the ending and back videos 2000 ms after creation, each behind its own flag, so
		// that onBackPressed and showBackFull can later check whether a video is ready.
		adhandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (pref.getSettingV2_int(MainActivity.this, "v2_videoendingadad1") == 1) {
					try {
						Adad.prepareVideoAd(new VideoAdListener() {

							@Override
							public void onVideoAdOpened() {

							}

							@Override
							public void onVideoAdInvalidated() {

							}

							// Finishing or skipping the Adad video closes the screen, which
							// completes the back press that started it.
							@Override
							public void onVideoAdFinishedPlaying() {
								Havashenas.getInstance().trackEvent("Advertisement", "Adad Video Finished", "");
								finish();
							}

							@Override
							public void onVideoSkipped() {
								finish();

							}

							@Override
							public void onAdLoaded() {
								// Only a successful load sets the flag. Failure callbacks leave it
								// false, so onBackPressed then finishes without the video.
								adadVideoLoaded = true;

							}

							@Override
							public void onAdFailedToLoad() {

							}

							@Override
							public void onMessageReceive(JSONObject message) {

							}

							@Override
							public void onRemoveAdsRequested() {

							}
						});
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_videoending_magnet_1") == 1) {
					magnetInterstitialAd.load(pref.getSettingV2_string(getApplicationContext(), "magnet_ending_video_zoneid_1"));
				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_videoendingtapsell1") == 1 || pref.getSettingV2_int(MainActivity.this, "v2_videobacktapsell1") == 1) {
					// Tapsell is requested when either the ending video or the back video is on,
					// because onBackPressed and showBackFull share the single loaded ad.
					TapsellAdRequestOptions options = new TapsellAdRequestOptions(1);
					Tapsell.requestAd(MainActivity.this, pref.getSettingV2_string(getApplicationContext(), "ending_video_tapsell_1"), options, new TapsellAdRequestListener() {
						@Override
						public void onAdAvailable(TapsellAd ad) {
							tapsell_video_loaded = true;
							tapsell_loaded_ad = ad;
							// The reward listener is registered only once an ad is available. When
							// the video ends it logs the event and shows a thank-you toast.
							Tapsell.setRewardListener(new TapsellRewardListener() {
								@Override
								public void onAdShowFinished(TapsellAd ad, boolean completed) {
									Havashenas.getInstance().trackEvent("Advertisement", "Tapsell Video Finished", "");
									Toast.makeText(MainActivity.this, "از شما ممنونیم که با دیدن ویدئوی تبلیغ از ما حمایت کردید", Toast.LENGTH_LONG).show();
								}
							});
						}

						@Override
						public void onError(String s) {

						}

						@Override
						public void onNoAdAvailable() {

						}

						@Override
						public void onNoNetwork() {

						}

						@Override
						public void onExpiring(TapsellAd ad) {

						}
					});
				}
				// Obranor prepares its video here. onBackPressed later asks isReadyVideoToShow
				// before it plays anything.
				if (pref.getSettingV2_int(MainActivity.this, "v2_videoending_obranor1") == 1) {
					try {
						Obranor.initVideo(MainActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 2000);

		// Both fonts come from the assets folder. A missing file throws here, before any view is
		// bound.
		Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
		Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

		// Installs mHandler before the view lookups. Its cases use drawerLayout and other views
		// that are bound just below, so a message handled before that point would hit null fields.
		initHandler();

		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		l_summary = (LinearLayout) findViewById(R.id.l_summary);
		l_header = (LinearLayout) findViewById(R.id.l_header);
		l_nextweek = (RelativeLayout) findViewById(R.id.l_nextweek);
		l_ad = (RelativeLayout) findViewById(R.id.l_ad);
		ads_parent = (LinearLayout) findViewById(R.id.ads_parent);
		selnemex = (RelativeLayout) findViewById(R.id.selnemex);
		adad = (RelativeLayout) findViewById(R.id.adad);
		dgad = (RelativeLayout) findViewById(R.id.dgad);
		obranor = (RelativeLayout) findViewById(R.id.obranor);
		txt_updating = (TextView) findViewById(R.id.txt_updating);
		loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
		hr_info_layout = (RelativeLayout) findViewById(R.id.hr_info_layout);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		drawer_btn = (ImageView) findViewById(R.id.drawer_btn);
		share_btn = (ImageView) findViewById(R.id.share_btn);
		txt_week_btn = (TextView) findViewById(R.id.txt_week_btn);
		txt_city_name = (TextView) findViewById(R.id.txt_city_name);
		week_btn = (LinearLayout) findViewById(R.id.week_btn);
		close_btn = (ImageView) findViewById(R.id.close_btn);
		sec_hand = (ImageView) findViewById(R.id.sec_hand);
		min_hand = (ImageView) findViewById(R.id.min_hand);
		hr_hand = (ImageView) findViewById(R.id.hr_hand);
		txt_hr_per = (TextView) findViewById(R.id.txt_hr_per);
		txt_hr_hum = (TextView) findViewById(R.id.txt_hr_hum);
		txt_hr_wind = (TextView) findViewById(R.id.txt_hr_wind);
		txt_hr_status = (TextView) findViewById(R.id.txt_hr_status);
		txtweekname = (TextView) findViewById(R.id.txtweekname);
		txtmonthday = (TextView) findViewById(R.id.txtmonthday);
		txtmonthname = (TextView) findViewById(R.id.txtmonthname);
		txtyear = (TextView) findViewById(R.id.txtyear);
		txt_current_temp = (TextView) findViewById(R.id.txt_current_temp);
		txt_current_wind = (TextView) findViewById(R.id.txt_current_wind);
		txt_current_hummidity = (TextView) findViewById(R.id.txt_current_hummidity);
		txt_ampm = (TextView) findViewById(R.id.txt_ampm);
		wind_unit_txt = (TextView) findViewById(R.id.txt_wind_unit);
		temp_unit_txt = (TextView) findViewById(R.id.txt_unit);
		hava_ad_webview = (WebView) findViewById(R.id.hava_ad_webview);
		l_hava_ad = (RelativeLayout) findViewById(R.id.l_hava_ad);
		l_c_temp = (LinearLayout) findViewById(R.id.l_c_temp);
		l_c_wind = (LinearLayout) findViewById(R.id.l_c_wind);
		l_c_humidity = (LinearLayout) findViewById(R.id.l_c_humidity);
		magnetNativeBanner = (RelativeLayout) findViewById(R.id.magnetNativeBanner);
		l_1 = (RelativeLayout) findViewById(R.id.l_1);
		l_2 = (RelativeLayout) findViewById(R.id.l_2);
		l_3 = (RelativeLayout) findViewById(R.id.l_3);
		l_4 = (RelativeLayout) findViewById(R.id.l_4);
		l_5 = (RelativeLayout) findViewById(R.id.l_5);
		l_6 = (RelativeLayout) findViewById(R.id.l_6);
		l_7 = (RelativeLayout) findViewById(R.id.l_7);
		l_8 = (RelativeLayout) findViewById(R.id.l_8);
		l_9 = (RelativeLayout) findViewById(R.id.l_9);
		l_10 = (RelativeLayout) findViewById(R.id.l_10);
		l_11 = (RelativeLayout) findViewById(R.id.l_11);
		l_12 = (RelativeLayout) findViewById(R.id.l_12);
		lt_1 = (RelativeLayout) findViewById(R.id.lt_1);
		lt_2 = (RelativeLayout) findViewById(R.id.lt_2);
		lt_3 = (RelativeLayout) findViewById(R.id.lt_3);
		lt_4 = (RelativeLayout) findViewById(R.id.lt_4);
		lt_5 = (RelativeLayout) findViewById(R.id.lt_5);
		lt_6 = (RelativeLayout) findViewById(R.id.lt_6);
		lt_7 = (RelativeLayout) findViewById(R.id.lt_7);
		lt_8 = (RelativeLayout) findViewById(R.id.lt_8);
		lt_9 = (RelativeLayout) findViewById(R.id.lt_9);
		lt_10 = (RelativeLayout) findViewById(R.id.lt_10);
		lt_11 = (RelativeLayout) findViewById(R.id.lt_11);
		lt_12 = (RelativeLayout) findViewById(R.id.lt_12);
		txt1 = (TextView) findViewById(R.id.txt_1);
		txt2 = (TextView) findViewById(R.id.txt_2);
		txt3 = (TextView) findViewById(R.id.txt_3);
		txt4 = (TextView) findViewById(R.id.txt_4);
		txt5 = (TextView) findViewById(R.id.txt_5);
		txt6 = (TextView) findViewById(R.id.txt_6);
		txt7 = (TextView) findViewById(R.id.txt_7);
		txt8 = (TextView) findViewById(R.id.txt_8);
		txt9 = (TextView) findViewById(R.id.txt_9);
		txt10 = (TextView) findViewById(R.id.txt_10);
		txt11 = (TextView) findViewById(R.id.txt_11);
		txt12 = (TextView) findViewById(R.id.txt_12);
		clk_ico_1 = (ImageView) findViewById(R.id.clk_ico_1);
		clk_ico_2 = (ImageView) findViewById(R.id.clk_ico_2);
		clk_ico_3 = (ImageView) findViewById(R.id.clk_ico_3);
		clk_ico_4 = (ImageView) findViewById(R.id.clk_ico_4);
		clk_ico_5 = (ImageView) findViewById(R.id.clk_ico_5);
		clk_ico_6 = (ImageView) findViewById(R.id.clk_ico_6);
		clk_ico_7 = (ImageView) findViewById(R.id.clk_ico_7);
		clk_ico_8 = (ImageView) findViewById(R.id.clk_ico_8);
		clk_ico_9 = (ImageView) findViewById(R.id.clk_ico_9);
		clk_ico_10 = (ImageView) findViewById(R.id.clk_ico_10);
		clk_ico_11 = (ImageView) findViewById(R.id.clk_ico_11);
		clk_ico_12 = (ImageView) findViewById(R.id.clk_ico_12);

		// All twelve clock positions share one listener, which tells them apart by comparing the
		// view.
		lt_1.setOnClickListener(iconsclick);
		lt_2.setOnClickListener(iconsclick);
		lt_3.setOnClickListener(iconsclick);
		lt_4.setOnClickListener(iconsclick);
		lt_5.setOnClickListener(iconsclick);
		lt_6.setOnClickListener(iconsclick);
		lt_7.setOnClickListener(iconsclick);
		lt_8.setOnClickListener(iconsclick);
		lt_9.setOnClickListener(iconsclick);
		lt_10.setOnClickListener(iconsclick);
		lt_11.setOnClickListener(iconsclick);
		lt_12.setOnClickListener(iconsclick);

		txt_ampm.setTypeface(face);
		txt_hr_status.setTypeface(face);
		txt_hr_per.setTypeface(face);
		txt_hr_hum.setTypeface(face);
		txt_hr_wind.setTypeface(face);
		txt1.setTypeface(face);
		txt2.setTypeface(face);
		txt3.setTypeface(face);
		txt4.setTypeface(face);
		txt5.setTypeface(face);
		txt6.setTypeface(face);
		txt7.setTypeface(face);
		txt8.setTypeface(face);
		txt9.setTypeface(face);
		txt10.setTypeface(face);
		txt11.setTypeface(face);
		txt12.setTypeface(face);
		txtweekname.setTypeface(face);
		txtmonthday.setTypeface(face);
		txtmonthname.setTypeface(face);
		txtyear.setTypeface(face);
		txt_week_btn.setTypeface(face);
		txt_current_temp.setTypeface(face);
		txt_current_wind.setTypeface(face);
		txt_current_hummidity.setTypeface(face);
		txt_city_name.setTypeface(face);
		txt_week_btn.setTypeface(face);
		// Applied after face, so the city name ends up in the bold face.
		txt_city_name.setTypeface(facebold);

		//set button handlers
		txt_week_btn.setText("هفته آینده");

		// showAd waits the number of milliseconds stored in v2_addelay1.
		adhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showAd();
			}
		}, pref.getSettingV2_int(MainActivity.this, "v2_addelay1"));
		// A missing drawable name makes getIdentifier return 0. Any exception from setting the
		// image is only printed.
		alternate = pref.getSettingV2_int(getApplicationContext(), "v2_main_alternate_icon1");
		try {
			switch (alternate) {
				case 0:
					share_btn.setImageResource(getResources().getIdentifier("ic_air_main", "drawable", getPackageName()));
					break;
				case 1:
					share_btn.setImageResource(getResources().getIdentifier("ic_route3", "drawable", getPackageName()));
					break;
				case 2:
					share_btn.setImageResource(getResources().getIdentifier("ic_sat2", "drawable", getPackageName()));
					break;
				case 3:
					share_btn.setImageResource(getResources().getIdentifier("ic_store2", "drawable", getPackageName()));
					break;
				default:
					share_btn.setImageResource(getResources().getIdentifier("ic_air_main", "drawable", getPackageName()));
					break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// airAnim is kept in a field so that stopAnimations can cancel it in onPause.
		if (pref.getSettingV2_int(getApplicationContext(), "v2_main_air_anim") == 1) {
			airAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
			share_btn.setAnimation(airAnim);
		}
		// Uses the same alternate value as the icon above, so the picture and the target screen
		// always match.
		share_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					switch (alternate) {
						case 0:
							Intent air_intent = new Intent(MainActivity.this, AirActivity.class);
							startActivityForResult(air_intent, 0);

							break;
						case 1:
							Intent route_intent = new Intent(MainActivity.this, RouteActivity.class);
							startActivityForResult(route_intent, 0);

							break;
						case 2:
							Intent map_intent = new Intent(MainActivity.this, MapActivity.class);
							startActivityForResult(map_intent, 0);

							break;
						case 3:
							Intent market_intent = new Intent(MainActivity.this, MarketActivity.class);
							startActivityForResult(market_intent, 0);

							break;
						default:
							Intent air_intent2 = new Intent(MainActivity.this, AirActivity.class);
							startActivityForResult(air_intent2, 0);
							break;
					}
					Havashenas.getInstance().trackEvent("Main_Activity", "Alternate Button Clicked", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Gated by click. Every child screen here is started with request code 0, which
		// onActivityResult treats as a return that may show an ad.
		week_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click) {
					Intent intent = new Intent(MainActivity.this, WeekActivity.class);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.week_up, R.anim.week_down);
					Havashenas.getInstance().trackEvent("Main_Activity", "Week_btn_click", "Next week button clicked on the main screen");
				}

			}
		});

		// Closing the panel sets click back to true so the clock and drawer respond again. Tapping
		// the panel itself does the same, as bound below.
		close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.infoanim_off);
					hr_info_layout.startAnimation(anim);
					hr_info_layout.setVisibility(View.INVISIBLE);
					click = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		hr_info_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.infoanim_off);
					hr_info_layout.startAnimation(anim);
					hr_info_layout.setVisibility(View.INVISIBLE);
					click = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

		// The drawer opens from the right edge and only while click is true.
		drawer_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (click) {
					drawerLayout.openDrawer(Gravity.RIGHT);
					Havashenas.getInstance().trackEvent("Main_Activity", "Drawer_btn_click", "Drawer button clicked on the main screen");
				}
			}
		});
		// Positions 0 to 12 are the fixed rows in initDrawer's order. Any higher position is a
		// city, whose id comes from the tag of that row's text view.
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (click) {
						TextView tv = (TextView) view.findViewById(R.id.drawer_item_text);
						img = (ImageView) view.findViewById(R.id.drawer_item_icon);
						// Example: position 13 is the first id in locations. switchCity makes it
						// current.
						if (position > 12) {

							switchCity(tv.getTag().toString());

						}
						if (position == 0) {
							drawerLayout.closeDrawer(Gravity.RIGHT);
						}
						// Position 1 refreshes every saved city through updateAll, which also
						// starts the spin of this row's icon.
						if (position == 1) {
							updateAll();
							Havashenas.getInstance().trackEvent("Drawer", "Update_btn_click", "");
						}
						if (position == 2) {
							Intent intent = new Intent(MainActivity.this, PlacesActivity.class);
							startActivityForResult(intent, 0);
						}
						if (position == 3) {
							Intent intent = new Intent(MainActivity.this, AirActivity.class);
							startActivityForResult(intent, 0);
						}
						if (position == 4) {
							Intent intent = new Intent(MainActivity.this, RouteActivity.class);
							startActivityForResult(intent, 0);
						}
						if (position == 5) {
							Intent intent = new Intent(MainActivity.this, MapActivity.class);
							startActivityForResult(intent, 0);
						}
						if (position == 6) {
							Intent intent = new Intent(MainActivity.this, OfflineActivity.class);
							startActivityForResult(intent, 0);
						}
						if (position == 7) {
							Intent intent = new Intent(MainActivity.this, TimeMachineActivity.class);
							startActivityForResult(intent, 0);
						}
						if (position == 8) {
							Intent intent = new Intent(MainActivity.this, MarketActivity.class);
							startActivityForResult(intent, 0);
						}
						if (position == 9) {
							Intent intent = new Intent(MainActivity.this, MessagesActivity.class);
							startActivityForResult(intent, 0);
						}
						if (position == 10) {
							Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
							startActivityForResult(intent, 0);
						}
						// Position 11 opens the app's store page with an ACTION_EDIT intent. If no
						// app handles it, an error toast appears, and with no connection a
						// different toast appears.
						if (position == 11) {
							if (pref.isOnline(MainActivity.this)) {
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_EDIT);
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse("bazaar://details?id=com.app.weatherclock"));
									startActivity(intent);
									Havashenas.getInstance().trackEvent("Drawer", "Bazaar_star_btn_click", "");
								} catch (Exception e) {
									Toast.makeText(MainActivity.this, "ظاهرا مشکلی پیش آمده", Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
							} else {
								Toast.makeText(MainActivity.this, "اتصال اینترنت یافت نشد", Toast.LENGTH_LONG).show();
							}
						}
						if (position == 12) {
							Intent intent = new Intent(MainActivity.this, AboutActivity.class);
							startActivityForResult(intent, 0);
							Havashenas.getInstance().trackEvent("Drawer", "About_btn_click", "");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		try {
			// A failure while building the toggle leaves drawerToggle null. onPostCreate and
			// onConfigurationChanged catch the resulting exception.
			drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
			};
			drawerLayout.setDrawerListener(drawerToggle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// init posts its startup to the looper and fetchHourly(1) starts loading after 2000 ms, so
		// both run after onCreate returns.
		try {
			init();
			fetchHourly(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The Play Services check runs once per install. The flag is stored as 1 whether or not
		// the dialog was needed.
		if (pref.getGooglePlayCheck(MainActivity.this) == 0) {
			GoogleApiAvailability api = GoogleApiAvailability.getInstance();
			int resultCode = api.isGooglePlayServicesAvailable(getApplicationContext());
			if (resultCode != ConnectionResult.SUCCESS) {
				if (api.isUserResolvableError(resultCode)) {
					googleDialog();
				}
			}
			pref.setGooglePlayCheck(MainActivity.this, 1);
		}
		// These three labels only explain themselves with a toast and log the tap.
		l_c_temp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showToast("دمای هوای فعلی");
				Havashenas.getInstance().trackEvent("Main_Activity", "Current_Temp_Label", "Temperature label clicked on the main screen");
			}
		});
		l_c_wind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showToast("سرعت باد فعلی");
				Havashenas.getInstance().trackEvent("Main_Activity", "Current_Wind_Label", "Wind label clicked on the main screen");
			}
		});
		l_c_humidity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showToast("رطوبت هوای فعلی");
				Havashenas.getInstance().trackEvent("Main_Activity", "Current_Humidity_Label", "Humidity label clicked on the main screen");
			}
		});

	}

	/**
	 * Computes the hand angles for now in current_timezone and replaces the timer. tik must be
	 * called afterwards to schedule it. Example: at 3:25:40, HOUR is 3, so hourstep = 90 + 25/2 =
	 * 102 with integer division, minstep = 150 and secstep = 240. HOUR runs from 0 to 11, so noon
	 * gives 0.
	 */
	public void initClock() {
		// Cancelling the old timer first means that only one ticking task drives the hands.
		if (clockTimer != null) {
			clockTimer.cancel();
			clockTimer.purge();
		}
		clockTimer = new Timer();
		Date date = new Date();
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendar.setTimeZone(TimeZone.getTimeZone(current_timezone));
		calendar.setTime(date);
		hourstep = ((calendar.get(calendar.HOUR) * 30) + (calendar.get(calendar.MINUTE) / 2));
		minstep = (calendar.get(calendar.MINUTE) * 6);
		secstep = (calendar.get(calendar.SECOND) * 6);
	}

	/**
	 * Offers to install Play Services. The market URI is tried first, and the web page is the
	 * fallback when no store app handles it. The negative button only closes the dialog.
	 */
	public void googleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog ad = builder.create();

		ad.setMessage("خطا: کاربر گرامی، به نظر می‌رسد سرویس گوگل پلی یا همان Google Play Services در گوشی شما به‌روز نیست یا نصب نشده است. برای استفاده بهتر از هواشناس لطفا آخرین نسخه را از بازار یا گوگل پلی دانلود نموده و سپس در بخش حسابهای اندروید، وارد حساب گوگل خود شوید.");

		ad.setIcon(android.R.drawable.ic_menu_info_details);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, " نصب کن ", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
				}
			}
		});
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, " بی‌خیال ", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		ad.show();
		// The message and button views exist only after show(), so the font, sizes and color are
		// applied afterwards. When any of the three views is missing, all styling is skipped.
		Typeface face = Typeface.createFromAsset(this.getAssets(), "yekan.ttf");
		TextView textView = (TextView) ad.findViewById(android.R.id.message);
		TextView button1 = (TextView) ad.findViewById(android.R.id.button1);
		TextView button2 = (TextView) ad.findViewById(android.R.id.button2);
		if (textView != null && button1 != null && button2 != null) {
			textView.setTypeface(face);
			button1.setTypeface(face);
			button2.setTypeface(face);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setTextColor(Color.parseColor("#565656"));
			button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
	}

	/**
	 * Scans getRunningServices for a running apiService by class name. Any exception while
	 * scanning yields false.
	 */
	private boolean isMyServiceRunning() {
		try {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (apiService.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Same scan for NotifService. Used before starting that service or sending it message 1.
	 */
	private boolean isNotifServiceRunning() {
		try {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (NotifService.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Scan for apiService used by updateAll before it messages the service.
	 */
	private boolean isApiServiceRunning() {
		try {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (apiService.class.getName().equals(service.service.getClassName())) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Finds the stored hour for clock position val, matching either the morning or the afternoon
	 * hour. Example: with entries "14" and "15", val 3 returns 15. When several entries match, the
	 * last one wins, and 0 comes back when none matches. It expects setHourlyIcons to have
	 * converted the entries already.
	 */
	public int getClockValue(int val) {
		int ret = 0;
		for (int i = 0; i < hourlydata_time.size(); i++) {
			if (Integer.parseInt(hourlydata_time.get(i)) == val || Integer.parseInt(hourlydata_time.get(i)) == val + 12) {
				ret = Integer.parseInt(hourlydata_time.get(i));
			}
		}
		return ret;
	}

	/**
	 * Staged startup. click goes false first. After 500 ms the drawer, settings and clock are
	 * prepared, and 1100 ms later the clock starts ticking and the date, current weather and city
	 * name are shown and faded in. initSettings must run before initClock and first_start.
	 */
	public void init() {
		click = false;

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					initDrawer();
					initSettings();
					initClock();
					first_start();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								// tik starts here, after first_start's 1000 ms sweep has had time
								// to finish, so the per-second animations continue from the angles
								// where the sweep ended.
								tik();
								showPersianDate();
								showCurrent(current_city);
								cityName(current_city);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// The header parts stay hidden until now and then fade in together
								// with one shared animation.
								Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fadeanim);
								l_summary.startAnimation(anim);
								l_header.startAnimation(anim);
								l_nextweek.startAnimation(anim);
								txt_ampm.startAnimation(anim);
								l_summary.setVisibility(View.VISIBLE);
								l_header.setVisibility(View.VISIBLE);
								l_nextweek.setVisibility(View.VISIBLE);
								txt_ampm.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, 1100L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}

	/**
	 * Joins all saved city ids with commas, so ["1","2","3"] gives "1,2,3", and passes them to
	 * ApiClass.updateWeather. With no saved cities nothing happens, and with no connection only a
	 * toast appears.
	 */
	public void updateAll() {
		if (pref.isOnline(MainActivity.this)) {
			WeatherClass location = new WeatherClass();
			locations = location.getLocations(MainActivity.this);
			if (locations != null) {
				int size = locations.size();
				String locs = "";
				if (!locations.isEmpty()) {
					for (int i = 0; i < size; i++) {
						locs = locs + locations.get(i);
						if (i != size - 1) {
							locs += ",";
						}

					}
					// Spins the drawer's update icon. mHandler code 3 stops it.
					startUpdateAnimation();
					ApiClass api = new ApiClass();
					api.updateWeather(MainActivity.this, locs);
					// When apiService is running, it is also sent message 1.
					if (isApiServiceRunning()) {
						if (pref != null) {
							try {
								if (mHandler != null) {
									if (apiService.mHandler != null) {
										try {
											apiService.mHandler.sendEmptyMessage(1);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		} else {
			Toast.makeText(MainActivity.this, "اتصال اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Action 0 starts at once and any other value waits 2000 ms. From Honeycomb on,
	 * THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing behind
	 * them.
	 */
	public void fetchHourly(int action) {
		int delay;
		if (action == 0) {
			delay = 0;
		} else {
			delay = 2000;
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						new initasyn(MainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new initasyn(MainActivity.this).execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, delay);
	}

	/**
	 * Draws the hourly lists onto the twelve positions. ctime is the 12-hour clock hour (1 to 12)
	 * in current_timezone, and decode_array(pos, ctime) picks the list index for each position, so
	 * the position of the current hour shows index 0. It also resets Havashenas.runningCounter,
	 * the count that tik checks for its 900-tick limit.
	 */
	public void setHourlyIcons() {
		Havashenas.runningCounter = 0;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		DateFormat dateFormat = new SimpleDateFormat("hh");
		dateFormat.setTimeZone(TimeZone.getTimeZone(current_timezone));

		// Example: at 17:40 the "hh" format gives 5, so position 5 shows index 0, position 6 index
		// 1 and position 4 index 11.
		int ctime = Integer.parseInt(dateFormat.format(cal.getTime()));

		unit = pref.getUnit(MainActivity.this);
		try {
			// Unit 1 converts each stored temperature with toCelsius and any other unit with
			// toFahrenheit. An empty list leaves the old text in place.
			if (unit == 1) {
				if (!hourlydata_temp.isEmpty()) {
					txt1.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(1, ctime)), MainActivity.this)));
					txt2.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(2, ctime)), MainActivity.this)));
					txt3.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(3, ctime)), MainActivity.this)));
					txt4.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(4, ctime)), MainActivity.this)));
					txt5.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(5, ctime)), MainActivity.this)));
					txt6.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(6, ctime)), MainActivity.this)));
					txt7.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(7, ctime)), MainActivity.this)));
					txt8.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(8, ctime)), MainActivity.this)));
					txt9.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(9, ctime)), MainActivity.this)));
					txt10.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(10, ctime)), MainActivity.this)));
					txt11.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(11, ctime)), MainActivity.this)));
					txt12.setText(String.valueOf(cnv.toCelsius(hourlydata_temp.get(decode_array(12, ctime)), MainActivity.this)));
				}
			} else {
				if (!hourlydata_temp.isEmpty()) {
					txt1.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(1, ctime)), MainActivity.this)));
					txt2.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(2, ctime)), MainActivity.this)));
					txt3.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(3, ctime)), MainActivity.this)));
					txt4.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(4, ctime)), MainActivity.this)));
					txt5.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(5, ctime)), MainActivity.this)));
					txt6.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(6, ctime)), MainActivity.this)));
					txt7.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(7, ctime)), MainActivity.this)));
					txt8.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(8, ctime)), MainActivity.this)));
					txt9.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(9, ctime)), MainActivity.this)));
					txt10.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(10, ctime)), MainActivity.this)));
					txt11.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(11, ctime)), MainActivity.this)));
					txt12.setText(String.valueOf(cnv.toFahrenheit(hourlydata_temp.get(decode_array(12, ctime)), MainActivity.this)));
				}
			}

			// set_icon also resets and dims the opacities on each of these twelve calls.
			if (!hourlydata_icon.isEmpty()) {
				set_icon(1, hourlydata_icon.get(decode_array(1, ctime)));
				set_icon(2, hourlydata_icon.get(decode_array(2, ctime)));
				set_icon(3, hourlydata_icon.get(decode_array(3, ctime)));
				set_icon(4, hourlydata_icon.get(decode_array(4, ctime)));
				set_icon(5, hourlydata_icon.get(decode_array(5, ctime)));
				set_icon(6, hourlydata_icon.get(decode_array(6, ctime)));
				set_icon(7, hourlydata_icon.get(decode_array(7, ctime)));
				set_icon(8, hourlydata_icon.get(decode_array(8, ctime)));
				set_icon(9, hourlydata_icon.get(decode_array(9, ctime)));
				set_icon(10, hourlydata_icon.get(decode_array(10, ctime)));
				set_icon(11, hourlydata_icon.get(decode_array(11, ctime)));
				set_icon(12, hourlydata_icon.get(decode_array(12, ctime)));
			}
			if (!hourlydata_time.isEmpty()) {
				for (int i = 0; i < hourlydata_time.size(); i++) {
					// showHourly leaves epoch seconds in hourlydata_time. Multiplying by 1000
					// gives the milliseconds Date expects. Each entry is then replaced in place by
					// its two-digit 24-hour hour in current_timezone, e.g. "15", which is the form
					// getClockValue reads. A redraw without a new showHourly (message 5) finds them
					// converted.
					if (hourlydata_time.get(i).length() > 2) {
						Date updatedate = new Date(Long.parseLong(hourlydata_time.get(i)) * 1000);
						DateFormat dateFormat2 = new SimpleDateFormat("HH");
						dateFormat2.setTimeZone(TimeZone.getTimeZone(current_timezone));

						hourlydata_time.set(i, dateFormat2.format(updatedate));
					}
				}

			}

		} finally {
			// The icon animation starts even when the drawing above threw, because it sits in
			// finally.
			Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.iconsanim);
			clk_ico_1.startAnimation(anim);
			clk_ico_2.startAnimation(anim);
			clk_ico_3.startAnimation(anim);
			clk_ico_4.startAnimation(anim);
			clk_ico_5.startAnimation(anim);
			clk_ico_6.startAnimation(anim);
			clk_ico_7.startAnimation(anim);
			clk_ico_8.startAnimation(anim);
			clk_ico_9.startAnimation(anim);
			clk_ico_10.startAnimation(anim);
			clk_ico_11.startAnimation(anim);
			clk_ico_12.startAnimation(anim);
		}

	}

	/**
	 * Reads the city, units and timezone. It must run before initClock and showPersianDate, which
	 * read current_timezone. A failure here leaves the previous values in place. With no city
	 * yet (no stored forecast) the zone is PrefClass's default.
	 */
	public void initSettings() {
		try {
			current_city = pref.getCurrentCity(MainActivity.this);
			unit = pref.getUnit(MainActivity.this);
			speedunit = pref.getSpeedUnit(MainActivity.this);
			jsonClass js = new jsonClass();
			// The city's timezone is stored first and then read back, so current_timezone always
			// holds what PrefClass returns.
			pref.setCurrentTimezone(MainActivity.this, js.getTimezone(MainActivity.this, current_city));
			current_timezone = pref.getCurrentTimezone(MainActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds drawer_items from scratch. Clearing first keeps repeated calls from closedrawer and
	 * mHandler code 1 from duplicating rows. The adapter is replaced only when getLocations
	 * returns a list, and any exception leaves the old adapter.
	 */
	public void initDrawer() {
		try {
			WeatherClass location = new WeatherClass();
			locations = location.getLocations(MainActivity.this);
			drawer_items.clear();

			drawer_items.add("خانه");
			drawer_items.add("به‌روزرسانی");
			drawer_items.add("شهرها");
			drawer_items.add("آلودگی هوا");
			drawer_items.add("هواشناس جاده‌ها");
			drawer_items.add("تصاویر ماهواره‌ای");
			drawer_items.add("هواشناس آفلاین");
			drawer_items.add("ماشین زمان");
			drawer_items.add("فروشگاه");
			drawer_items.add("مرکز پیام");
			drawer_items.add("تنظیمات");
			drawer_items.add("امتیاز به هواشناس");
			drawer_items.add("درباره ما");
			if (locations != null) {
				for (int i = 0; i < locations.size(); i++) {
					drawer_items.add(locations.get(i));
				}
				NavigationAdapter adapter = new NavigationAdapter(MainActivity.this, R.layout.drawer_item_list, drawer_items);
				drawerList.setAdapter(adapter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats today's date in current_timezone as yyyy/MM/dd and passes it to PersianDate for the
	 * weekday, day, month and year shown in the header and joined into share_date.
	 */
	public void showPersianDate() {
		try {
			Date date = new Date();
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTimeZone(TimeZone.getTimeZone(current_timezone));

			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			dateFormat.setTimeZone(TimeZone.getTimeZone(current_timezone));
			String sourcedate = dateFormat.format(cal.getTime());
			// AM_PM is 0 before noon. The calendar carries current_timezone, so this is the half
			// of the day in the city's zone.
			int am_pm = cal.get(Calendar.AM_PM);
			String s;
			if (am_pm == 0)
				s = "AM";
			else
				s = "PM";
			txt_ampm.setText(s);
			String wn = String.valueOf(PersianDate.getShamsiDayName(sourcedate));
			String md = String.valueOf(PersianDate.getShamsiday(sourcedate));
			String mn = String.valueOf(PersianDate.getShamsiMonth(sourcedate));
			String yr = String.valueOf(PersianDate.getShamsiyear(sourcedate));
			txtweekname.setText(wn);
			txtmonthday.setText(md);
			txtmonthname.setText(mn);
			txtyear.setText(yr);
			share_date = wn + " " + md + " " + mn + " " + yr;

			// share_time uses this formatter's default zone, because no zone is set on it.
			DateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
			share_time = dateFormat2.format(cal.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the id in DatabaseClass and shows it through correctName. A null name leaves the
	 * previous text and share_cityname unchanged.
	 */
	public void cityName(String cityid) {
		try {

			DatabaseClass db = new DatabaseClass();

			String cityname = db.getCityName(MainActivity.this, cityid);
			if (cityname != null) {

				ConversationClass conv = new ConversationClass();
				txt_city_name.setText(conv.correctName(cityname));
				share_cityname = cityname;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the three current values with their units. Humidity arrives as a fraction, so "0.63"
	 * gives 63 and shows "63%". Wind goes through toKM or toMile depending on the speed unit. A
	 * parse failure is caught and leaves the later fields as they were.
	 */
	public void showCurrent(String cityid) {
		try {
			WeatherClass currentweather = new WeatherClass();
			current_info = currentweather.getCurrentWeather(MainActivity.this, cityid);
			if (current_info != null && !current_info.isEmpty()) {
				if (pref.getUnit(MainActivity.this) == 1) {
					String tmp = String.valueOf(cnv.toCelsius(current_info.get(0), MainActivity.this));
					if (tmp == null) {
						tmp = "0";
					}
					txt_current_temp.setText(tmp);
					temp_unit_txt.setText("C");
					share_temp = tmp + " درجه سانتیگراد";
				} else {
					String tmp = String.valueOf(cnv.toFahrenheit(current_info.get(0), MainActivity.this));
					if (tmp == null) {
						tmp = "32";
					}
					txt_current_temp.setText(tmp);
					temp_unit_txt.setText("F");
					share_temp = tmp + " فارنهایت";
				}

				if (pref.getSpeedUnit(MainActivity.this) == 1) {
					String wnd = String.valueOf(cnv.toKM(String.valueOf(current_info.get(1))));
					if (wnd == null) {
						wnd = "0";
					}
					txt_current_wind.setText(wnd);
					wind_unit_txt.setText("KM/H");
					share_wind = wnd + " کیلومتر در ساعت";
				} else {
					String wnd = String.valueOf(cnv.toMile(String.valueOf(current_info.get(1))));
					if (wnd == null) {
						wnd = "0";
					}
					txt_current_wind.setText(wnd);
					wind_unit_txt.setText("MPH");
					share_wind = wnd + " مایل در ساعت";
				}
				String hmd = String.valueOf(Math.round(Double.parseDouble(current_info.get(2)) * 100));
				if (hmd == null) {
					hmd = "0";
				}
				txt_current_hummidity.setText(hmd + "%");
				share_humidity = hmd + " درصد";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on initasyn's background thread. Passes the 24-hour hour (0 to 23) to getFirstHour and
	 * copies the first twelve entries. If fewer than twelve come back, get throws and the catch
	 * keeps what was added so far. Clearing first means a failed lookup leaves the lists empty.
	 */
	public void showHourly(String cityid) {
		try {
			hourlydata_temp.clear();
			hourlydata_icon.clear();
			hourlydata_time.clear();
			Date date = new Date();
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			DateFormat dateFormat = new SimpleDateFormat("HH");
			dateFormat.setTimeZone(TimeZone.getTimeZone(current_timezone));
			int ctime = Integer.parseInt(dateFormat.format(cal.getTime()));

			WeatherClass currentweather = new WeatherClass();
			hourlydata = currentweather.getFirstHour(MainActivity.this, cityid, ctime);

			if (!hourlydata.isEmpty() && hourlydata != null) {
				for (int i = 0; i < 12; i++) {
					hourlydata_temp.add(hourlydata.get(i).temp);
					hourlydata_icon.add(hourlydata.get(i).icon);
					hourlydata_time.add(hourlydata.get(i).time);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Spins the loading image 20000 degrees over 300000 ms until initasyn.onPostExecute clears it.
	 * Only the last setInterpolator call takes effect, so the spin decelerates.
	 */
	public void rotateLoading() {
		try {
			RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			secanimation.setInterpolator(new DecelerateInterpolator());
			secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
			secanimation.setInterpolator(new DecelerateInterpolator());
			secanimation.setDuration(300000);
			secanimation.setFillAfter(true);
			loading_img.startAnimation(secanimation);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The forecast key's drawable (WeekActivity.iconName). getIdentifier returns 0 when no
	 * drawable has that name.
	 */
	public void set_icon(int time, String icon) {
		String drawableName = WeekActivity.iconName(icon);
		int resID = getResources().getIdentifier(drawableName, "drawable", getPackageName());
		switch (time) {
			case 1:
				clk_ico_1.setImageResource(resID);
				break;
			case 2:
				clk_ico_2.setImageResource(resID);
				break;
			case 3:
				clk_ico_3.setImageResource(resID);
				break;
			case 4:
				clk_ico_4.setImageResource(resID);
				break;
			case 5:
				clk_ico_5.setImageResource(resID);
				break;
			case 6:
				clk_ico_6.setImageResource(resID);
				break;
			case 7:
				clk_ico_7.setImageResource(resID);
				break;
			case 8:
				clk_ico_8.setImageResource(resID);
				break;
			case 9:
				clk_ico_9.setImageResource(resID);
				break;
			case 10:
				clk_ico_10.setImageResource(resID);
				break;
			case 11:
				clk_ico_11.setImageResource(resID);
				break;
			case 12:
				clk_ico_12.setImageResource(resID);
				break;
		}
		// -----Setting transparencies-----

		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		DateFormat dateFormat = new SimpleDateFormat("hh");
		dateFormat.setTimeZone(TimeZone.getTimeZone(current_timezone));

		String sourcedate = dateFormat.format(cal.getTime());
		int currenttime = Integer.parseInt(sourcedate);

		// Each call resets all twelve positions to full opacity and then dims three of them, so
		// the outcome matches whichever of setHourlyIcons' twelve calls runs last.
		clk_ico_1.setAlpha(255);
		clk_ico_2.setAlpha(255);
		clk_ico_3.setAlpha(255);
		clk_ico_4.setAlpha(255);
		clk_ico_5.setAlpha(255);
		clk_ico_6.setAlpha(255);
		clk_ico_7.setAlpha(255);
		clk_ico_8.setAlpha(255);
		clk_ico_9.setAlpha(255);
		clk_ico_10.setAlpha(255);
		clk_ico_11.setAlpha(255);
		clk_ico_12.setAlpha(255);

		txt1.setTextColor(Color.argb(255, 86, 115, 119));
		txt2.setTextColor(Color.argb(255, 86, 115, 119));
		txt3.setTextColor(Color.argb(255, 86, 115, 119));
		txt4.setTextColor(Color.argb(255, 86, 115, 119));
		txt5.setTextColor(Color.argb(255, 86, 115, 119));
		txt6.setTextColor(Color.argb(255, 86, 115, 119));
		txt7.setTextColor(Color.argb(255, 86, 115, 119));
		txt8.setTextColor(Color.argb(255, 86, 115, 119));
		txt9.setTextColor(Color.argb(255, 86, 115, 119));
		txt10.setTextColor(Color.argb(255, 86, 115, 119));
		txt11.setTextColor(Color.argb(255, 86, 115, 119));
		txt12.setTextColor(Color.argb(255, 86, 115, 119));

		// The three dimmed positions are those furthest ahead in the 12-hour window. Example: at 5
		// o'clock, positions 2, 3 and 4 hold indexes 9, 10 and 11 from decode_array and get alpha
		// 95, 45 and 25. Any hour outside 1 to 12 dims nothing.
		switch (currenttime) {
			case 1:
				clk_ico_10.setAlpha(95);
				txt10.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_11.setAlpha(45);
				txt11.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_12.setAlpha(25);
				txt12.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 2:
				clk_ico_11.setAlpha(95);
				txt11.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_12.setAlpha(45);
				txt12.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_1.setAlpha(25);
				txt1.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 3:
				clk_ico_12.setAlpha(95);
				txt12.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_1.setAlpha(45);
				txt1.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_2.setAlpha(25);
				txt2.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 4:
				clk_ico_1.setAlpha(95);
				txt1.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_2.setAlpha(45);
				txt2.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_3.setAlpha(25);
				txt3.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 5:
				clk_ico_2.setAlpha(95);
				txt2.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_3.setAlpha(45);
				txt3.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_4.setAlpha(25);
				txt4.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 6:
				clk_ico_3.setAlpha(95);
				txt3.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_4.setAlpha(45);
				txt4.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_5.setAlpha(25);
				txt5.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 7:
				clk_ico_4.setAlpha(95);
				txt4.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_5.setAlpha(45);
				txt5.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_6.setAlpha(25);
				txt6.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 8:
				clk_ico_5.setAlpha(95);
				txt5.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_6.setAlpha(45);
				txt6.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_7.setAlpha(25);
				txt7.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 9:
				clk_ico_6.setAlpha(95);
				txt6.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_7.setAlpha(45);
				txt7.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_8.setAlpha(25);
				txt8.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 10:
				clk_ico_7.setAlpha(95);
				txt7.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_8.setAlpha(45);
				txt8.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_9.setAlpha(25);
				txt9.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 11:
				clk_ico_8.setAlpha(95);
				txt8.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_9.setAlpha(45);
				txt9.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_10.setAlpha(25);
				txt10.setTextColor(Color.argb(25, 0, 0, 0));
				break;
			case 12:
				clk_ico_9.setAlpha(95);
				txt9.setTextColor(Color.argb(95, 0, 0, 0));
				clk_ico_10.setAlpha(45);
				txt10.setTextColor(Color.argb(45, 0, 0, 0));
				clk_ico_11.setAlpha(25);
				txt11.setTextColor(Color.argb(25, 0, 0, 0));
				break;
		}

	}

	// Maps a clock position to the index of its hour in the hourly lists, counted from the current hour
	public int decode_array(int pos, int time) {
		// Positions behind the current hour wrap around to the end. For time 5, pos 2 gives 12 - 3
		// = 9, pos 7 gives 2 and pos 5 gives 0. With pos and time both in 1 to 12, the result
		// stays in 0 to 11, the twelve indexes that showHourly fills.
		int result = 0;
		if (pos < time) {
			result = time - pos;
			result = 12 - result;
		} else {
			result = pos - time;
		}
		if (result == 12) {
			result = 0;
		}
		return result;
	}

	/**
	 * Schedules a task every 1000 ms after a first delay of 1000 ms. Each run moves to the UI
	 * thread and animates every hand from its current angle. The second hand turns 6 degrees over
	 * one second, while the minute and hour hands move by 0.1 and 1/120 degree within 1 ms, which
	 * adds up to 6 degrees per minute and 30 degrees per hour.
	 */
	public void tik() {
		try {
			clockTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {

					runOnUiThread(new Runnable() {
						public void run() {
							try {
								RotateAnimation secanimation = new RotateAnimation(secstep, secstep + 6, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								secanimation.setInterpolator(new LinearInterpolator());
								secanimation.setDuration(1000);
								secanimation.setFillAfter(true);
								sec_hand.startAnimation(secanimation);
								RotateAnimation minanimation = new RotateAnimation(minstep, (float) (minstep + 0.1), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								minanimation.setInterpolator(new LinearInterpolator());
								minanimation.setDuration(1);
								minanimation.setFillAfter(true);
								min_hand.startAnimation(minanimation);


								RotateAnimation houranimation = new RotateAnimation(hourstep, (float) (hourstep + 0.008333333333333333), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
								houranimation.setInterpolator(new LinearInterpolator());
								houranimation.setDuration(1);
								houranimation.setFillAfter(true);
								hr_hand.startAnimation(houranimation);
								// The angles keep growing past 360 without wrapping. A rotation by
								// any multiple of 360 degrees looks the same on screen.
								secstep += 6;
								minstep = (float) (minstep + 0.1);
								hourstep = (float) (hourstep + 0.008333333333333333);
								// After 900 ticks, about 15 minutes with nothing resetting the
								// counter, the timer stops and the activity finishes. onResume and
								// setHourlyIcons reset the counter to 0.
								Havashenas.runningCounter += 1;
								if (Havashenas.runningCounter == 900) {
									if (clockTimer != null) {
										clockTimer.cancel();
										clockTimer.purge();
										Havashenas.runningCounter = 0;
										finish();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
				}
			}, 1000, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sweeps each hand from 12 o'clock to the angles that initClock computed, over 1000 ms.
	 * setFillAfter holds the hands there until tik's first animation, which starts from the same
	 * angles. Only the last interpolator applies, so each sweep decelerates.
	 */
	public void first_start() {
		try {
			RotateAnimation secanimation = new RotateAnimation(0, secstep, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			secanimation.setInterpolator(new DecelerateInterpolator());
			secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
			secanimation.setInterpolator(new DecelerateInterpolator());
			secanimation.setDuration(1000);
			secanimation.setFillAfter(true);
			sec_hand.startAnimation(secanimation);
			RotateAnimation minanimation = new RotateAnimation(0, minstep, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			minanimation.setInterpolator(new DecelerateInterpolator());
			minanimation.setInterpolator(new AccelerateDecelerateInterpolator());
			minanimation.setInterpolator(new DecelerateInterpolator());
			minanimation.setDuration(1000);
			minanimation.setFillAfter(true);
			min_hand.startAnimation(minanimation);
			RotateAnimation houranimation = new RotateAnimation(0, hourstep, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			houranimation.setInterpolator(new DecelerateInterpolator());
			houranimation.setInterpolator(new AccelerateDecelerateInterpolator());
			houranimation.setInterpolator(new DecelerateInterpolator());
			houranimation.setDuration(1000);
			houranimation.setFillAfter(true);
			hr_hand.startAnimation(houranimation);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sets only the unit labels: 1 gives C or KM/H, and any other value gives F or MPH.
	 */
	public void setUnits() {
		if (pref.getUnit(MainActivity.this) == 1) {
			temp_unit_txt.setText("C");
		} else {
			temp_unit_txt.setText("F");
		}
		if (pref.getSpeedUnit(MainActivity.this) == 1) {
			wind_unit_txt.setText("KM/H");
		} else {
			wind_unit_txt.setText("MPH");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * drawerToggle is null if its creation threw in onCreate. The catch here covers that case.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		try {
			drawerToggle.syncState();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			drawerToggle.onConfigurationChanged(newConfig);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows the panel for one hour of the city. hourid is the 24-hour value from getClockValue.
	 * Precipitation and humidity arrive as fractions, so "0.2" becomes 20 with the percent word. A
	 * null result from getHourlyWeather shows nothing and leaves click unchanged; otherwise click
	 * goes false until the panel is closed.
	 */
	public void hourInfo(String cityid, int hourid) {
		try {
			if (pref != null) {
				speedunit = pref.getSpeedUnit(MainActivity.this);
				WeatherClass currentweather = new WeatherClass();
				if (currentweather.getHourlyWeather(MainActivity.this, cityid, hourid) != null) {
					hourly_info = currentweather.getHourlyWeather(MainActivity.this, cityid, hourid);
					if (hourly_info.get(0) == null) {
						daypreceip = "0 درصد";
					} else {
						daypreceip = String.valueOf(Math.round(Double.parseDouble(hourly_info.get(0)) * 100)) + " درصد";
					}
					if (hourly_info.get(2) == null) {
						dayhumidity = "0 درصد";
					} else {
						dayhumidity = String.valueOf(Math.round(Double.parseDouble(hourly_info.get(2)) * 100)) + " درصد";
					}
					if (speedunit == 1) {
						if (hourly_info.get(1) == null) {
							daywind = "0 کیلومتر در ساعت";
						} else {
							daywind = String.valueOf(cnv.toKM(String.valueOf(hourly_info.get(1)))) + " کیلومتر در ساعت";
						}
					} else {
						if (hourly_info.get(1) == null) {
							daywind = "0 مایل در ساعت";
						} else {
							daywind = String.valueOf(cnv.toMile(String.valueOf(hourly_info.get(1)))) + " مایل در ساعت";
						}
					}
					if (hourly_info.get(3) == null) {
						daystatus = "نامشخص";
					} else {

						// Any key that getStatus does not know gets the partly-cloudy label.
						daystatus = getStatus(hourly_info.get(3));
					}
					hr_info_layout.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.infoanim);
					hr_info_layout.startAnimation(anim);
					if (daypreceip != null && dayhumidity != null && daywind != null && daystatus != null) {
						txt_hr_status.setText("وضعیت هوا: " + daystatus);
						txt_hr_per.setText("احتمال بارش: " + daypreceip);
						txt_hr_hum.setText("میزان رطوبت هوا: " + dayhumidity);
						txt_hr_wind.setText("سرعت باد: " + daywind);
					}
					click = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a forecast icon key to a Persian label. ret starts with the partly-cloudy label, so
	 * unknown keys get it. A null key throws at the first equals call.
	 */
	public String getStatus(String icn) {
		String ret = "نیمه ابری";
		if (icn.equals("clear-day")) {
			ret = "آفتابی";
		}
		if (icn.equals("clear-night")) {
			ret = "صاف";
		}
		if (icn.equals("rain")) {
			ret = "بارانی";
		}
		if (icn.equals("snow")) {
			ret = "برفی";
		}
		if (icn.equals("sleet")) {
			ret = "برف و باران";
		}
		if (icn.equals("wind")) {
			ret = "بادی";
		}
		if (icn.equals("fog")) {
			ret = "مه";
		}
		if (icn.equals("cloudy")) {
			ret = "ابری";
		}
		if (icn.equals("partly-cloudy-day")) {
			ret = "نیمه ابری";
		}
		if (icn.equals("partly-cloudy-night")) {
			ret = "نیمه ابری";
		}
		return ret;
	}

	/**
	 * Row 1 of the drawer is the update item, and getChildAt counts only visible rows, so 1 minus
	 * the first visible position finds it. Example: with row 1 scrolled to the top, the index is
	 * 0. When the row is scrolled out, the lookup fails and the exception is only printed.
	 */
	public void cancelUpdateAnimation() {
		int visiblePosition = drawerList.getFirstVisiblePosition();
		ImageView img;
		try {
			img = (ImageView) drawerList.getChildAt(1 - visiblePosition).findViewById(R.id.drawer_item_icon);
			img.clearAnimation();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startUpdateAnimation() {
		try {
			int visiblePosition = drawerList.getFirstVisiblePosition();
			// Same row lookup as in cancelUpdateAnimation. The spin lasts 300000 ms unless
			// mHandler code 3 clears it.
			ImageView img = (ImageView) drawerList.getChildAt(1 - visiblePosition).findViewById(R.id.drawer_item_icon);
			img.setDrawingCacheEnabled(true);
			RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			secanimation.setInterpolator(new DecelerateInterpolator());
			secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
			secanimation.setInterpolator(new DecelerateInterpolator());
			secanimation.setDuration(300000);
			secanimation.setFillAfter(true);
			img.startAnimation(secanimation);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Makes the city current and shows it, as a tap on its drawer row does.
	 */
	public void switchCity(String id) {
		// Follows init with shorter waits: settings and clock restart at once, and the data
		// appears 1100 ms later, when fetchHourly(0) also reloads the hourly positions.
		click = false;
		drawerLayout.closeDrawer(Gravity.RIGHT);
		pref.setCurrentCity(MainActivity.this, id);
		initSettings();
		initClock();
		first_start();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					showPersianDate();
					showCurrent(current_city);
					cityName(current_city);
					fetchHourly(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 1100L);
		// initClock has already replaced the timer, so this schedules ticking on the new one.
		tik();
		if (isNotifServiceRunning()) {
			if (pref != null) {
				try {
					// Stores a 100 ms notification delay before NotifService is sent message 1,
					// and only while that service is running.
					pref.setNotifDelay(MainActivity.this, 100);
					if (mHandler != null) {
						if (NotifService.mHandler != null) {
							try {
								NotifService.mHandler.sendEmptyMessage(1);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Closes the drawer and rebuilds its rows, for example after the list of cities has changed.
	 */
	public void closedrawer() {
		drawerLayout.closeDrawer(Gravity.RIGHT);
		initDrawer();
	}

	/**
	 * mHandler is static, so it always refers to the handler of the most recently created
	 * instance. Codes: 1 rebuilds and closes the drawer (and shows the first city added), 2 starts and 3 stops the update icon
	 * spin, 4 reloads hourly and current data, and 5 redraws current data and the hourly icons.
	 * Other codes are ignored.
	 */
	private void initHandler() {

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case 1:
							drawerLayout.closeDrawer(Gravity.RIGHT);
							initDrawer();
							// The first city added became current (ApiClass.getWeather): show it.
							if (current_city.equals("0") && !pref.getCurrentCity(MainActivity.this).equals("0")) {
								switchCity(pref.getCurrentCity(MainActivity.this));
							}
							break;
						case 2:
							try {
								startUpdateAnimation();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 3:
							try {
								cancelUpdateAnimation();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 4:
							try {
								fetchHourly(0);
								showCurrent(current_city);
								drawerLayout.closeDrawer(Gravity.RIGHT);
								if (pref.getSettingV2_int(MainActivity.this, "v2_adad1") == 0 && pref.getSettingV2_int(MainActivity.this, "v2_newactivity2") == 1) {
									try {
										Adad.enableBannerAds();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case 5:
							try {
								showCurrent(current_city);
								setHourlyIcons();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Leaving the screen re-enables Adad banners through newActivity and cancels the ad and
	 * share-button animations.
	 */
	@Override
	public void onPause() {
		super.onPause();
		newActivity();
		stopAnimations();
	}

	/**
	 * Cancels the clock timer, whose thread would otherwise keep posting to the UI thread after
	 * the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (clockTimer != null) {
				clockTimer.cancel();
				clockTimer.purge();
				Havashenas.runningCounter = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Coming back resets the tick count, so the 900-tick limit in tik starts again from zero.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Havashenas.runningCounter = 0;
		newActivity();
	}

	/**
	 * With v2_endingad on, the first back press runs every enabled ending provider in turn. A
	 * provider whose video is not ready calls finish(), and a later provider's setButton replaces
	 * an earlier one's button, so the last ready provider in this order owns the dialog. endingAd
	 * then goes false, and the next back press just finishes.
	 */
	@Override
	public void onBackPressed() {
		if (pref.getSettingV2_int(MainActivity.this, "v2_endingad") == 1) {
			if (endingAd) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog ad = builder.create();

				ad.setMessage("آیا مایلید با دیدن ویدئوی تبلیغاتی از هواشناس حمایت کنید؟");
				ad.setTitle("حمایت از هواشناس");

				ad.setIcon(android.R.drawable.ic_menu_info_details);
				// Magnet: in dialog mode a ready ad fills the buttons. Without dialog mode it
				// plays at once. With no ready ad the screen finishes.
				if (pref.getSettingV2_int(MainActivity.this, "v2_videoending_magnet_1") == 1) {
					try {
						if (pref.getSettingV2_int(MainActivity.this, "v2_videoending_dialog") == 1) {
							if (magnetInterstitialAd.isAdReady()) {
								showVideoDialog = true;
								ad.setButton(AlertDialog.BUTTON_POSITIVE, " بله می‌خوام ", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										magnetInterstitialAd.show();

									}
								});
								ad.setButton(AlertDialog.BUTTON_NEGATIVE, " نه! ", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							} else {
								finish();
							}
						} else {
							if (magnetInterstitialAd.isAdReady()) {
								magnetInterstitialAd.show();
							} else {
								finish();
							}
						}


					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Obranor sets its cancel message before each showVideo call. With no ready video
				// the screen finishes.
				if (pref.getSettingV2_int(MainActivity.this, "v2_videoending_obranor1") == 1) {
					try {
						if (Obranor.isReadyVideoToShow(MainActivity.this)) {
							if (pref.getSettingV2_int(MainActivity.this, "v2_videoending_dialog") == 1) {
								showVideoDialog = true;
								ad.setButton(AlertDialog.BUTTON_POSITIVE, " بله می‌خوام ", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Obranor.cancelableVideo(MainActivity.this, true, "لطفا با دیدن کامل ویدئو از هواشناس حمایت کنید");
										Obranor.showVideo(MainActivity.this);
									}
								});
								ad.setButton(AlertDialog.BUTTON_NEGATIVE, " نه! ", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							} else {
								Obranor.cancelableVideo(MainActivity.this, true, "لطفا با دیدن کامل ویدئو از هواشناس حمایت کنید");
								Obranor.showVideo(MainActivity.this);
							}
						} else {
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// The full-screen providers below show without the dialog, each behind its own
				// flag.
				if (pref.getSettingV2_int(MainActivity.this, "v2_fullendingdg1") == 1) {
					try {
						Dgad.showFullAd(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_fullending_obranor_1") == 1) {
					try {
						Obranor.showFullAd(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_fullendingclick1") == 1) {
					try {
						SelneMexFullAd myads = new SelneMexFullAd(MainActivity.this, "YOUR_SELNEMEX_APP_ID");
						myads.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Adad's interstitial is only requested here. mAdListenerAdad shows it on load if
				// adControl is still 0.
				if (pref.getSettingV2_int(MainActivity.this, "v2_fullendingadad1") == 1) {
					try {
						Adad.prepareInterstitialAd(mAdListenerAdad);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_videoendingadad1") == 1) {
					try {
						if (adadVideoLoaded) {
							if (pref.getSettingV2_int(MainActivity.this, "v2_videoending_dialog") == 1) {
								showVideoDialog = true;
								ad.setButton(AlertDialog.BUTTON_POSITIVE, " بله می‌خوام ", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Adad.showVideoAd(MainActivity.this);
									}
								});
								ad.setButton(AlertDialog.BUTTON_NEGATIVE, " نه! ", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							} else {
								Adad.showVideoAd(MainActivity.this);
							}
						} else {
							finish();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_videoendingtapsell1") == 1) {
					if (tapsell_loaded_ad != null && tapsell_video_loaded) {
						if (pref.getSettingV2_int(MainActivity.this, "v2_videoending_dialog") == 1) {
							showVideoDialog = true;
							ad.setButton(AlertDialog.BUTTON_POSITIVE, " بله می‌خوام ", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The video plays in immersive mode with back disabled. The
									// show listener's callbacks do nothing.
									TapsellShowOptions showOptions = new TapsellShowOptions();
									showOptions.setBackDisabled(true);
									showOptions.setImmersiveMode(true);
									showOptions.setRotationMode(1);
									showOptions.setShowDialog(true);
									tapsell_loaded_ad.show(MainActivity.this, showOptions, new TapsellAdShowListener() {
										@Override
										public void onOpened(TapsellAd ad) {
										}

										@Override
										public void onClosed(TapsellAd ad) {

										}
									});
								}
							});
							ad.setButton(AlertDialog.BUTTON_NEGATIVE, " نه! ", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
						} else {
							TapsellShowOptions showOptions = new TapsellShowOptions();
							showOptions.setBackDisabled(true);
							showOptions.setImmersiveMode(true);
							showOptions.setRotationMode(1);
							showOptions.setShowDialog(true);
							tapsell_loaded_ad.show(MainActivity.this, showOptions, new TapsellAdShowListener() {
								@Override
								public void onOpened(TapsellAd ad) {
								}

								@Override
								public void onClosed(TapsellAd ad) {

								}
							});
						}
					} else {
						finish();
					}
				}
				// The dialog appears only when dialog mode is on, at least one provider has set
				// its buttons through showVideoDialog and no provider without a ready video has
				// finished the screen meanwhile.
				if (pref.getSettingV2_int(MainActivity.this, "v2_videoending_dialog") == 1 && showVideoDialog && !isFinishing()) {
					ad.show();
					Typeface face = Typeface.createFromAsset(this.getAssets(), "yekan.ttf");
					TextView textView = (TextView) ad.findViewById(android.R.id.message);
					TextView button1 = (TextView) ad.findViewById(android.R.id.button1);
					TextView button2 = (TextView) ad.findViewById(android.R.id.button2);
					if (textView != null && button1 != null && button2 != null) {
						textView.setTypeface(face);
						button1.setTypeface(face);
						button2.setTypeface(face);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						textView.setTextColor(Color.parseColor("#565656"));
						button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
						button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					}
				}
				// Set even when nothing was shown, so the ending sequence runs at most once per
				// instance.
				endingAd = false;
			} else {
				finish();
			}

		} else {
			finish();
		}

	}

	/**
	 * Every child screen started here uses request code 0. A RESULT_OK return runs showBackFull,
	 * and any other result shows nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				try {
					showBackFull();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Re-enables Adad banners when both v2_adad1 and v2_newactivity are 1. Called on pause, on
	 * resume and from the Adad close controls.
	 */
	public void newActivity() {
		if (pref.getSettingV2_int(MainActivity.this, "v2_adad1") == 1 && pref.getSettingV2_int(MainActivity.this, "v2_newactivity") == 1) {
			try {
				Adad.enableBannerAds();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the return ads after v2_fulladdelay ms. Each provider has its own flag, and the Tapsell
	 * video plays only when an ad has loaded, with no finish or fallback otherwise.
	 */
	public void showBackFull() {

		adhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (pref.getSettingV2_int(MainActivity.this, "v2_fullbackdg1") == 1) {
					try {
						Dgad.showFullAd(MainActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_fullback_obranor_1") == 1) {
					try {
						Obranor.showFullAd(MainActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_fullbackclick1") == 1) {
					try {
						SelneMexFullAd myads = new SelneMexFullAd(MainActivity.this, "YOUR_SELNEMEX_APP_ID");
						myads.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_fullbackadad1") == 1) {
					try {
						Adad.prepareInterstitialAd(mAdListenerAdad);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (pref.getSettingV2_int(MainActivity.this, "v2_videobacktapsell1") == 1) {
					if (tapsell_loaded_ad != null && tapsell_video_loaded) {
						TapsellShowOptions showOptions = new TapsellShowOptions();
						showOptions.setBackDisabled(true);
						showOptions.setImmersiveMode(true);
						showOptions.setRotationMode(1);
						showOptions.setShowDialog(true);
						tapsell_loaded_ad.show(MainActivity.this, showOptions, new TapsellAdShowListener() {
							@Override
							public void onOpened(TapsellAd ad) {
							}

							@Override
							public void onClosed(TapsellAd ad) {

							}
						});
					}
				}
			}
		}, pref.getSettingV2_int(MainActivity.this, "v2_fulladdelay"));
	}

	/**
	 * Starts every banner and full-screen ad whose flag is 1, in this order, so several can appear
	 * together. The web ad also needs a connection.
	 */
	public void showAd() {

		if (pref.getSettingV2_int(MainActivity.this, "v2_hava_ad_1") == 1 && pref.isOnline(MainActivity.this)) {

			havashenasAd();
		}
		if (pref.getSettingV2_int(MainActivity.this, "v2_tapsell_native_1") == 1) {

			showTapsellBanner();
		}

		if (pref.getSettingV2_int(MainActivity.this, "v2_click1") == 1) {

			showSelneMexBanner();
		}
		if (pref.getSettingV2_int(MainActivity.this, "v2_fullclick1") == 1) {
			try {
				SelneMexFullAd myads = new SelneMexFullAd(MainActivity.this, "YOUR_SELNEMEX_APP_ID");
				myads.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (pref.getSettingV2_int(MainActivity.this, "v2_adad1") == 1) {

			showAdadBanner();
		}
		if (pref.getSettingV2_int(MainActivity.this, "v2_fulladad1") == 1) {
			try {
				Adad.prepareInterstitialAd(mAdListenerAdad);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (pref.getSettingV2_int(MainActivity.this, "v2_dg1") == 1) {

			showDgBanner();
		}
		if (pref.getSettingV2_int(MainActivity.this, "v2_obranor_1") == 1) {

			showObranorBanner();
		}
		if (pref.getSettingV2_int(MainActivity.this, "v2_fulldg1") == 1) {
			try {
				Dgad.showFullAd(MainActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (pref.getSettingV2_int(MainActivity.this, "v2_full_obranor_1") == 1) {
			try {
				Obranor.showFullAd(MainActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (pref.getSettingV2_int(MainActivity.this, "v2_magnet_native_1") == 1) {
			try {
				showMagnetBanner();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Fallback when a banner fails. Exactly one provider is chosen by alternatead1 (0..6); any
	 * other value, or the number of the provider that just failed, shows nothing.
	 */
	public void showAlternateAd(int failed) {

		int alternate = pref.getSettingV2_int(MainActivity.this, "alternatead1");
		if (alternate == failed) {
			return;
		}
		// The numbers match the failure codes that the banners pass in: 1 Adad, 3 SelneMex, 4
		// Obranor, 5 Tapsell and 6 Magnet. 0 and 2 are never passed here.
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

	/**
	 * Loads the page named by hava_ad_url into the WebView with JavaScript on. The container shows
	 * when a page finishes and hides on a load error. Link taps go through
	 * shouldOverrideUrlLoading and never load inside the WebView.
	 */
	public void havashenasAd() {
		try {
			runOnUiThread(new Runnable() {

				public void run() {
					hava_ad_webview.getSettings().setJavaScriptEnabled(true);
					hava_ad_webview.setVerticalScrollBarEnabled(false);
					hava_ad_webview.setHorizontalScrollBarEnabled(false);
					hava_ad_webview.loadUrl(pref.getSettingV2_string(getApplicationContext(), "hava_ad_url"));
					hava_ad_webview.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView wv, String url) {
							String decodedUrl = null;
							try {
								decodedUrl = URLDecoder.decode(url, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							assert decodedUrl != null;
							// A link containing "{{name}}" opens an activity of this app. The name
							// is the text between the first "{{" and the last "}}" (none when no
							// "}}" follows, so such a link opens nothing), so
							// "x{{com.app.weatherclock.AirActivity}}" gives
							// "com.app.weatherclock.AirActivity". All other links go to an outside
							// viewer through ACTION_VIEW.
							if (decodedUrl.contains("{{")) {
								String className = decodedUrl.substring(decodedUrl.indexOf("{{") + "{{".length(), Math.max(decodedUrl.indexOf("{{") + "{{".length(), decodedUrl.lastIndexOf("}}")));
								Class<?> target = resolveAppActivity(className);
								if (target != null) {
									Intent intent = new Intent(getApplicationContext(), target);
									startActivity(intent);
								}
							} else {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// No installed app opens this link, so the tap does nothing.
								}
							}
							// Returning true keeps every tapped link out of the WebView, whether
							// or not anything was opened.
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							l_hava_ad.setVisibility(View.VISIBLE);
						}

						@Override
						public void onReceivedError(WebView view,
													WebResourceRequest request, WebResourceError error) {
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

	/**
	 * Accepts only names under this app's package that load as an Activity subclass. Any other
	 * name, or a class that does not exist, gives null. Passing false to Class.forName keeps the
	 * class's static initializers from running. Example: "com.app.weatherclock.AirActivity"
	 * resolves, while "android.app.Activity" fails the prefix test.
	 */
	private Class<?> resolveAppActivity(String className) {
		if (className == null || !className.startsWith(getPackageName() + ".")) {
			return null;
		}
		try {
			Class<?> cls = Class.forName(className, false, getClassLoader());
			if (Activity.class.isAssignableFrom(cls)) {
				return cls;
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads a native text ad into tapsell_native_text with the zone from main_zone_id, then styles
	 * it from settings. With no ad available it falls back through showAlternateAd(5). No network
	 * and errors only log or do nothing.
	 */
	public void showTapsellBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final LinearLayout adParent = (LinearLayout) findViewById(R.id.tapsell_native_text);

				final TapsellNativeBannerAdLoader.Builder builder = new TapsellNativeBannerAdLoader.Builder().setContentViewTemplate(R.layout.tapsell_native_text_template);
				final String zoneId = pref.getSettingV2_string(getApplicationContext(), "main_zone_id");
				builder.loadAd(MainActivity.this, zoneId, adParent, new TapsellNativeBannerAdLoadListener() {

					@Override
					public void onError(String s) {

					}

					@Override
					public void onRequestFilled(View adView, ViewGroup parentView) {
						try {
							adParent.setVisibility(View.VISIBLE);
							parentView.addView(adView);
							Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
							Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
							tapsell_title = (TextView) parentView.findViewById(R.id.tapsell_nativead_title);
							ad_next = (ImageView) parentView.findViewById(R.id.ad_next);
							tapsell_desc = (TextView) parentView.findViewById(R.id.tapsell_nativead_description);
							LinearLayout tapsell_back = (LinearLayout) parentView.findViewById(R.id.tapsell_back);
							RelativeLayout tapsell_next_back = (RelativeLayout) parentView.findViewById(R.id.tapsell_next_back);
							// Without the icon the body takes weight 29, and without the sponsored
							// tag it gains one more. Example: both off gives 29 and then 30. Only
							// sponsored off adds one to the weight the layout already had.
							if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_icon") == 1) {
								RelativeLayout l_tapsell_icon = (RelativeLayout) parentView.findViewById(R.id.l_tapsell_icon);
								if (l_tapsell_icon != null) {
									l_tapsell_icon.setVisibility(View.VISIBLE);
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
									LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
									body.weight = 29;
									l_tapsell_body.setLayoutParams(body);
								}
							}
							if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
								RelativeLayout l_sponsored = (RelativeLayout) parentView.findViewById(R.id.l_sponsored);
								if (l_sponsored != null) {
									l_sponsored.setVisibility(View.VISIBLE);
								}
							} else {
								LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
								if (l_tapsell_body != null) {
									LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
									body.weight = ((LinearLayout.LayoutParams) l_tapsell_body.getLayoutParams()).weight + 1;
									l_tapsell_body.setLayoutParams(body);
								}
							}


							// The colors are stored as strings. Color.parseColor throws on a
							// malformed one, and the catch then stops the styling at that point.
							tapsell_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_title_color_1")));
							tapsell_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_desc_color_1")));
							tapsell_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_back_color_1")));
							tapsell_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_next_back_color_1")));
							tapsell_title.setTypeface(facebold);
							tapsell_desc.setTypeface(face);
							if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
								nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
								ad_next.setAnimation(nextAnim);
							}
							if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
								titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
								tapsell_title.setAnimation(titleAnim);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onNoNetwork() {
						Log.d("Tapsell", "No Network Available");
					}

					@Override
					public void onNoAdAvailable() {
						showAlternateAd(5);
					}
				});

			}
		});
	}

	public void showMagnetBanner() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				MagnetNativeViewBinder viewBinder = null;
				try {
					// If the builder throws BadImplementationException, viewBinder stays null and
					// that null is passed to buildNativeAdView.
					viewBinder = new MagnetNativeViewBinder.Builder()
							.adIndicativeId(R.id.ad_indicative)
							.iconImageId(R.id.native_icon_image)
							.titleId(R.id.native_title)
							.descriptionId(R.id.native_description)
							.callToActionId(R.id.native_cta)
							.build();
				} catch (BadImplementationException e) {
					Log.e("Magnet", e.getMessage());
				}

				LinearLayout nativeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.magnet_native_template, null);

				MagnetNativeContentAd magnetNativeContentad = MagnetNativeContentAd.create(MainActivity.this);

				magnetNativeContentad.buildNativeAdView(nativeLayout, viewBinder);

				magnetNativeContentad.setAdLoadListener(new MagnetAdLoadListener() {
					@Override
					public void onPreload(int i, String s) {

					}

					@Override
					public void onReceive() {
						// The views are looked up across the whole activity, and styling is
						// skipped unless all five exist. The body weight rules match those in
						// showTapsellBanner.
						magnet_title = (TextView) findViewById(R.id.native_title);
						magnet_desc = (TextView) findViewById(R.id.native_description);
						LinearLayout magnet_back = (LinearLayout) findViewById(R.id.magnet_back);
						RelativeLayout magnet_next_back = (RelativeLayout) findViewById(R.id.magnet_next_back);
						magnet_ad_next = (ImageView) findViewById(R.id.magnet_ad_next);
						if (magnet_title != null && magnet_desc != null && magnet_back != null && magnet_next_back != null && magnet_ad_next != null) {


							magnet_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_title_color_1")));
							magnet_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_desc_color_1")));
							magnet_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_back_color_1")));
							magnet_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_next_back_color_1")));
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
									l_magnet_icon.setVisibility(View.VISIBLE);
								}
							} else {
								LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
								if (l_magnet_body != null) {
									LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
									body.weight = 29;
									l_magnet_body.setLayoutParams(body);
								}
							}
							if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_sponsored") == 1) {
								RelativeLayout l_magnet_sponsored = (RelativeLayout) findViewById(R.id.l_magnet_sponsored);
								if (l_magnet_sponsored != null) {
									l_magnet_sponsored.setVisibility(View.VISIBLE);
								}
							} else {
								LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
								if (l_magnet_body != null) {
									LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
									body.weight = ((LinearLayout.LayoutParams) l_magnet_body.getLayoutParams()).weight + 1;
									l_magnet_body.setLayoutParams(body);
								}
							}
						}
					}

					@Override
					public void onFail(int i, String s) {
						// A failed load falls back through showAlternateAd(6). The ad itself loads
						// into magnetNativeBanner with magnet_main_zone_id.
						showAlternateAd(6);
					}

					@Override
					public void onClose() {

					}
				});

				magnetNativeContentad.load(pref.getSettingV2_string(getApplicationContext(), "magnet_main_zone_id"), magnetNativeBanner);

			}
		});
	}

	public void showSelneMexBanner() {
		try {
			runOnUiThread(new Runnable() {

				public void run() {
					// Inflated with ads_parent only for layout parameters and then added to
					// selnemex. The Banner is found by id after the child is in place, and no ads
					// triggers showAlternateAd(3).
					View child = getLayoutInflater().inflate(R.layout.selnemex, ads_parent, false);

					selnemex.addView(child);
					selnemex.setVisibility(View.VISIBLE);
					Banner selneMexBanner = (Banner) findViewById(R.id.clickyabbanner);


					selneMexBanner.setSelneMexAdListener(new SelneMexAdListener() {

						@Override
						public void onLoadFinished() {

						}

						@Override
						public void onNoAds(int errorCode, String errorDescription) {
							showAlternateAd(3);
						}

						@Override
						public void onClose() {

						}

					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds an Adad banner to the adad container, and a failed load triggers showAlternateAd(1).
	 * With v2_adadhide1 on, a 45 by 95 overlay holding a close image is placed at the top left of
	 * the banner.
	 */
	public void showAdadBanner() {
		try {
			runOnUiThread(new Runnable() {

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
						public void onMessageReceive(JSONObject message) {

						}

						@Override
						public void onRemoveAdsRequested() {

						}
					};
					adad.setVisibility(View.VISIBLE);
					ir.adad.client.Banner adadbanner = new ir.adad.client.Banner(MainActivity.this);
					adadbanner.setAdListener(mAdListener);
					adad.addView(adadbanner);
					if (pref.getSettingV2_int(MainActivity.this, "v2_adadhide1") == 1) {
						ImageView img = new ImageView(MainActivity.this);
						final RelativeLayout rl = new RelativeLayout(MainActivity.this);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						params.leftMargin = 10;
						params.topMargin = 4;
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						params2.height = 95;
						params2.width = 45;
						int id = getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null);
						img.setImageResource(id);
						adad.addView(rl, params2);
						rl.addView(img, params);
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int min = 0;
								int max = 2;
								Random r = new Random();
								// nextInt(2) returns 0 or 1. Only 1 hides the banner; otherwise
								// newActivity runs, so about half of the taps hide it.
								int i1 = r.nextInt(max - min) + min;
								if (i1 == 1) {
									adad.setVisibility(View.GONE);
								} else {
									newActivity();
								}
							}
						});
						rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A tap on the overlay around the image only calls newActivity.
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

	/**
	 * Inflates the banner layout into dgad on the calling thread. Unlike the other banner methods,
	 * it does not post to the UI thread itself.
	 */
	public void showDgBanner() {
		try {
			if (dgad != null) {
				View child = getLayoutInflater().inflate(R.layout.dgad, ads_parent, false);
				dgad.addView(child);
				dgad.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showObranorBanner() {
		try {
			if (obranor != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						// The listener is registered before the banner layout is added. On failure
						// it falls back with code 4 and hides the container.
						Obranor.setListener(MainActivity.this, new ObranorListener() {
							@Override
							public void AdReq() {
							}

							@Override
							public void AdFailed() {
								showAlternateAd(4);
								obranor.setVisibility(View.GONE);
							}

							@Override
							public void AdClick() {
								Havashenas.getInstance().trackEvent("Advertisement", "Obranor Banner", "");
							}

							@Override
							public void AdShow() {
							}

							@Override
							public void AdPrepare() {
							}
						});
						View child = getLayoutInflater().inflate(R.layout.obranor, ads_parent, false);
						obranor.addView(child);
						obranor.setVisibility(View.VISIBLE);
					}
				});
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * nextAnim and titleAnim are shared by the Tapsell and Magnet banners and hold whichever was
	 * loaded last. Each view's animation is cleared only when that view exists.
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
		if (airAnim != null) {
			airAnim.cancel();
			share_btn.clearAnimation();
		}
	}

	public void showToast(String toast) {
		Toast.makeText(MainActivity.this, toast, Toast.LENGTH_SHORT).show();
	}

	// AsyncTask that loads the hourly forecast for the current city
	public class initasyn extends AsyncTask<Void, Void, Boolean> {
		/**
		 * As an inner class, the task reaches the activity's fields directly. context is the
		 * enclosing activity and is used for toasts and service intents.
		 */
		final Context context = MainActivity.this;
		/**
		 * Checked before the stale-data dialog is shown, so no dialog opens on an activity that is
		 * finishing or gone.
		 */
		private final WeakReference<MainActivity> activityRef;

		public initasyn(MainActivity mainActivity) {
			activityRef = new WeakReference<>(mainActivity);
		}

		/**
		 * showHourly fills the hourly lists on the pool thread. The result is always true and is
		 * not read.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			showHourly(current_city);
			return true;
		}

		/**
		 * Shows the spinning loading layout over the clock. When PrefClass.updating is 1, it also
		 * shows the updating notice and a toast.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				rotateLoading();
				loadinglayout.setVisibility(View.VISIBLE);
				loadinglayout.bringToFront();
				if (PrefClass.updating == 1) {
					Toast.makeText(context, "نرم افزار در حال به روز رسانی می باشد", Toast.LENGTH_LONG).show();
					txt_updating.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Back on the UI thread: a stale-data dialog when getUpdate returns 1, then the loader is
		 * hidden, taps are allowed and the icons are drawn from the lists that doInBackground
		 * filled. 5000 ms later it starts apiService if it is not running and handles
		 * NotifService.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if (pref.getUpdate(context) == 1) {

					if (activityRef.get() != null && !activityRef.get().isFinishing()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

						final AlertDialog ad = builder.create();

						ad.setMessage("خطا: کاربر گرامی، شما این پیام را به این علت مشاهده می‌کنید که اطلاعات آب و هوا در دستگاه شما به‌روز نشده است. یا ممکن است تاریخ و ساعت دستگاه‌تان اشتباه باشد! لطفا این موارد را کنترل نمایید.");
						ad.setIcon(android.R.drawable.ic_menu_info_details);
						ad.setButton(AlertDialog.BUTTON_POSITIVE, " قبول ", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ad.dismiss();
							}
						});
						if (ad != null) {
							ad.show();
							Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
							TextView textView = (TextView) ad.findViewById(android.R.id.message);
							TextView button1 = (TextView) ad.findViewById(android.R.id.button1);
							if (textView != null && button1 != null) {
								textView.setTypeface(face);
								button1.setTypeface(face);
								textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
								textView.setTextColor(Color.parseColor("#565656"));
								button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							}
						}
					}
				}
				loadinglayout.setVisibility(View.INVISIBLE);
				loading_img.clearAnimation();
				click = true;
				setHourlyIcons();
				if (handler != null) {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!isMyServiceRunning()) {
								try {
									Intent service = new Intent(context, apiService.class);
									startService(service);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
							if (pref != null) {
								// With notifications on: if NotifService is not running, a 10000
								// ms delay is stored and the service is started. If it is running,
								// a 3000 ms delay is stored and the service is sent message 1.
								int notif = pref.getNotifStatus(context);
								if (notif == 1) {
									if (!isNotifServiceRunning()) {
										if (pref != null) {
											pref.setNotifDelay(MainActivity.this, 10000);
											Intent service2 = new Intent(context, NotifService.class);
											startService(service2);
										}
									} else {
										if (pref != null) {
											int notifcheck = pref.getNotifStatus(context);
											if (notifcheck == 1) {
												if (pref != null) {
													try {
														pref.setNotifDelay(context, 3000);
														if (mHandler != null) {
															if (NotifService.mHandler != null) {
																try {
																	NotifService.mHandler.sendEmptyMessage(1);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}

													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											}
										}
									}
								}
							}
						}
					}, 5000);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
