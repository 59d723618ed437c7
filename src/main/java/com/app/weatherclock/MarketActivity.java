/*
 * Runs the in-app store screen: it fetches the store catalogue for the saved email, fills the
 * list, then checks billing inventory before letting the user buy, and places banner and
 * full-screen ads chosen by remote setting flags. Control moves through handlers and callbacks.
 * marketHandler receives the catalogue string and starts marketinitialize, whose onPostExecute
 * starts IabHelper setup. The inventory callback then copies owned SKUs into PrefClass flags,
 * consumes any expired item and unlocks list clicks. Finished purchases go through
 * mPurchaseFinishedListener into DatabaseClass and ApiClass, and mHandler reacts to numbered
 * status messages. Each ad method fills one container and, when its provider has nothing, calls
 * showAlternateAd with its own index.
 */
package com.app.weatherclock;

import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.weatherclock.util.IabHelper;
import com.app.weatherclock.util.IabResult;
import com.app.weatherclock.util.Inventory;
import com.app.weatherclock.util.Purchase;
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
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * Holds the store screen's state across the asynchronous catalogue, billing and ad callbacks;
 * those callbacks all read and write the fields below, so the fields are the shared state between
 * steps.
 */
public class MarketActivity extends AppCompatActivity {
	
	/**
	 * Request code handed to launchPurchaseFlow; handleActivityResult in onActivityResult matches
	 * results against it, so both purchase launches must keep using this value.
	 */
	static final int RC_REQUEST = 13201;
	
	public PrefClass pref = new PrefClass();
	public ConversationClass cnv = new ConversationClass();
	public DatabaseClass db = new DatabaseClass();
	
	public MarketAdapter adapter;
	/**
	 * Static so code outside this activity can post status messages; each onCreate replaces it
	 * through initHandler, so messages reach the newest instance. The what values 1 to 6 are
	 * dispatched in initHandler.
	 */
	public static Handler mHandler;
	/**
	 * Receives the store catalogue as a String in msg.obj; see getmarketHandler.
	 */
	public static Handler marketHandler;
	
	public String useremail;
	/**
	 * Raw catalogue string set by marketHandler; marketinitialize parses it with jsonClass.
	 */
	public String marketdata;
	/**
	 * SKU taken from the catalogue's expired entry; the inventory callback consumes it if it is
	 * still owned, then nulls it.
	 */
	public String consumeditem;
	/**
	 * SKU of the tapped row; kept in a field because for sms items the purchase is launched later,
	 * from mHandler message 6.
	 */
	public String selectedsku;
	/**
	 * City chosen for an sms purchase, set in mHandler message 6 and stored as arg1 with the
	 * purchase record.
	 */
	public String cityid;
	/**
	 * Replaced by the inventory's owned SKUs; item clicks check it to block buying an item that is
	 * already owned.
	 */
	List<String> owneditems = new ArrayList<>();
	
	/*glob*/
	ListView market_list;
	TextView txt_title;
	Button buybtn;
	List<MarketData> market_data = new ArrayList<>();
	/*loading*/
	RelativeLayout loadinglayout;
	ImageView loading_img;
	/*ads*/
	LinearLayout ads_parent;
	/*ad broader*/
	RelativeLayout l_ad;
	RelativeLayout l_hava_ad;
	final Handler mandler = new Handler();
	//Selnemex ads
	RelativeLayout selnemex;
	/**
	 * Gate for list clicks: it becomes true only after an inventory pass finds no pending expired
	 * item, so mHelper is set up before any launchPurchaseFlow call from a tap.
	 */
	public boolean click = false;
	//Adad ads
	RelativeLayout adad;
	//dg ads
	RelativeLayout dgad;
	//obranor ads
	RelativeLayout obranor;
	//tapsell ads
	TextView tapsell_title;
	TextView tapsell_desc;
	ImageView ad_next;
	//magnet
	RelativeLayout magnetNativeBanner;
	TextView magnet_title;
	TextView magnet_desc;
	ImageView magnet_ad_next;
	//animation
	Animation titleAnim;
	Animation nextAnim;
	//delay
	final Handler adhandler = new Handler();
	/*havashenas*/
	WebView hava_ad_webview;
	
	
	/**
	 * Billing helper, created in startInventory and disposed and nulled in onDestroy; it stays
	 * null if the device was offline when startInventory ran.
	 */
	IabHelper mHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market);
		
		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
		}
		
		
		
		// Both handlers must exist before getMarket below, because the catalogue and status
		// replies are delivered through them.
		getmarketHandler();
		initHandler();
		
		Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
		Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
		
		loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
		loading_img = (ImageView) findViewById(R.id.loading_img);
		l_ad  = (RelativeLayout) findViewById(R.id.l_ad);
		ads_parent  = (LinearLayout) findViewById(R.id.ads_parent);
		selnemex  = (RelativeLayout) findViewById(R.id.selnemex);
		adad  = (RelativeLayout) findViewById(R.id.adad);
		dgad  = (RelativeLayout) findViewById(R.id.dgad);
		obranor  = (RelativeLayout) findViewById(R.id.obranor);
		txt_title = (TextView) findViewById(R.id.txt_title);
		magnetNativeBanner = (RelativeLayout) findViewById(R.id.magnetNativeBanner);
		hava_ad_webview = (WebView) findViewById(R.id.hava_ad_webview);
		l_hava_ad  = (RelativeLayout) findViewById(R.id.l_hava_ad);
		
		txt_title.setTypeface(facebold);
		txt_title.setText("فروشگاه");
		
		market_list = (ListView) findViewById(R.id.market_list);
		
		// An empty email means no account; item clicks then open registerDialog instead of buying.
		useremail = pref.getEmail(this);
		
		/*ad show*/
		/*delay ad*/
		adhandler.postDelayed(new Runnable() {
			public void run() {
				showAd();
			}
		}, pref.getSettingV2_int(this, "v2_addelay3"));
		
		market_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id) {
				
				try {
					Havashenas.runningCounter = 0;
					// Taps are ignored until the inventory pass sets click, so no purchase can
					// start before IabHelper setup has finished.
					if(click) {
						if (!pref.getEmail(MarketActivity.this).equals("")) {
							Boolean ret = false;
							// The row's tag is used as the SKU; the loop compares it with every
							// owned SKU from the last inventory query.
							for (int i = 0; i < owneditems.size(); i++) {
								if (owneditems.get(i).equals(String.valueOf(view.getTag()))) {
									ret = true;
								}
							}

							if (!ret) {
								selectedsku = String.valueOf(view.getTag());
								// The first three characters choose the flow: sms items first ask
								// for a city, sys items go straight to billing, and any other
								// prefix does nothing.
								String skutype = getSkuType(selectedsku);
								if (skutype.equals("sms")) {
									// This path doesn't launch billing itself; billing for
									// selectedsku starts only when mHandler gets message 6, which
									// then reads the city from PrefClass.
									pref.setCityAdd(MarketActivity.this, 2);
									Intent intent = new Intent(MarketActivity.this, NatCityActivity.class);
									startActivityForResult(intent, 0);
								}

								if (skutype.equals("sys")) {
									String payload = "";
									// The result comes back through onActivityResult and reaches
									// mPurchaseFinishedListener.
									mHelper.launchPurchaseFlow(MarketActivity.this, selectedsku, RC_REQUEST,
											mPurchaseFinishedListener, payload);
								}
							} else {
								Toast.makeText(MarketActivity.this, String.valueOf("شما این کالا را قبلا خریداری نموده اید و هم اکنون در حال استفاده است"), Toast.LENGTH_LONG).show();
							}
						} else {
							registerDialog();
						}
						// Logged for every tap that passes the click gate, including taps on owned
						// items and taps by users without an account.
						Havashenas.getInstance().trackEvent("Market", String.valueOf(view.getTag()), "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			});

		
		
		// Offline, nothing is loaded: the list stays empty and click stays false, so no purchase
		// can be started from this screen.
		if(pref.isOnline(this)){
			start_loading();
			ApiClass api = new ApiClass();
			api.getMarket(this, useremail);
		}

	}
	
	/**
	 * Starts billing setup. It is called from marketinitialize.onPostExecute, so it runs after the
	 * catalogue is in the list, and a new IabHelper is made on every catalogue reload.
	 */
	public void startInventory(){
		if(pref.isOnline(this)){
			String base64EncodedPublicKey = "YOUR_BAZAAR_PUBLIC_KEY";
			mHelper = new IabHelper(this, base64EncodedPublicKey);
			mHelper.enableDebugLogging(false);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					try {
						Log.d(TAG, "Setup finished.");
						
						// Setup failure only shows the alert; no inventory query runs, so click
						// stays false and the loading overlay stays up.
						if (!result.isSuccess()) {
							complain2("خطا: بعد از برسی اتصال خود به اینترنت، لطفا مطمئن شوید که آخربن نسخه برنامه کافه بازار نصب بوده و همچنین با نام کاربری خود در آن وارد شده اید. در غیر این صورت امکان استفاده از فروشگاه را نخواهید داشت. بعد از نصب برنامه کافه بازار، لطفا برنامه هواشناس را پاک کرده و دوباره نصب کنید.");
							
						} else {
							// On success the owned items arrive in mGotInventoryListener.
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});	
		} else {
			Toast.makeText(this, String.valueOf("اتصال اینترنت یافت نشد"), Toast.LENGTH_LONG).show();
		}
	}
	
	
	/**
	 * Syncs store state: it switches on feature flags for owned SKUs, consumes the pending expired
	 * item, and finally sends stored purchases when checkPurchase allows.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
		                                     Inventory inventory) {

			if (result.isFailure()) {
				complain2("خطا: لطفا با نام کاربری خود وارد برنامه کافه بازار شوید. در صورتی که در کافه بازار عضو نیستید لطفا ابتدا در آن ثبت نام نموده و سپس وارد شوید.");
				return;
			} else {
				// Flags are only switched on here; an SKU missing from the inventory doesn't reset
				// its flag in this loop.
				owneditems = inventory.getAllOwnedSkus();
				for (int i = 0; i < owneditems.size(); i++) {
					String item = owneditems.get(i);
					if (item.equals("sysshare"))
					{
						pref.setShareAccess(MarketActivity.this, 1);
					}
					if (item.equals("sysad"))
					{
						pref.setShowAd(MarketActivity.this, 1);
					}
					if (item.equals("syssmsoff"))
					{
						pref.setOfflineAccess(MarketActivity.this, 1);
					}
				}
				
				Boolean ret = false;
				// Clicks are enabled and the overlay hidden only when no expired item is pending;
				// otherwise that waits for a later inventory pass.
				if (consumeditem == null || consumeditem.trim().equals("")) {
					click = true;
					stop_loading();
				} else {
					try{
						
						// The expired SKU is acted on only when the user still owns it; if not,
						// consumeditem stays set.
						for (int i = 0; i < owneditems.size(); i++) {
							if (owneditems.get(i).equals(consumeditem)) {
								ret = true;
							}
						}
						
						if (ret) {
							// SKUs ending in sub are not consumed, but their feature flag is still
							// reset below. For example, sysad is consumed and setShowAd gets 0.
							if(!ifSkuIsSub(consumeditem)) {
								mHelper.consumeAsync(inventory.getPurchase(consumeditem), mConsumeFinishedListener);
							}
							
							if (consumeditem.equals("sysshare"))
							{
								pref.setShareAccess(MarketActivity.this,0);
							}
							
							if (consumeditem.equals("sysad"))
							{
								pref.setShowAd(MarketActivity.this,0);
							}
							
							if (consumeditem.equals("syssmsoff"))
							{
								pref.setOfflineAccess(MarketActivity.this,0);
							}
							
							// Cleared so later passes through this listener don't handle the same
							// item again, unless a reloaded catalogue sets it anew.
							consumeditem = null;
						}
					}
						
						
					catch(Exception e){
						e.printStackTrace();
					}
						
				}
				
				// checkPurchase on DatabaseClass decides whether stored purchases are sent; this
				// pass sends with 1, while the purchase callback sends with 0.
				if (db.checkPurchase(getApplicationContext())) {
					ApiClass api = new ApiClass();
					api.setPurchase(MarketActivity.this, 1);
				}
					
			}
			
		}
	}; // END QUERY
	
	/**
	 * Handles the billing result: a null purchase or a failure shows an alert and stops. Otherwise
	 * the purchase is saved locally, sent when checkPurchase allows, and its feature flag is
	 * switched on.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,
		                                  Purchase purchase)
		{
			// A null purchase is treated as an error whatever the result reports.
			if(purchase != null) {
				if (result.isFailure()) {
					complain2("خطا: خرید با مشکل مواجه شد");
					setWaitScreen(false);
					Havashenas.getInstance().trackEvent("Market_Error", String.valueOf(purchase.getSku()), "");
					return;
				} else if (!verifyDeveloperPayload(purchase)) {
					complain("Error purchasing. Authenticity verification failed.");
					setWaitScreen(false);
					return;
				}
				
				try {
					/*set purchase on server*/
					String email = pref.getEmail(MarketActivity.this);
					String phone = pref.getPhone(MarketActivity.this);
					String sku = purchase.getSku();
					String time = String.valueOf(purchase.getPurchaseTime());
					String orderid = String.valueOf(purchase.getOrderId());
					String token = String.valueOf(purchase.getToken());
					String arg1 = "";
					String arg2 = "";
					String arg3 = "";
					// Only sms SKUs store the city from message 6 as arg1; the other extra fields
					// are saved empty.
					if (getSkuType(purchase.getSku()).equals("sms")) {
						arg1 = cityid;
					}
					db.setPurchase(MarketActivity.this, email, phone, sku, time, orderid, token, arg1, arg2, arg3);
					if (db.checkPurchase(getApplicationContext())) {
						ApiClass api = new ApiClass();
						api.setPurchase(MarketActivity.this, 0);
					}

					if (purchase.getSku().equals("sysshare")) {
						pref.setShareAccess(MarketActivity.this, 1);
					}
					if (purchase.getSku().equals("syssmsoff")) {
						pref.setOfflineAccess(MarketActivity.this, 1);
					}
					
					// Buying sysad also hides the ad container at once, rather than on the next
					// visit.
					if (purchase.getSku().equals("sysad")) {
						pref.setShowAd(MarketActivity.this, 1);
						l_ad.setVisibility(View.GONE);
					}
					Havashenas.getInstance().trackEvent("Market_purchased", String.valueOf(sku), "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				complain2("خطا: خرید با مشکل مواجه شد");
				try {
					Havashenas.getInstance().trackEvent("Market_Error", "NULL Purchase", "");
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	};
	
	
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}
	
	/**
	 * IabHelper sees the result first; other request codes, such as the 0 used for the city and
	 * register screens, fall through to super. If mHelper is null the call throws, the catch logs
	 * it and super is not reached.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		try {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
		}
		}catch(Exception e){
			e.printStackTrace();
		}

		}
	
	/**
	 * After a successful consume the list is cleared and the catalogue is fetched again, which
	 * runs marketinitialize and a fresh inventory pass.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
			new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			try {
				if (result.isSuccess()) {
					adapter.clear();
					ApiClass api = new ApiClass();
					api.getMarket(MarketActivity.this, useremail);
					if (purchase != null) {
						Havashenas.getInstance().trackEvent("Market_Consume", purchase.getSku() + " : " + purchase.getOrderId(), "");
					}
						
						
				} else {
					complain("Error while consuming: " + result);
					if (purchase != null) {
						Havashenas.getInstance().trackEvent("Market_Consume_Error", purchase.getSku() + " : " + purchase.getOrderId(), "");
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			setWaitScreen(false);
			
		}
	}; // END CONSUME
	
	static final String TAG = "WeatherClock";
	
	void setWaitScreen(boolean set) {
		return;
	}
	
	/**
	 * complain prefixes English error text, while complain2 and successalert show their message
	 * unchanged; all three go through alert.
	 */
	void complain(String message) {
		alert("Error: " + message);
	}
	
	void complain2(String message) {
		alert(message);
	}
	
	void successalert(String message)
	{
		alert(message);
	}
	
	/**
	 * Shows a one-button dialog. Fonts are set after show because the message and button views
	 * exist only once the dialog is shown, and styling is skipped if either view is missing.
	 */
	void alert(String message) {
		final WeakReference<MarketActivity> activityRef = new WeakReference<MarketActivity>(this);
		
		try {
			// A dialog for a finishing activity has no live window to attach to, so the alert is
			// skipped in that case.
			if (activityRef.get() != null && !activityRef.get().isFinishing()) {
				AlertDialog ad = new AlertDialog.Builder(this).create();
				ad.setMessage(message);
				ad.setIcon(android.R.drawable.ic_menu_info_details);
				ad.setButton(AlertDialog.BUTTON_POSITIVE, " قبول ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ad.dismiss();
					}
				});
				
				if (ad != null)
				{
					ad.show();
					Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
					TextView textView = (TextView) ad.findViewById(android.R.id.message);
					TextView button1 = (TextView) ad.findViewById(android.R.id.button1);
					if ((textView != null) && (button1 != null))
					{
						textView.setTypeface(face);
						button1.setTypeface(face);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
						textView.setTextColor(Color.parseColor("#565656"));
						button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	void saveData() {
		SharedPreferences.Editor spe = getPreferences(MODE_PRIVATE).edit();
	}
	
	/**
	 * 20000 degrees over 300000 ms is about 55.6 turns in five minutes around the image centre.
	 * Only the last setInterpolator call, a decelerate one, takes effect, and fillAfter holds the
	 * final angle.
	 */
	public void rotateLoading()
	{
		try {
			RotateAnimation secanimation = new RotateAnimation(0.0f, 20000f,
			                                                   Animation.RELATIVE_TO_SELF, 0.5f,
			                                                   Animation.RELATIVE_TO_SELF, 0.5f);
			secanimation.setInterpolator(new DecelerateInterpolator());
			secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
			secanimation.setInterpolator(new DecelerateInterpolator());
			secanimation.setDuration(300000);
			secanimation.setFillAfter(true);
			loading_img.startAnimation(secanimation);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void start_loading(){
		loadinglayout.setVisibility(View.VISIBLE);
		// bringToFront keeps the overlay above the list and the ad views.
		loadinglayout.bringToFront();
		rotateLoading();
	}
	
	public void stop_loading(){
		// INVISIBLE hides the overlay but keeps its layout space; clearing the animation stops the
		// spin.
		loadinglayout.setVisibility(View.INVISIBLE);
		loading_img.clearAnimation();
	}
	
	/**
	 * The negative button only dismisses. The positive one opens RegisterActivity with request
	 * code 0, whose result passes through onActivityResult. As in alert, fonts are applied after
	 * show, and here all three views must be present.
	 */
	public void registerDialog()
	{
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setMessage("کاربر گرامی، برای استفاده از این بخش باید وارد حساب خود در نرم افزار شوید، برای این منظور باید ایمیل و شماره موبایل خود را وارد نمایید. دقت کنید که ایمیل وارد شده در این بخش دقیقا باید همان ایمیلی باشد که با آن در کافه بازار عضو هستید. همچنین شماره موبایل وارد شده در این بخش برای ارسال محتوای محصولات خریداری شده به شما می باشد، لطفا در وارد کردن آن دقت فرمایید.");
		ad.setIcon(android.R.drawable.ic_menu_info_details);
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, " بی‌خیال ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		ad.setButton(DialogInterface.BUTTON_POSITIVE, " ادامه ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MarketActivity.this, RegisterActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		ad.show();
		
		Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
		TextView textView = (TextView) ad.findViewById(android.R.id.message);
		TextView button1 = (TextView) ad.findViewById(android.R.id.button1);
		TextView button2 = (TextView) ad.findViewById(android.R.id.button2);
		if ((textView != null) && (button1 != null) && (button2 != null))
		{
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
	 * Returns the first three characters, so sysshare gives sys; a SKU shorter than three
	 * characters throws StringIndexOutOfBoundsException.
	 */
	public String getSkuType(String sku)
	{
		String ret = sku.substring(0,3);
		return ret;
	}
	
	/**
	 * Compares the last three characters: a SKU ending in sub counts, while sysad gives sad and
	 * false. Fewer than three characters throws.
	 */
	public boolean ifSkuIsSub(String sku)
	{
		return sku.substring(sku.length() - 3, sku.length()).equals("sub");
	}
	
	/**
	 * All the work is in onPreExecute, which runs on the UI thread inside execute();
	 * doInBackground does nothing, so the task only serves to call startInventory afterwards in
	 * onPostExecute.
	 */
	class marketinitialize extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params){
			return true;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			jsonClass json = new jsonClass();
			int count = json.getMarketCount(getApplicationContext(),marketdata);
			
			ArrayList<String> expired = json.getMarketData(MarketActivity.this.getApplicationContext(), marketdata, "expired");
			// Takes the first value of the expired entry; an empty list throws here, the exception
			// reaches the catch in marketHandler, and startInventory never runs.
			consumeditem = expired.get(0);
			
			// Reads count - 1 numbered entries: a count of 5 gives entries 0 to 3. Each entry
			// needs at least seven values for the MarketData constructor.
			for(int i = 0; i < (count - 1); i++)
			{
				ArrayList<String> item = json.getMarketData(getApplicationContext(), marketdata, String.valueOf(i));
				MarketData member = new MarketData(String.valueOf(item.get(0)),String.valueOf(item.get(1)),
				                                   String.valueOf(item.get(2)),String.valueOf(item.get(3)),
				                                   String.valueOf(item.get(4)),String.valueOf(item.get(5)),
				                                   String.valueOf(item.get(6)));
				// market_data is appended to, not replaced; it is the list handed to
				// MarketAdapter.
				market_data.add(member);
			}
			adapter = new MarketAdapter(MarketActivity.this, R.layout.market_item_list, market_data);
			market_list.setAdapter(adapter);
			
		}
		
		protected void onPostExecute(Boolean result) {
			startInventory();
		}
	}
	
	/**
	 * The handler is created on the main thread in onCreate, so handleMessage and the task start
	 * run on the UI thread; a non-String obj fails the cast and is only logged.
	 */
	private void getmarketHandler(){
		marketHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					marketdata = (String) msg.obj;
					
					new marketinitialize().execute();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
	}
	
	
	/**
	 * Status codes: 1 shows the overlay, 3 hides it, 4 and 5 hide it and show a message, 2 reports
	 * success and reloads the catalogue, and 6 launches billing for selectedsku.
	 */
	private void initHandler() {
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch(msg.what) {
						case 1:
							start_loading();
							break;
						case 2:
							stop_loading();
							successalert("خرید شما با موفقیت انجام شد. در صورت بروز هرگونه مشکلی فقط از طریق بخش تماس باما در نرم افزار، مشکل خود را با ما مطرح کنید. در کنار شما هستیم و سریعا رسیدگی خواهیم کرد. رسید این خرید به ایمیلتان ارسال شده است.");
							// The overlay goes back up right after the alert because the reload
							// below ends in an inventory pass that hides it again.
							start_loading();
							adapter.clear();
							ApiClass api = new ApiClass();
							api.getMarket(MarketActivity.this, useremail);
							break;
						case 3:
							stop_loading();
							break;
						case 4:
							stop_loading();
							successalert("خطا در عملیات خرید! لطفا نرم افزار را ببندید و دوباره وارد بخش فروشگاه شوید و خرید خود را بررسی نمایید. در صورت بروز مشکل از طریق فرم تماس با ما یا از طریق ایمیل با ما در ارتباط باشید");
							break;
						case 5:
							stop_loading();
							successalert("کاربر گرامی، آخرین خرید شما ناقص انجام شده بود که هم اکنون با موفقیت تکمیل شد. از خرید شما ممنونیم.");
							break;
						case 6:
							// Reads the city picked for an sms SKU before launching;
							// mPurchaseFinishedListener then stores cityid with the purchase.
							cityid = String.valueOf(pref.getMarketCity(MarketActivity.this));
							String payload = "";
							mHelper.launchPurchaseFlow(MarketActivity.this, selectedsku, RC_REQUEST,
									mPurchaseFinishedListener, payload);
							break;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
	}
	
	/**
	 * Same styled one-button dialog as alert, but without the finishing check; the button only
	 * dismisses.
	 */
	void helpalert(String message)
	{
		AlertDialog bld = new AlertDialog.Builder(this).create();
		bld.setMessage(message);
		bld.setIcon(android.R.drawable.ic_menu_info_details);
		bld.setButton(AlertDialog.BUTTON_POSITIVE, " قبول ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		bld.show();
		
		Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
		TextView textView = (TextView) bld.findViewById(android.R.id.message);
		TextView button1 = (TextView) bld.findViewById(android.R.id.button1);
		if ((textView != null) && (button1 != null))
		{
			textView.setTypeface(face);
			button1.setTypeface(face);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setTextColor(Color.parseColor("#565656"));
			button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		}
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
	public void onPause(){
		super.onPause();
		// Ad animations are cancelled when the screen leaves the foreground; newActivity runs on
		// both pause and resume.
		stopAnimations();
		newActivity();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Havashenas.runningCounter = 0;
		newActivity();
	}
	
	@Override
	public void onBackPressed(){
		// With v2_fulladad3 set, leaving waits for the interstitial: showAdadFull finishes the
		// activity when the ad fails or is closed, and that path sets no RESULT_OK.
		if(pref.getSettingV2_int(MarketActivity.this,"v2_fulladad3") == 1) {
			showAdadFull();
		} else {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only IllegalArgumentException from dispose is caught; mHelper is nulled either way.
		if (mHelper != null) try {
			mHelper.dispose();
		} catch (IllegalArgumentException ex)
		{
			ex.printStackTrace();
		}
		mHelper = null;
	}
	
	/*ad methods*/
	
	public void newActivity(){
		// Re-enables Adad banner ads only when both v2_adad3 and v2_newactivity are 1; called on
		// pause, on resume and from the Adad banner's hide overlay.
		if (pref.getSettingV2_int(MarketActivity.this, "v2_adad3") == 1) {
			if (pref.getSettingV2_int(MarketActivity.this, "v2_newactivity") == 1) {
				try {
					Adad.enableBannerAds();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void showAd(){
		
		// Each provider has its own remote flag and is checked on its own, so several banners and
		// full-screen ads can be requested at once; havashenasAd also needs a connection.
		if (pref.getSettingV2_int(MarketActivity.this, "v2_hava_ad_3") == 1){
			if(pref.isOnline(MarketActivity.this)) {
				havashenasAd();
			}
		}

		if (pref.getSettingV2_int(MarketActivity.this, "v2_tapsell_native_3") == 1){
			showTapsellbanner();
		}
		
		if (pref.getSettingV2_int(MarketActivity.this, "v2_click3") == 1){
			showSelneMexBanner();
		}
		
		if (pref.getSettingV2_int(MarketActivity.this, "v2_fullclick3") == 1){
			try {
				// The full-screen SelneMex ad is shown right after construction, with no load
				// callback.
				SelneMexFullAd myads = new SelneMexFullAd(MarketActivity.this, "YOUR_SELNEMEX_TOKEN");
				myads.show();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if (pref.getSettingV2_int(MarketActivity.this, "v2_adad3") == 1){
			showAdadBanner();
		}
		
		if (pref.getSettingV2_int(MarketActivity.this, "v2_dg3") == 1){
			showDgBanner();
		}
		
		if (pref.getSettingV2_int(MarketActivity.this, "v2_obranor_3") == 1){
			showObranorBanner();
		}
		
		if (pref.getSettingV2_int(MarketActivity.this, "v2_fulldg3") == 1) {
			try {
				Dgad.showRandomPopup(MarketActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (pref.getSettingV2_int(MarketActivity.this, "v2_full_obranor_3") == 1){
			try {
				Obranor.showFullAd(MarketActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (pref.getSettingV2_int(MarketActivity.this, "v2_magnet_native_3") == 1){
			try {
				showMagnetBanner();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void showAlternateAd(int failed){
		// Picks the fallback provider from alternatead3: 0 havashenas, 1 Adad, 2 Dg, 3 SelneMex, 4
		// Obranor, 5 Tapsell, 6 Magnet; other values do nothing. Tapsell passes 5, for example,
		// and with alternatead3 at 1 an Adad banner is requested. If that fallback also fails it
		// passes 1, which equals alternatead3, so the chain stops there.
		int alternate = pref.getSettingV2_int(MarketActivity.this, "alternatead3");
		if (alternate == failed) {
			return;
		}
		if(alternate == 0) {
			havashenasAd();
		} else if(alternate == 1) {
			showAdadBanner();
		} else if(alternate == 2) {
			showDgBanner();
		} else if(alternate == 3) {
			showSelneMexBanner();
		} else if(alternate == 4) {
			showObranorBanner();
		} else if(alternate == 5) {
			showTapsellbanner();
		} else if(alternate == 6) {
			showMagnetBanner();
		}
	}
	
	public void havashenasAd() {
		try {
			// Posted to the WebView's queue so the setup runs on the UI thread; the container is
			// shown when the page finishes and hidden on a load error.
			hava_ad_webview.post(new Runnable() {
				public void run() {
					hava_ad_webview.getSettings().setJavaScriptEnabled(true);
					hava_ad_webview.setVerticalScrollBarEnabled(false);
					hava_ad_webview.setHorizontalScrollBarEnabled(false);
					hava_ad_webview.loadUrl(pref.getSettingV2_string(getApplicationContext(), "hava_ad_url"));
					hava_ad_webview.setWebViewClient(new WebViewClient() {
						// Returning true keeps every tapped link out of this WebView: names inside
						// {{ }} start an app activity, and other links go to an ACTION_VIEW
						// intent.
						public boolean shouldOverrideUrlLoading(WebView wv, String url) {

							String decodedUrl = null;
							try {
								decodedUrl = URLDecoder.decode(url, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							assert decodedUrl != null;
							// a class name wrapped in {{ }} opens that activity of the app
							if(decodedUrl.contains("{{")){
								// Takes the text between the first {{ and the last }}, so
								// a{{p.Q}}b gives p.Q. Without a closing }}, Math.max makes the
								// end equal the start and the name is empty; Class.forName can't
								// load it, so the catch below drops the tap.
								String className = decodedUrl.substring(decodedUrl.indexOf("{{")+2, Math.max(decodedUrl.indexOf("{{")+2, decodedUrl.lastIndexOf("}}")));
								try {
									Intent intent = new Intent(getApplicationContext(), Class.forName(className));
									startActivity(intent);
								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								}
							}else{
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// No installed app opens this link, so the tap does nothing.
								}
							}
							return (true);
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							l_hava_ad.setVisibility(View.VISIBLE);
						}

						@Override
						public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
							super.onReceivedError(view, request, error);
							l_hava_ad.setVisibility(View.GONE);
						}
					});
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showTapsellbanner(){
		
		LinearLayout adParent = findViewById(R.id.tapsell_native_text);
		
		
		// Loads a native banner into tapsell_native_text for the zone id in market_zone_id; only
		// onNoAdAvailable falls back, while no network and errors are just logged.
		new TapsellNativeBannerAdLoader.Builder().setContentViewTemplate(R.layout.tapsell_native_text_template)
				.loadAd(this, pref.getSettingV2_string(getApplicationContext(), "market_zone_id"), adParent, new TapsellNativeBannerAdLoadListener() {
					@Override
					public void onNoNetwork() {
						Log.d("Tapsell", "No Network Available");
					}
					
					@Override
					public void onNoAdAvailable() {
						showAlternateAd(5);
					}
					
					@Override
					public void onError(String error) {
						Log.d("Tapsell", "Error: " + error);
					}
					
					@Override
					public void onRequestFilled(View adView, ViewGroup parentView) {
						// The loaded view must be added first, so that the template views can be
						// found in parentView below.
						parentView.addView(adView);
						Typeface face = Typeface.createFromAsset(MarketActivity.this.getAssets(), "yekan.ttf");
						Typeface facebold = Typeface.createFromAsset(MarketActivity.this.getAssets(), "iransansblack.ttf");
						
						tapsell_title = parentView.findViewById(R.id.tapsell_nativead_title);
						tapsell_desc = parentView.findViewById(R.id.tapsell_nativead_description);
						LinearLayout tapsell_back = parentView.findViewById(R.id.tapsell_back);
						RelativeLayout tapsell_next_back = parentView.findViewById(R.id.tapsell_next_back);
						ad_next = parentView.findViewById(R.id.ad_next);
						
						// Colours come from remote strings; Color.parseColor throws on text that
						// isn't a colour such as #RRGGBB, and nothing here catches it.
						tapsell_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_title_color_3")));
						tapsell_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_desc_color_3")));
						tapsell_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_back_color_3")));
						tapsell_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_next_back_color_3")));
						
						tapsell_title.setTypeface(facebold);
						tapsell_desc.setTypeface(face);
						
						
						
						// With the icon off the body weight is set to 29, and with the sponsored
						// label off it grows by 1, so both off gives 29 and then 30.
						if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_icon") == 1 ){
							RelativeLayout l_tapsell_icon = parentView.findViewById(R.id.l_tapsell_icon);
							if(l_tapsell_icon != null) {
								l_tapsell_icon.setVisibility(View.VISIBLE);
							}
							RateStarView tapsell_nativead_rating = parentView.findViewById(R.id.tapsell_nativead_rating);
							if(tapsell_nativead_rating != null) {
								tapsell_nativead_rating.setStrokeEnabled(false);
								tapsell_nativead_rating.setFullColor(Color.parseColor("#ffc600"));
								tapsell_nativead_rating.setEmptyColor(Color.parseColor("#a0a0a0"));
							}
						}else{
							LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
							if(l_tapsell_body != null) {
								LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
								body.weight = 29;
								l_tapsell_body.setLayoutParams(body);
							}
						}
						
						
						if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_sponsored") == 1 ){
							RelativeLayout l_sponsored = parentView.findViewById(R.id.l_sponsored);
							if(l_sponsored != null) {
							l_sponsored.setVisibility(View.VISIBLE);
							}
						}else{
							LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
							if(l_tapsell_body != null) {
								LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
								body.weight = ((LinearLayout.LayoutParams)l_tapsell_body.getLayoutParams()).weight + 1;
								l_tapsell_body.setLayoutParams(body);
							}
						}
						
						
						/*animation*/
						if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_next_anim") == 1 ){
							// Stored in nextAnim so stopAnimations can cancel it on pause.
							nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
							ad_next.setAnimation(nextAnim);
						}
						
						if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_title_anim") == 1 ){
							titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
							tapsell_title.setAnimation(titleAnim);
						}
						
					}
				});
		
		
	}
	
	public void showMagnetBanner() {
		
		MagnetNativeViewBinder viewBinder = null;
		try {
			// Binds the magnet_native_template views by id; the ad for magnet_market_zone_id is
			// then loaded into magnetNativeBanner at the end.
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
		final MagnetNativeContentAd mMagnetNativeContentad = MagnetNativeContentAd.create(this);
		mMagnetNativeContentad.buildNativeAdView(nativeLayout, viewBinder);
		mMagnetNativeContentad.setAdLoadListener(new MagnetAdLoadListener() {
			@Override
			public void onPreload(int i, String s) {
			
			}
			
			@Override
			public void onReceive() {
				
				// Views are looked up from the whole activity once the ad is received; if any is
				// missing, all styling is skipped.
				magnet_title = (TextView) findViewById(R.id.native_title);
				magnet_desc = (TextView) findViewById(R.id.native_description);
				LinearLayout magnet_back = findViewById(R.id.magnet_back);
				RelativeLayout magnet_next_back = findViewById(R.id.magnet_next_back);
				magnet_ad_next = findViewById(R.id.magnet_ad_next);
				
				if(magnet_title == null || magnet_desc == null || magnet_back == null || magnet_next_back == null || magnet_ad_next == null) {
					return;
				}
				
				magnet_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_title_color_3")));
				magnet_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_desc_color_3")));
				magnet_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_back_color_3")));
				magnet_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_next_back_color_3")));
				
				Typeface face = Typeface.createFromAsset(MarketActivity.this.getAssets(), "yekan.ttf");
				Typeface facebold = Typeface.createFromAsset(MarketActivity.this.getAssets(), "iransansblack.ttf");
				magnet_title.setTypeface(facebold);
				magnet_desc.setTypeface(face);
				
				/*animation*/
				if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_next_anim") == 1 ){
					nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
					magnet_ad_next.setAnimation(nextAnim);
				}
				
				if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_title_anim") == 1 ) {
					titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
					magnet_title.setAnimation(titleAnim);
				}
				
				// Same weight rule as the Tapsell banner: 29 with the icon off, then one more with
				// the sponsored label off.
				if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_icon") == 1 ){
					RelativeLayout l_magnet_icon = findViewById(R.id.l_magnet_icon);
					if(l_magnet_icon != null) {
						l_magnet_icon.setVisibility(View.VISIBLE);
					}
				}else{
					LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
					if(l_magnet_body != null) {
						LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						body.weight = 29;
						l_magnet_body.setLayoutParams(body);
					}
				}
				
				if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_sponsored") == 1 ){
					RelativeLayout l_magnet_sponsored = findViewById(R.id.l_magnet_sponsored);
					if(l_magnet_sponsored != null) {
						l_magnet_sponsored.setVisibility(View.VISIBLE);
					}
				}else{
					LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
					if(l_magnet_body != null) {
						LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
						body.weight = ((LinearLayout.LayoutParams)l_magnet_body.getLayoutParams()).weight + 1;
						l_magnet_body.setLayoutParams(body);
					}
				}
			}
			
			@Override
			public void onFail(int i, String s) {
				// A failed Magnet load falls back with index 6.
				showAlternateAd(6);
			}
			
			@Override
			public void onClose() {
			
			}
		});
		
		
		mMagnetNativeContentad.load(pref.getSettingV2_string(getApplicationContext(), "magnet_market_zone_id"), magnetNativeBanner);
	}
	
	public void showSelneMexBanner(){
		try {
			// Inflated with ads_parent only for layout params and not attached, then added to the
			// selnemex container; findViewById then searches the whole activity for the banner,
			// and no ads falls back with index 3.
			View child = getLayoutInflater().inflate(R.layout.selnemex, ads_parent, false);
			selnemex.addView(child);
			selnemex.setVisibility(View.VISIBLE);
			Banner selneMexBanner = (Banner) findViewById(R.id.clickyabbanner);
			selneMexBanner.setSelneMexAdListener(new SelneMexAdListener() {
				@Override
				public void onLoadFinished() {
				
				}
				
				@Override
				public void onNoAds(int errorCode, String description) {
					showAlternateAd(3);
				}
				
				@Override
				public void onClose() {
				
				}
			});
			
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showAdadBanner(){
		try {
			// Runs on the UI thread because it adds views; a failed load falls back with index 1.
			MarketActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AdListener mAdListener = new AdListener() {
						@Override
						public void onMessageReceive(JSONObject message) {
						
						}
						
						@Override
						public void onRemoveAdsRequested() {
						
						}
						
						@Override
						public void onAdLoaded() {
						}
						
						@Override
						public void onAdFailedToLoad() {
							showAlternateAd(1);
						}
					};
					
					adad.setVisibility(View.VISIBLE);
					ir.adad.client.Banner adadbanner = new ir.adad.client.Banner(MarketActivity.this);
					adadbanner.setAdListener(mAdListener);
					adad.addView(adadbanner);
					// With v2_adadhide3 set, a close image is laid over the top left of the banner
					// inside a 45 by 95 pixel box.
					if (pref.getSettingV2_int(MarketActivity.this, "v2_adadhide3") == 1) {
						final ImageView img = new ImageView(MarketActivity.this);
						RelativeLayout rl = new RelativeLayout(MarketActivity.this);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						params.leftMargin = 10;
						params.topMargin = 4;
						
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
						params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
						params2.height = 95;
						params2.width = 45;
						String uri = "drawable/ic_adclose";
						// The close icon is looked up by name at runtime; getIdentifier returns 0
						// when no such drawable exists.
						int id = MarketActivity.this.getResources().getIdentifier("com.app.weatherclock:" + uri, null, null);
						img.setImageResource(id);
						
						adad.addView(rl, params2);
						rl.addView(img, params);
						img.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// nextInt(2) gives 0 or 1, so a tap on the close image hides the
								// banner half the time and otherwise calls newActivity.
								int rand = 0;
								rand += new Random().nextInt(2);
								if(rand == 1) {
									adad.setVisibility(View.GONE);
								} else {
									newActivity();
								}
							}
						});
						// Taps on the box outside the image only call newActivity.
						rl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								newActivity();
							}
						});
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showDgBanner() {
		try {
			// Only inflates the dgad layout into its container; nothing here reports failure, so
			// Dg never starts a fallback.
			if(dgad != null) {
				View child = getLayoutInflater().inflate(R.layout.dgad, ads_parent, false);
				dgad.addView(child);
				dgad.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showObranorBanner() {
		try {
			if(obranor != null) {
				// The listener is registered before the layout is inflated and added; on failure,
				// index 4 falls back and the container is hidden.
				Obranor.setListener(MarketActivity.this, new ObranorListener() {
					@Override
					public void AdShow() {
					
					}
					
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
					public void AdPrepare() {
					
					}
				});
				View child = getLayoutInflater().inflate(R.layout.obranor, ads_parent, false);
				obranor.addView(child);
				obranor.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showAdadFull() {
		try {
			// A one-element array lets the anonymous listener change the counter, so onAdLoaded
			// shows the interstitial at most once; a failed load and a closed ad both finish the
			// activity.
			final int[] adControl = {0};
			InterstitialAdListener mAdListenerAdad = new InterstitialAdListener(){
				@Override
				public void onMessageReceive(JSONObject message) {
				
				}
				
				@Override
				public void onRemoveAdsRequested() {
				
				}
				
				@Override
				public void onAdLoaded() {
					try {
						if (adControl[0] == 0) {
							Adad.showInterstitialAd(getApplicationContext());
							adControl[0]++;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onAdFailedToLoad() {
					finish();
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
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void stopAnimations() {
		
		// Each pair is null-checked because either banner may never have loaded; clearAnimation
		// also detaches the animation attached with setAnimation.
		if(nextAnim != null && ad_next != null) {
			nextAnim.cancel();
			ad_next.clearAnimation();
		}
		
		if(titleAnim != null && tapsell_title != null) {
			titleAnim.cancel();
			tapsell_title.clearAnimation();
		}
		
		if(nextAnim != null && magnet_ad_next != null) {
			nextAnim.cancel();
			magnet_ad_next.clearAnimation();
		}
		
		if(titleAnim != null && magnet_title != null) {
			titleAnim.cancel();
			magnet_title.clearAnimation();
		}
		
		
	}
	
}
