/*
 * Lets the user choose a city either by typing a name, which is geocoded into at most one dropdown
 * suggestion, or by getting a location fix and reverse-geocoding it into a list. What happens to a
 * picked suggestion depends on the city-add mode read from PrefClass. Mode 0 stores the city and
 * starts a weather update; modes 1, 2 and 3 save the coordinates for another screen, send that
 * screen's static handler a message and close this one. The static mHandler lets code elsewhere
 * drive this screen's loading overlay, error toasts and closing by message code. GPS lookups run
 * in GpsLookupTask under a 60-second CountDownTimer, sharing the lat, lng, gps_data,
 * get_gps_loc_data and countdownTimer fields with it.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NatCityActivity extends AppCompatActivity {
	private static final String LOG_TAG = "ExampleApp";

	private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/geocode";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";
	private static final String API_KEY = "YOUR_API_KEY";
	
	/**
	 * Reassigned by initHandler on every onCreate, so it always points at the newest instance.
	 * Senders in this file check it for null before sending. Message codes are listed in
	 * initHandler.
	 */
	public static Handler mHandler;
	public ListView list_natcity;
	ImageView btn_help, btn_gps_help, loading_img_big;
	RelativeLayout btn_gps, btn_search, start_gps, loadinglayout, loading, search_layout, gps_layout, citymain;
	TextView lbl_search, lbl_wait, lbl_gps, txt_gps, txt_search, txt_gps_start;
	public NatCityAdapter natadapter;
	Button btn1;
	/**
	 * String forms of the latest fix, written in gotLocation just before a GpsLookupTask starts
	 * and read by doInBackground to build the request URL.
	 */
	public String lat, lng;
	/**
	 * Result of db.checkCity for the picked city. A true value is handled as a duplicate (message
	 * 5) rather than an add.
	 */
	public boolean city_status;
	/**
	 * Coordinates that run parallel to the names shown. publishResults replaces it during typing
	 * and onPostExecute replaces it after a GPS lookup. onItemClick reads it by the clicked
	 * position.
	 */
	ArrayList<NatLocations> locarray = null;
	final Handler handler = new Handler();
	/**
	 * Raw body of the last response that doInBackground accepted. onPostExecute parses it again to
	 * build the list.
	 */
	public String gps_data;
	/**
	 * Holds the running GpsLookupTask so the timer and doInBackground can check and cancel it.
	 */
	public AsyncTask<Void, Integer, Boolean> get_gps_loc_data = null;
	ArrayList<String> gpsresultlist = null;
	public PrefClass pref = new PrefClass();
	ConversationClass cnv = new ConversationClass();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.nat_activity_city);

		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(ContextCompat.getColor(NatCityActivity.this, R.color.AppBlue));
		}

		// Run first so mHandler is non-null before any listener below can send to it. Its messages
		// are handled on the main looper after onCreate returns, when the views below are already
		// bound.
		initHandler();
		start_gps = (RelativeLayout) findViewById(R.id.start_gps);
		list_natcity = (ListView) findViewById(R.id.list_natcity);
		loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
		loading_img_big = (ImageView) findViewById(R.id.loading_img_big);
		btn_help = (ImageView) findViewById(R.id.btn_help);
		btn_gps_help = (ImageView) findViewById(R.id.btn_gps_help);
		loading = (RelativeLayout) findViewById(R.id.loading);
		txt_gps = (TextView) findViewById(R.id.txt_gps);
		txt_search = (TextView) findViewById(R.id.txt_search);
		txt_gps_start = (TextView) findViewById(R.id.txt_gps_start);
		lbl_search = (TextView) findViewById(R.id.lbl_search);
		lbl_wait = (TextView) findViewById(R.id.lbl_wait);
		lbl_gps = (TextView) findViewById(R.id.lbl_gps);
		btn_gps = (RelativeLayout) findViewById(R.id.btn_gps);
		btn_search = (RelativeLayout) findViewById(R.id.btn_search);
		citymain = (RelativeLayout) findViewById(R.id.citymain);
		gps_layout = (RelativeLayout) findViewById(R.id.gps_layout);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);

		txt_gps.setText("مکان یابی خودکار");
		txt_search.setText("جستجوی شهر");
		lbl_search.setText("جستجوی شهر");
		lbl_wait.setText("صبر کنید...");
		lbl_gps.setText("مکان یابی خودکار");
		txt_gps_start.setText("مرا بیاب!");

		// yekan is used for body text and iransansblack for the two headings.
		Typeface face = Typeface.createFromAsset(getAssets(),
				"yekan.ttf");
		Typeface facebold = Typeface.createFromAsset(getAssets(),
				"iransansblack.ttf");
		txt_search.setTypeface(face);
		lbl_search.setTypeface(facebold);
		lbl_wait.setTypeface(face);
		lbl_gps.setTypeface(facebold);
		txt_gps.setTypeface(face);
		txt_gps_start.setTypeface(face);

      final AutoCompleteTextView autoCompView = (AutoCompleteTextView) findViewById(R.id.autocomplete);
      autoCompView.setTypeface(face);
      autoCompView.requestFocus();

      // Each text change goes through the adapter's filter, which calls autocomplete() on the
      // filter's worker thread.
      autoCompView.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.auto_list_item));
      autoCompView.addTextChangedListener(new TextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void afterTextChanged(Editable s) {
			  // Shows the wait label once two or more characters are typed. For example "Te"
			  // (length 2) shows it and "T" hides it.
			  if (autoCompView.getText().toString().length() > 1) {
				  lbl_wait.setVisibility(View.VISIBLE);
			  }
			  else
			  {
				  lbl_wait.setVisibility(View.INVISIBLE);
			  }

          }
      });

      autoCompView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
              // Hides the soft keyboard once a suggestion has been chosen.
              InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
      		  imm.hideSoftInputFromWindow(autoCompView.getWindowToken(), 0);
				  lbl_wait.setVisibility(View.INVISIBLE);
				  // The id joins the coordinates with "and": lat "35.7" and lng "51.4" give
				  // "35.7and51.4". The same string is used as the database key and as the stored
				  // preference value.
				  String cityid = locarray.get(position).getlat() + "and" + locarray.get(position).getlng();
				  String cityname = locarray.get(position).getLocname();
				  // Clears the field, which fires afterTextChanged with length 0 and keeps the
				  // wait label hidden.
				  autoCompView.setText("");
				  // Mode 0 adds the picked city to the saved list. It needs a connection because a
				  // weather update starts right away.
				  if (pref.getCityAdd(NatCityActivity.this) == 0)
				  {
					  try
					  {
						  if (pref.isOnline(NatCityActivity.this)) {
						      DatabaseClass db = new DatabaseClass();
							  // A stored city is not added again. Message 5 shows the duplicate
							  // toast and the screen stays open.
							  city_status = db.checkCity(NatCityActivity.this, cityid);
							  if (!city_status) {
								  // Adds the city, asks WeatherClass to update it with flag 1,
								  // then shows the overlay. The overlay stays until a message 1, 3
								  // or 6 reaches mHandler.
								  db.addNewCity(NatCityActivity.this, cityid, cityname);
								  WeatherClass weather = new WeatherClass();
								  weather.updateCity(NatCityActivity.this, cityid, 1);
								  loading();
							  } else {
								  if (mHandler != null) {
									  mHandler.sendEmptyMessage(5);
								  }
							  }
						  }
						  else
						  {
							  Toast.makeText(NatCityActivity.this, "ارتباط اینترنتی یافت نشد" , Toast.LENGTH_LONG).show();
						  }
					  }
					  catch (Exception e)
					  {
						  e.printStackTrace();
					  }

				  }
				  else
				  {
					  // Mode 1 first resets the mode to 0, so later picks go back to adding
					  // cities. It then stores the city id and name for TimeMachineActivity, tells
					  // it with message 1, and closes this screen through its own message 6.
					  if (pref.getCityAdd(NatCityActivity.this) == 1)
					  {
						  try
						  {
							  pref.setCityAdd(NatCityActivity.this, 0);
							  pref.setTimeCity(NatCityActivity.this, cityid);
							  pref.setTimeCityName(NatCityActivity.this, cityname);
							  if (TimeMachineActivity.mHandler != null) {
								  try {
									  TimeMachineActivity.mHandler.sendEmptyMessage(1);
								  } catch (Exception e) {
									  e.printStackTrace();
								  }
							  }
							  if (mHandler != null) {
								  try {
									  mHandler.sendEmptyMessage(6);
								  } catch (Exception e) {
									  e.printStackTrace();
								  }
							  }
						  }
						  catch (Exception e)
						  {
							  e.printStackTrace();
						  }
					  }
					  else
					  {
						  // Mode 3 resets the mode, stores the id as the offline city, notifies
						  // OfflineActivity with message 1 and finishes directly.
						  if (pref.getCityAdd(NatCityActivity.this) == 3)
						  {
							  try
							  {
								  pref.setCityAdd(NatCityActivity.this, 0);
								  pref.setOfflineCity(NatCityActivity.this, cityid);
								  if (OfflineActivity.mHandler != null) {
									  OfflineActivity.mHandler.sendEmptyMessage(1);
								  }
								  finish();
							  }
							  catch (Exception e)
							  {
								  e.printStackTrace();
							  }
						  }
						  else
						  {
							  // Mode 2 does the same for MarketActivity, using message 6. Any
							  // other mode value only clears the text.
							  if (pref.getCityAdd(NatCityActivity.this) == 2)
							  {
								  try
								  {
									  pref.setCityAdd(NatCityActivity.this, 0);
									  pref.setMarketCity(NatCityActivity.this, cityid);
									  if (MarketActivity.mHandler != null) {
										  MarketActivity.mHandler.sendEmptyMessage(6);
									  }
									  finish();
								  }
								  catch (Exception e)
								  {
									  e.printStackTrace();
								  }
							  }
						  }
					  }
				  }
          }
      });

		// Either help icon can reopen its explanation dialog at any time.
		btn_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchDialog();
			}
		});

		btn_gps_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gpsDialog();
			}
		});

		// The location check runs in onAnimationEnd, so the tap animation finishes before any
		// dialog or spinner appears.
		start_gps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation anim = AnimationUtils.loadAnimation(
						NatCityActivity.this, R.anim.listanim);

				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						LocationManager lm = null;
						boolean gps_enabled = false ,network_enabled = false;
						if (lm == null)
							lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

						// Each provider is queried in its own try. An exception leaves that flag
						// false, so it counts as disabled.
						try
						{
						gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
						}
						catch(Exception ex){}
						try
						{
						network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						}
						catch(Exception ex){}

						// The lookup goes on if either provider is enabled. Only when both are off
						// does the dialog offer the location settings screen.
						if(!gps_enabled && !network_enabled){
							AlertDialog dialog= new AlertDialog.Builder(NatCityActivity.this).create();
							dialog.setMessage("خطا: به نظر می\u200cرسد که سیستم مکان\u200cیابی دستگاه شما روشن نمی\u200cباشد. برای استفاده از این بخش باید آن را فعال نمایید.");
							dialog.setButton(DialogInterface.BUTTON_POSITIVE, " فعال\u200cسازی ",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											try
											{
												Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
												startActivity(myIntent);
												Havashenas.getInstance().trackEvent("Places_Activity", "GPS Enablig Clicked", "");
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									});
							dialog.setButton(DialogInterface.BUTTON_NEGATIVE, " بی\u200cخیال ",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

										}
									});
							// The dialog's message and button views exist only after show(), so
							// the typefaces are applied afterwards. The null checks skip the
							// styling if any of them is missing.
							dialog.show();
	                        Typeface face = Typeface.createFromAsset(getAssets(),
	                           "yekan.ttf");
	                     TextView textView = (TextView) dialog.findViewById(android.R.id.message);
	                     TextView button1 = (TextView) dialog.findViewById(android.R.id.button1);
	                     TextView button2 = (TextView) dialog.findViewById(android.R.id.button2);
	                     if (textView != null && button1 != null && button2 != null){       
	                        textView.setTypeface(face);
	                        button1.setTypeface(face);
	                        button2.setTypeface(face);
	                     }
							// Logs an analytics event each time the providers-off alert is shown.
							Havashenas
									.getInstance()
									.trackEvent("Places_Activity",
											"GPS Not Enabled Alert", "");
						} else {
							// The spinner starts and the start button hides while waiting for a
							// fix. Offline, only a toast is shown and the button stays.
							if (pref.isOnline(NatCityActivity.this)) {
								rotateGpsLoading();
								start_gps.setVisibility(View.GONE);
								MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

									@Override
											public void gotLocation(Location location) {
										// A null location means no fix was obtained. The spinner
										// is removed and the start button comes back.
										if (location != null) {
											try {
												lat = String.valueOf(location.getLatitude());
												lng = String.valueOf(location.getLongitude());

												// On API 11 and later the task goes to the thread
												// pool, so it does not wait behind other AsyncTasks
												// on the default serial executor.
												if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
													new GpsLookupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
												} else {
													new GpsLookupTask().execute();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											try {
												Toast.makeText(
														NatCityActivity.this,
														"مشکلی پیش آمده است. لطفا از روشن بودن جی پی اس گوشی یا فعال بودن اینترنت گوشی خود اطمینان حاصل کنید",
														Toast.LENGTH_LONG).show();
												loading.clearAnimation();
												loading.setVisibility(View.GONE);
												start_gps.setVisibility(View.VISIBLE);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								};

								// Requests a fix. The outcome, a location or null, comes back
								// through gotLocation above.
								MyLocation myLocation = new MyLocation();
								myLocation.getLocation(NatCityActivity.this,
										locationResult);
							} else {
								Toast.makeText(NatCityActivity.this,
										"ارتباط اینترنتی یافت نشد",
										Toast.LENGTH_LONG).show();
							}

						}

					}
				});
				start_gps.startAnimation(anim);

			}
		});

		// Opens the GPS panel. The help dialog appears automatically only the first time, because
		// the GpsNotif flag goes from 0 to 1 at once.
		btn_gps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation anim = AnimationUtils.loadAnimation(
						NatCityActivity.this, R.anim.listanim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						if (pref.getGpsNotif(NatCityActivity.this) == 0) {
							gpsDialog();
							pref.setGpsNotif(NatCityActivity.this, 1);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						try {
							// Hides the main choice screen and animates the GPS panel in, with a
							// pulsing help icon.
							citymain.setVisibility(View.GONE);
							gps_layout.setVisibility(View.VISIBLE);

							Animation helpanim = AnimationUtils.loadAnimation(
									getApplicationContext(), R.anim.ad_title);
							btn_gps_help.setAnimation(helpanim);

							Animation anim = AnimationUtils
									.loadAnimation(NatCityActivity.this,
											R.anim.iconsanim2);
							gps_layout.startAnimation(anim);
							Havashenas.getInstance().trackEvent("Places_Activity", "GPS Clicked", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				btn_gps.startAnimation(anim);

			}
		});

		// Same flow as the GPS button, for the search panel, using the SearchNotif flag.
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Animation anim = AnimationUtils.loadAnimation(
						NatCityActivity.this, R.anim.listanim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						if (pref.getSearchNotif(NatCityActivity.this) == 0) {
							searchDialog();
							pref.setSearchNotif(NatCityActivity.this, 1);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						try {
							citymain.setVisibility(View.GONE);
							search_layout.setVisibility(View.VISIBLE);

							Animation helpanim = AnimationUtils.loadAnimation(
									getApplicationContext(), R.anim.ad_title);
							btn_help.setAnimation(helpanim);

							Animation anim = AnimationUtils
									.loadAnimation(NatCityActivity.this,
											R.anim.iconsanim2);
							search_layout.startAnimation(anim);
							Havashenas.getInstance().trackEvent("Places_Activity", "Search Clicked", "");

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				btn_search.startAnimation(anim);

			}
		});
	}

	protected void onResume(){
		super.onResume();
		// Resets Havashenas.runningCounter to 0 each time this screen resumes.
		Havashenas.runningCounter = 0;
	}

	/**
	 * Shows the typing help as an info dialog with one button that only dismisses it. The text is
	 * styled after show() for the same reason as the GPS alert.
	 */
	public void searchDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage("کاربر گرامی در این بخش باید شهر مورد نظر خود را با تایپ کردن نام آن پیدا کنید. برای این منظور می\u200cتوانید نام شهر را به صورت فارسی یا انگلیسی تایپ کنید. برای گرفتن نتیجه بهتر هر دو روش را امتحان نمایید. در بعضی مواقع با تایپ انگلیسی نتایج بهتری را بدست خواهید آورد. اگر شهر مورد نظر شما  پیدا نشد می\u200cتوانید نزدیک ترین شهر به آن را جستجو نمایید. بعد از تایپ کمی منتظر باشید تا نتایج ظاهر شوند.");
		ad.setIcon(android.R.drawable.ic_menu_info_details);
		ad.setButton(DialogInterface.BUTTON_POSITIVE,
				" ادامه ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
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

	/**
	 * Same layout and styling as searchDialog, with the GPS help text.
	 */
	public void gpsDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage("کاربر گرامی، برای استفاده از این بخش باید به شبکه اینترنت متصل باشید و همچنین قابلیت مکان یابی به وسیله جی پی اس در تظیمات دستگاه شما فعال باشد. لطفا بعد از اطمینان از فعال بودن این موارد، اقدام به استفاده از این بخش نمایید. در صورتی که مکان شما تشخیص داده نشد به عقب بازگشته و به صورت دستی با تایپ نام شهر، مکان خود را پیدا کنید");
		ad.setIcon(android.R.drawable.ic_menu_info_details);
		ad.setButton(DialogInterface.BUTTON_POSITIVE,
				" ادامه ",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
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

	/**
	 * Reverse-geocodes lat and lng. onPreExecute registers the task and starts the timeout.
	 * doInBackground fetches until it gets an acceptable response. onPostExecute turns the
	 * "results" array into locarray and fills list_natcity.
	 */
	class GpsLookupTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean success = false;
			// A local PrefClass that shadows the field. It is used for the online check and the
			// settings reads.
			PrefClass pref = new PrefClass();
			if (pref.isOnline(NatCityActivity.this)) {
			// get_gps_loc_data was set to this task in onPreExecute, so this checks the task's own
			// cancel flag.
			if (!get_gps_loc_data.isCancelled()) {

				Boolean search = true;
				// Retries until a response parses and has no "error_message"; only that case
				// breaks out with success true. The timer's cancel ends the retries.
				while(search && !isCancelled()) {
					RestClient client;
					// Called on each attempt, before the natcity_* settings are read.
					pref.getGeocode(NatCityActivity.this);
					// A setting value of 0 selects the natcity_gps_google_url base, with the key
					// appended only when withkey is 1. For lat "35.7" and lng "51.4" the query
					// adds "latlng=35.7,51.4&sensor=false&language=fa". Any other value selects
					// natcity_gps_havashenas_url with lat, lng and the app version code.
					if (pref.getSettingV2_int(getApplicationContext(), "natcity_gps_google_or_havashenas") == 0) {
						if (pref.getSettingV2_int(getApplicationContext(), "natcity_gps_google_withkey") == 1)
							client = new RestClient(pref.getSettingV2_string(NatCityActivity.this, "natcity_gps_google_url") + "latlng="+ lat + "," + lng + "&sensor=false&language=fa&key=" + pref.getSettingV2_string(getApplicationContext(), "natcity_gps_google_key"));
						else
							client = new RestClient(pref.getSettingV2_string(NatCityActivity.this, "natcity_gps_google_url") + "latlng="+ lat + "," + lng + "&sensor=false&language=fa");
					} else {
						// If the package lookup fails, vCode stays null and string concatenation
						// writes "versioncode=null" into the URL.
						String vCode = null;
						try
						{
							int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
							vCode = String.valueOf(versionCode);
						}
						catch (PackageManager.NameNotFoundException e)
						{
							e.printStackTrace();
						}
						client = new RestClient(pref.getSettingV2_string(NatCityActivity.this, "natcity_gps_havashenas_url") + "lat="+ lat + "&lng=" + lng + "&versioncode=" + vCode);
					}

					// A failed request is only printed. The null-response check below then sends
					// the loop round again.
					try {
						client.Execute(RestClient.RequestMethod.GET);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if(client.getResponse()!=null)
					{
						String response = client.getResponse();
						gps_data = response;
						try {
							// Non-JSON text throws here. The catch below swallows it and the loop
							// tries again.
							JSONObject jsonObj = new JSONObject(gps_data);
							// The encodejson form must also parse as an object. If it does not,
							// success stays false and the request is repeated.
							if (jsonValidate(pref.encodejson(gps_data)))
							{
								if (jsonObj.has("error_message"))
								{
									success = false;
								}
								else
								{
									success = true;
									break;
								}
							}
							else
							{
								success = false;
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}//end of if
				}
			} else {
				success = false;
			}
			} else {
				success = false;
			}

			return success;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The get_gps_loc_data field now points at this task. doInBackground
			// and the timer check and cancel the running instance through it.
			get_gps_loc_data = this;
			// Timeout of 60000 ms. The 1000 ms ticks do nothing. If the task is still running at
			// the end, onFinish cancels it, shows a timeout toast and restores the start button. A
			// cancelled AsyncTask gets onCancelled instead of onPostExecute, so that UI reset
			// happens only here.
			countdownTimer = new CountDownTimer(60000, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					// If the task was already cancelled, the UI is left alone.
					if (!get_gps_loc_data.isCancelled()) {
						try {
							get_gps_loc_data.cancel(true);
							Toast.makeText(
									NatCityActivity.this,
									"دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید",
									Toast.LENGTH_LONG).show();
							loading.clearAnimation();
							loading.setVisibility(View.INVISIBLE);
							start_gps.setVisibility(View.VISIBLE);
							Animation anim = AnimationUtils.loadAnimation(
									NatCityActivity.this, R.anim.iconsanim);
							start_gps.startAnimation(anim);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
			countdownTimer.start();
			// Hides the start button again, also for a task started when it was visible.
			start_gps.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Only a true result is handled. Each branch below cancels the timer so it cannot fire
			// after the lookup has ended.
			if (result) {
				PrefClass pref = new PrefClass();
				// An empty or blank body takes the error branch: toast, hide the spinner, bring
				// back the start button.
				if (gps_data != null && !gps_data.trim().equals("")) {
					if (jsonValidate(pref.encodejson(gps_data))) {
						try {
							JSONObject jsonObj = new JSONObject(gps_data);
							// An entry is kept only when its first type exactly equals one of the
							// listed kinds, or contains "airport".
							JSONArray predsJsonArray = jsonObj.getJSONArray("results");
							locarray = new ArrayList<NatLocations>();
							ArrayList<String> tempLocName = new ArrayList<String>();
							ArrayList<String> tempLatLong = new ArrayList<String>();
							for (int i = 0; i < predsJsonArray.length(); i++) {
								if (!predsJsonArray.getJSONObject(i).getJSONArray("types").isNull(0))
								{
									String type = predsJsonArray.getJSONObject(i).getJSONArray("types").getString(0);
									if (type.equals("locality") || type.equals("natural_feature") || type.equals("sublocality")|| type.contains("airport")|| type.equals("administrative_area_level_1")|| type.equals("administrative_area_level_2") || type.equals("administrative_area_level_3")) {
										try {
											String locname = predsJsonArray.getJSONObject(i).getString("formatted_address");
											String loclat = predsJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lat");
											String loclng = predsJsonArray.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lng");
											// Skips an entry whose address was already seen, or
											// whose lat and lng strings concatenate to one already
											// seen. For example lat "35.7" and lng "51.4" give the
											// key "35.751.4". Both sets are rebuilt from the lists
											// on every pass.
											Set<String> set = new HashSet<String>(tempLocName);
											Set<String> setLatLong = new HashSet<String>(tempLatLong);
											if (!(set.contains(locname) || setLatLong.contains(loclat + loclng))) {
												tempLocName.add(locname);
												tempLatLong.add(loclat + loclng);
												NatLocations loc = new NatLocations();
												loc.add(locname, loclat, loclng);
												locarray.add(loc);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
							try {
								// Shows locarray in list_natcity with the province_item_list
								// layout, then stops and hides the GPS spinner.
								natadapter = new NatCityAdapter(NatCityActivity.this,R.layout.province_item_list, locarray);
								list_natcity.setAdapter(natadapter);
								loading.clearAnimation();
								loading.setVisibility(View.INVISIBLE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
						}
						// Runs after the parse block, including when a JSONException there was
						// silently caught.
						if (countdownTimer != null) {
							countdownTimer.cancel();
						}
					} else {
						if (countdownTimer != null) {
							countdownTimer.cancel();
						}
						Toast.makeText(
								NatCityActivity.this,
								"مشکلی پیش آمده است",
								Toast.LENGTH_LONG).show();
						loading.clearAnimation();
						loading.setVisibility(View.INVISIBLE);
						start_gps.setVisibility(View.VISIBLE);
						Animation anim = AnimationUtils.loadAnimation(
								NatCityActivity.this, R.anim.iconsanim);
						start_gps.startAnimation(anim);
					}
				} else {
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					Toast.makeText(
							NatCityActivity.this,
							"مشکلی پیش آمده است",
							Toast.LENGTH_LONG).show();
					loading.clearAnimation();
					loading.setVisibility(View.INVISIBLE);
					start_gps.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(
							NatCityActivity.this, R.anim.iconsanim);
					start_gps.startAnimation(anim);
				}
			}
		}
	}

	/**
	 * Created in each GpsLookupTask.onPreExecute and cancelled in its onPostExecute, so a new task
	 * replaces the reference to an earlier timer.
	 */
	CountDownTimer countdownTimer;

	/**
	 * Suggestion adapter whose backing list is replaced only in publishResults, never through the
	 * ArrayAdapter add methods.
	 */
	class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> resultList;

        public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
        	// resultList is null until the first filtering pass, and after a pass where
        	// autocomplete returned null. The exception is caught and the count is then 0.
        	int i;
            try {
                i = resultList.size();
              }
            catch (Exception e)
            {
            	e.printStackTrace();
            	i = 0;
            }
            return i;
        }

        @Override
        public String getItem(int index) {
            // The dropdown position used here is the same index onItemClick uses into locarray.
            return resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Count stays 0 and values null when constraint is null.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        // A null result from autocomplete() makes found.size() throw. The catch
                        // absorbs it and leaves the count 0.
                        try {
                            // Retrieve the autocomplete results. This runs on the filter's thread,
                            // so they replace resultList and locarray in publishResults, on the UI
                            // thread that reads them.
                            ArrayList<NatLocations> locs = new ArrayList<NatLocations>();
                            ArrayList<String> found = autocomplete(constraint.toString(), locs);
                            // Both lists travel in one Object array, names at 0 and coordinates at
                            // 1, so publishResults can swap them together on the UI thread.
                            filterResults.values = new Object[] {found, locs};

                            // Assign the data to the FilterResults
                            if (found.size() != 0) {
                                filterResults.count = found.size();
                            }

                        }
                        catch (Exception e)
                        {e.printStackTrace();}
                  }
                  return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The lists are swapped whenever values is set, even for an empty or null name
                    // list. A null name list then makes getCount return 0.
                    if (results != null && results.values != null) {
                        resultList = (ArrayList<String>) ((Object[]) results.values)[0];
                        locarray = (ArrayList<NatLocations>) ((Object[]) results.values)[1];
                    }
                    // With results, observers are told the data changed and is invalid. Without
                    // them, only the invalidation is sent, so the dropdown closes.
                    if (results != null && results.count > 0) {
                    	try {
							notifyDataSetChanged();
							notifyDataSetInvalidated();
                    	}
                    	catch (Exception e)
                    	{
                    		e.printStackTrace();
                    	}
                    }
                    else {
                    	try {
							notifyDataSetInvalidated();
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }
                }
            };
            return filter;
        }
    }

	/**
	 * Geocodes the typed text and returns at most one address, recording its coordinates in locs
	 * at the same index. Returns null when the request cannot be made or read, or the answer is
	 * not JSON, lacks "results" or carries "error_message".
	 */
	private ArrayList<String> autocomplete(String input, ArrayList<NatLocations> locs) {
		// Stays null unless a response is read and parsed without an "error_message" key.
		ArrayList<String> resultList = null;

		Boolean search = true;
		// A malformed URL or an I/O error leaves the loop early; any answer read ends it.
		while(search) {
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try {
			// Left null when the package lookup fails, and then written into the URL as "null".
			String vCode = null;
			try
			{
				int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				vCode = String.valueOf(versionCode);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			StringBuilder sb;
			// Called before the natcity_autocomplete_* settings are read on each pass.
			pref.getGeocode(this);
			// A value of 0 builds base + "sensor=false&address=" + encoded input + "&language=fa",
			// plus the key when withkey is 1. URLEncoder turns "Tehran Old" into "Tehran+Old".
			if (pref.getSettingV2_int(getApplicationContext(), "natcity_autocomplete_google_or_havashenas") == 0) {
				sb = new StringBuilder(pref.getSettingV2_string(getApplicationContext(), "natcity_autocomplete_google_url"));
				sb.append("sensor=false");
				sb.append("&address=" + URLEncoder.encode(input, "utf8"));
				sb.append("&language=fa");
				if (pref.getSettingV2_int(getApplicationContext(), "natcity_autocomplete_google_withkey") == 1)
					sb.append("&key=" + pref.getSettingV2_string(getApplicationContext(), "natcity_autocomplete_google_key"));
			} else {
				// Any other value uses the natcity_autocomplete_url base with place, versioncode
				// and language parameters.
				sb = new StringBuilder( pref.getSettingV2_string(getApplicationContext(), "natcity_autocomplete_url")
						+ "place=" + URLEncoder.encode(input, "utf8") + "&versioncode=" + vCode + "&language=fa");
			}
			URL url = new URL(sb.toString());
			conn = (HttpURLConnection) url.openConnection();
			// getInputStream throws IOException for an HTTP error status, which ends the loop with
			// a null result.
			InputStreamReader in = new InputStreamReader(
					conn.getInputStream());

			// Load the results into a StringBuilder
			int read;
			// Reads in 1024-character chunks until read() returns -1 at end of stream.
			char[] buff = new char[1024];
			while ((read = in.read(buff)) != -1) {
				jsonResults.append(buff, 0, read);
			}

		} catch (MalformedURLException e) {
			Log.e(LOG_TAG, "Error processing Places API URL", e);
			break;
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error connecting to Places API", e);
			break;
		} finally {
			// Runs on both the break paths and normal completion, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}

		try {
			// Create a JSON object hierarchy from the results
				search = false;
				JSONObject jsonObj = null;
				// A non-JSON body throws here. search is already false, so the loop ends and null
				// is returned.
				jsonObj = new JSONObject(jsonResults.toString());
				if (!jsonObj.has("error_message")) {
					JSONArray predsJsonArray = jsonObj.getJSONArray("results");
					// Extract the Place descriptions from the results
					resultList = new ArrayList<String>(predsJsonArray.length());
					// locs is built together with resultList on every filtering pass, and both
					// get at most one entry at index 0. onItemClick relies on the suggestion
					// position matching the locarray index.
					// Only the first geocoding result is considered, so the dropdown shows at most
					// one suggestion.
					if (predsJsonArray != null && predsJsonArray.length()>0 && !predsJsonArray.getJSONObject(0).getJSONArray("types").isNull(0)) {
						// types is matched as the JSON text of the whole array, so substrings
						// match anywhere. For example ["sublocality_level_1","political"] passes
						// through "locality". This differs from GpsLookupTask, which compares only
						// the first type exactly.
						String types = predsJsonArray.getJSONObject(0).getJSONArray("types").toString();
						if (types.contains("locality") || types.contains("natural_feature") || types.contains("sublocality") || types.contains("airport")|| types.contains("administrative_area_level_1")|| types.contains("administrative_area_level_2") || types.contains("administrative_area_level_3")) {
							resultList.add(predsJsonArray.getJSONObject(0).getString("formatted_address"));
							String locname = predsJsonArray.getJSONObject(0).getString("formatted_address");
							String loclat = predsJsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lat");
							String loclng = predsJsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lng");
							NatLocations loc = new NatLocations();
							loc.add(locname, loclat, loclng);
							// locs is a fresh empty list from performFiltering, so this entry
							// lands at index 0, alongside the single name in resultList.
							locs.add(0, loc);
						}
					}
				}
		} catch (JSONException e) {
			Log.e(LOG_TAG, "Cannot process JSON results", e);
		}
		}
		return resultList;
	}

	/**
	 * Returns true only when the text parses as a JSON object. A top-level JSON array or plain
	 * text returns false.
	 */
	public boolean jsonValidate(String test) {
		boolean valid = false;
		try {
			JSONObject json = new JSONObject(test);
			valid = true;
		} catch (JSONException ex) {
			return valid;
		}
		return valid;
	}

	/**
	 * Used by message 6, so other classes can close this screen through mHandler.
	 */
	public void close_activity(){
		finish();
	}

	/**
	 * Shows the full-screen overlay and starts its long rotation. stop_loading undoes both.
	 */
	public void loading(){
		loadinglayout.setVisibility(View.VISIBLE);
		rotateLoading();
	}
	public void stop_loading(){
		loadinglayout.setVisibility(View.INVISIBLE);
		loading_img_big.clearAnimation();
	}

	private void initHandler() {
		// A Handler created with no looper argument binds to the creating thread's looper, here
		// the main thread. Codes: 1 hides the overlay with an error toast, 2 shows the overlay, 3
		// hides it, 5 shows the duplicate toast, 6 closes, 7 shows an error toast. Any other code
		// is ignored.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				case 7: {// Toast
                    Toast.makeText(NatCityActivity.this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
                    break;
                }
				case 1: {// cancel
					cancel_add();
					break;
				}
				case 2: {// loading
					loading();
					break;
				}
				case 3: {// stop loading
					stop_loading();
					break;
				}
				case 5: {// Toast
					Toast.makeText(NatCityActivity.this, "شهر مورد نظر قبلا انتخاب شده است" , Toast.LENGTH_LONG).show();
					break;
				}
				case 6: {// close
					close_activity();
					break;
				}
				}
			}
		};
	}

	/**
	 * Hides the overlay and shows the generic error toast. The rotation on loading_img_big is not
	 * cleared here, unlike stop_loading.
	 */
	public void cancel_add(){
		loadinglayout.setVisibility(View.INVISIBLE);
		Toast.makeText(
				this,
				"مشکلی پیش آمده است",
				Toast.LENGTH_LONG).show();
	}

	public void rotateLoading() {

		// Rotates 0 to 20000 degrees (about 55.6 turns) around the centre over 300000 ms. The last
		// setInterpolator call is the one in effect, so it decelerates. fillAfter keeps the final
		// angle when it ends.
		RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        secanimation.setFillAfter(true);
       loading_img_big.startAnimation(secanimation);
	}

	public void rotateGpsLoading() {

		// Same rotation over 100000 ms, applied to the GPS spinner, which is also made visible.
		// The GPS callbacks stop it with clearAnimation and hide it.
		RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(100000);
        secanimation.setFillAfter(true);
        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(secanimation);
	}
}
