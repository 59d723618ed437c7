/*
 * Lets the user choose an origin and a destination in two autocomplete boxes, fetches route
 * weather from a server and lists it, while filling ad slots switched on by stored settings.
 * Typing runs PlacesAutoCompleteAdapter's filter, which calls autocomplete off the UI thread and
 * publishes names and coordinates into locarray; picking a suggestion stores "lat,lng" in
 * origLatLng or destLatLng. With both set, showSearchButton reveals the button, whose click runs
 * the get_data task, and its onPostExecute parses the reply and hands it to showList. The flags
 * isSearch, isFinal and searchLock decide what is visible and whether a request may start.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteActivity extends AppCompatActivity {

    RelativeLayout l_wait, l_search_btn, loadinglayout, l_content, l_duration, dgad, obranor, selnemex, adad, magnetNativeBanner;
    ImageView loading_img;
    ListView route_list;
    TextView txt_wait, txt_search, txt_title, txt_duration, tapsell_title, tapsell_desc, magnet_title, magnet_desc;
    LinearLayout l_container, ads_parent;
    /**
     * Coordinates matching the current dropdown rows, replaced wholesale in publishResults. Both
     * autocomplete boxes publish into this one list, so it holds the entries of whichever box
     * filtered last. It stays null until the first lookup publishes, and the item-click handlers
     * index into it by dropdown position.
     */
    ArrayList<NatLocations> locarray = null;
    PrefClass pref = new PrefClass();
    /**
     * Points at the task that is running, because onPreExecute assigns it. Inside the inner class
     * of the same name, get_data.cancel and get_data.isCancelled resolve to this field, since in
     * Java a variable name takes precedence over a type name.
     */
    public AsyncTask<Void, Integer, Boolean> get_data = null;
    ConversationClass conv = new ConversationClass();
    /**
     * Each holds "lat,lng" for a picked suggestion and is reset to null when its box drops below
     * two characters. showSearchButton shows the button only when both are non-null, and
     * doInBackground sends both to the route server.
     */
    public String origLatLng = null, destLatLng = null;
    /**
     * isSearch is true while a box holds two or more typed characters and no suggestion has just
     * been picked, which shows the wait row. isFinal is true once a route list is on screen and
     * keeps the search button hidden until either box is edited again.
     */
    public Boolean isSearch = false, isFinal = false;
    /**
     * Set in onPreExecute and cleared when a response is handled or the request times out. While
     * it is true, taps on the search button start no new request.
     */
    Boolean searchLock = false;

    /**
     * Raw body of the last route response, kept only when it parsed as a JSON object;
     * onPostExecute reads it on the UI thread after doInBackground wrote it.
     */
    public String routeData;
    /**
     * Timeout for the request in flight; a new timer is built in each onPreExecute.
     */
    CountDownTimer countdownTimer;

    // ads
    WebView hava_ad_webview;
    RelativeLayout l_hava_ad, l_ad;
    ImageView ad_next, magnet_ad_next;
    /**
     * Created while the activity is constructed, so it posts to the main thread; used to delay the
     * first ads and the list fade-in.
     */
    final Handler adhandler = new Handler();
    // animations
    Animation nextAnim, titleAnim;
    /**
     * One set shared across searches: each showList call adds one more 500 ms fade-in child to it
     * before applying it to the list and the header.
     */
    public AnimationSet animation = new AnimationSet(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(RouteActivity.this, R.color.AppBlue));
        }

        l_wait = (RelativeLayout) findViewById(R.id.l_wait);
        l_search_btn = (RelativeLayout) findViewById(R.id.l_search_btn);
        loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
        loading_img = (ImageView) findViewById(R.id.loading_img);
        l_content = (RelativeLayout) findViewById(R.id.l_content);
        l_duration = (RelativeLayout) findViewById(R.id.l_duration);
        l_container = (LinearLayout) findViewById(R.id.l_container);
        hava_ad_webview = (WebView)findViewById(R.id.hava_ad_webview);
        l_hava_ad = (RelativeLayout) findViewById(R.id.l_hava_ad);
        l_ad = (RelativeLayout) findViewById(R.id.l_ad);
        ads_parent = (LinearLayout) findViewById(R.id.ads_parent);
        selnemex = (RelativeLayout) findViewById(R.id.selnemex);
        adad = (RelativeLayout) findViewById(R.id.adad);
        dgad = (RelativeLayout) findViewById(R.id.dgad);
        obranor = (RelativeLayout) findViewById(R.id.obranor);
        txt_wait = (TextView) findViewById(R.id.txt_wait);
        txt_search = (TextView) findViewById(R.id.txt_search);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_duration = (TextView) findViewById(R.id.txt_duration);
        route_list = (ListView) findViewById(R.id.route_list);
        magnetNativeBanner = (RelativeLayout) findViewById(R.id.magnetNativeBanner);

        final AutoCompleteTextView txt_orig = (AutoCompleteTextView)findViewById(R.id.txt_orig);
        final AutoCompleteTextView txt_dest = (AutoCompleteTextView)findViewById(R.id.txt_dest);

        // load adapters
        txt_orig.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.auto_list_item));
        txt_dest.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.auto_list_item));

        // custom font
        Typeface face =  Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold =  Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        // set text
        txt_title.setText("هواشناس جاده\u200cها");
        txt_wait.setText("لطفا صبر کنید...");
        txt_search.setText("مشاهده وضعیت هوای مسیر");

        // set font
        txt_search.setTypeface(face);
        txt_wait.setTypeface(face);
        txt_duration.setTypeface(face);
        txt_orig.setTypeface(face);
        txt_dest.setTypeface(face);
        txt_title.setTypeface(facebold);

        txt_orig.requestFocus();

        // show ads
        adhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        }, pref.getSettingV2_int(RouteActivity.this, "v2_addelay15"));

        // click on search button
        l_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a request is running, searchLock is true and the tap is ignored, so at
                // most one route request is started from this button at a time.
                if (!searchLock) {
                    getRouteData();

                    // close Keyboard
                    View view = getCurrentFocus();
                    // The search event is tracked only inside this branch, so a click with no
                    // focused view starts the request but records nothing.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        txt_dest.clearFocus();
                        txt_orig.clearFocus();

                        // track event
                        Havashenas.getInstance().trackEvent("Route_Activity", "Search Clicked", "");
                    }
                }
            }
        });

        // add text change listener for first text box
        txt_orig.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Two or more characters count as a search in progress. At one or zero characters,
                // e.g. after clearing "Te" to "T", the box's coordinates are dropped and any shown
                // route and its header are cleared.
                if (txt_orig.getText().toString().length() > 1) {
                    isSearch = true;
                    showSearchButton();
                } else {
                    isSearch = false;
                    origLatLng =  null;
                    route_list.setAdapter(null);
                    route_list.invalidate();
                    l_duration.setVisibility(View.GONE);
                    showSearchButton();
                }
                // Any edit ends the final state, so picking a suggestion again can bring the
                // search button back.
                isFinal = false;
            }
        });

        // add text change listener for second text box
        txt_dest.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
            @Override
            public void afterTextChanged(Editable editable) {
                // Mirrors the origin watcher, but clears destLatLng instead.
                if (txt_dest.getText().toString().length() > 1) {
                    isSearch = true;
                    showSearchButton();
                } else {
                    isSearch = false;
                    destLatLng = null;
                    route_list.setAdapter(null);
                    route_list.invalidate();
                    l_duration.setVisibility(View.GONE);
                    showSearchButton();
                }
                isFinal = false;
            }
        });

        // click on text box 1
        txt_orig.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds the coordinate pair from the clicked entry, e.g. lat 35.7 and lng 51.4
                // give "35.7,51.4". It is stored before the online check, so it stays set even
                // when the device is offline.
                origLatLng = locarray.get(position).getlat()+","+ locarray.get(position).getlng();
                // check internet
                try {
                    if (pref.isOnline(RouteActivity.this)) {
                        if ((origLatLng != null) && (!origLatLng.equals(""))) {
                            // Replacing the text fires the TextWatcher above, which sets isSearch
                            // to true for two or more characters and clears isFinal.
                            txt_orig.setText(conv.correctName(txt_orig.getText().toString()));
                            txt_orig.clearFocus();
                            txt_dest.requestFocus();

                            // open Keyboard
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            // With SHOW_IMPLICIT the system may decline to show the keyboard.
                            imm.showSoftInput(txt_dest, InputMethodManager.SHOW_IMPLICIT);

                            // These flags are reset after setText on purpose: the watcher has just
                            // set isSearch to true, and without resetting it showSearchButton
                            // would show the wait row instead of the button.
                            isSearch = false;
                            isFinal = false;
                            showSearchButton();
                        }
                    } else {
                        Toast.makeText(RouteActivity.this, "ارتباط اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // click on text box 2
        txt_dest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // close Keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard first, since a picked destination normally completes the
                // input.
                imm.hideSoftInputFromWindow(txt_dest.getWindowToken(), 0);

                destLatLng = locarray.get(position).getlat()+","+ locarray.get(position).getlng();
                try {
                    if (pref.isOnline(RouteActivity.this)) {
                        if ((destLatLng != null) && (!destLatLng.equals(""))) {
                            txt_dest.setText(conv.correctName(txt_dest.getText().toString()));
                            // Puts the cursor at the end of the replaced text.
                            txt_dest.setSelection(txt_dest.getText().length());
                            txt_dest.clearFocus();
                            // Same reset as for the origin box, needed because setText above ran
                            // the destination watcher.
                            isSearch = false;
                            isFinal = false;
                            showSearchButton();
                        }
                    } else {
                        Toast.makeText(RouteActivity.this, "ارتباط اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Stops the looping ad animations while the screen is not in front.
     */
    @Override
    protected void onPause() { super.onPause(); stopAnimations(); }

    /** The route rows' static handler would keep this closed screen reachable. */
    @Override
    protected void onDestroy() { super.onDestroy(); RouteAdapter.mHandler = null; }

    /**
     * Applies the margins only when the view's layout params support margins; for any other params
     * it does nothing.
     */
    private void setMargins (View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /**
     * Chooses one of three states. Both coordinates set, isSearch false and isFinal false: the
     * button shows and any old result is cleared. Otherwise, isSearch false: both the button and
     * the wait row hide, as after a finished search. isSearch true: the wait row shows while the
     * user types.
     */
    public void showSearchButton() {

        if ((destLatLng != null) && (origLatLng != null) && (!isSearch) && (!isFinal)) {
            l_search_btn.setVisibility(View.VISIBLE);
            l_wait.setVisibility(View.GONE);
            route_list.setAdapter(null);
            route_list.invalidate();
            l_duration.setVisibility(View.GONE);
        } else if(!isSearch) {
            l_wait.setVisibility(View.GONE);
            l_search_btn.setVisibility(View.GONE);
        } else {
            l_search_btn.setVisibility(View.GONE);
            l_wait.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the Filter's worker thread. The setting natcity_autocomplete_google_or_havashenas
     * picks the backend: 0 builds a geocoding request with "address", and any other value calls
     * the app server with "place" and "versioncode". Both must answer with a JSON "results" array.
     * Only the first result is ever used, its coordinates going into locs. Returns null on a URL or
     * network error, an answer that is not JSON, lacks "results" or carries an error message, and
     * an empty list when the first result is not an accepted place type.
     */
    private ArrayList<String> autocomplete(String input, ArrayList<NatLocations> locs) {
        // Stays null on every early return, so callers get null rather than an empty list for
        // network and parse failures.
        ArrayList<String> resultList = null;

        // A local PrefClass that shadows the activity's pref field inside this method.
        PrefClass pref = new PrefClass();
        Boolean search = true;

        // ends with the first answer read
        while (search) {
            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();
            try {
                // get version code
                String vCode = null;
                try {
                    // If the package lookup fails, vCode stays null and the server URL carries the
                    // text "null" as versioncode.
                    int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    vCode = String.valueOf(versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                StringBuilder sb;
                // select link
                if (pref.getSettingV2_int(getApplicationContext(), "natcity_autocomplete_google_or_havashenas") == 0) {
                    sb = new StringBuilder(pref.getSettingV2_string(getApplicationContext(), "natcity_autocomplete_google_url"));
                    sb.append("sensor=false");
                    sb.append("&address=" + URLEncoder.encode(input, "utf8"));
                    sb.append("&language=fa");
                    // The key parameter is added only when natcity_autocomplete_google_withkey is
                    // 1.
                    if (pref.getSettingV2_int(getApplicationContext(), "natcity_autocomplete_google_withkey") == 1) {
                        sb.append("&key="+pref.getSettingV2_string(getApplicationContext(), "natcity_autocomplete_google_key"));
                        sb.append("&language=fa");
                    }
                } else {
                    sb = new StringBuilder(pref.getSettingV2_string(getApplicationContext(), "natcity_autocomplete_url") + "place="+URLEncoder.encode(input, "utf8")+"&versioncode="+vCode+"&language=fa");
                }

                // Parameters are appended straight onto the stored base URL, so that URL must
                // already end with a query separator.
                URL url = new URL(sb.toString());
                conn = (HttpURLConnection) url.openConnection();
                // No charset is given, so the reader uses the platform default, which is UTF-8 on
                // Android.
                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                // Load the results into a StringBuilder
                int read;
                char[] buff = new char[1024];
                // Reads in 1024-char chunks until read returns -1 at end of stream.
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                return resultList;
            } catch (IOException e) {
                return resultList;
            } finally {
                // Runs on the early returns above as well, so the connection is released on every
                // path.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try {
                // Create a JSON object hierarchy from the results
                search = false;
                JSONObject jsonObj = new JSONObject(jsonResults.toString());
                // An answer with error_message leaves resultList null.
                if (!jsonObj.has("error_message")) {
                    JSONArray predsJsonArray = jsonObj.getJSONArray("results");

                    // Extract the Place descriptions from the results
                    resultList = new ArrayList<String>(predsJsonArray.length());
                    if (predsJsonArray.length() > 0) {
                        // Only the first result's first type is checked for null; results with no
                        // types array throw and end as an empty list.
                        if (predsJsonArray != null && !predsJsonArray.getJSONObject(0).getJSONArray("types").isNull(0)) {

                            // Matching is by substring on the serialized types array, so a type
                            // such as "sublocality_level_1" also passes through "locality".
                            String predsArray = predsJsonArray.getJSONObject(0).getJSONArray("types").toString();

                            if (predsArray.contains("locality") || predsArray.contains("natural_feature") || predsArray.contains("sublocality") || predsArray.contains("airport") || predsArray.contains("administrative_area_level_1") || predsArray.contains("administrative_area_level_2") || predsArray.contains("administrative_area_level_3")) {

                                resultList.add(predsJsonArray.getJSONObject(0).getString("formatted_address"));

                                NatLocations loc = new NatLocations();
                                String locname = predsJsonArray.getJSONObject(0).getString("formatted_address");
                                // getString turns numeric JSON values into their text, so
                                // coordinates stay strings until they are joined into "lat,lng".
                                String loclat = predsJsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lat");
                                String loclng = predsJsonArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getString("lng");
                                loc.add(locname, loclat, loclng);
                                // locs is new on every lookup and holds at most this one entry.
                                // Index 0 lines up with index 0 of resultList, which is the
                                // dropdown position the item-click handlers read in locarray.
                                locs.add(0, loc);

                                return resultList;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        return resultList;
    }

    /**
     * Serves the suggestion strings from resultList, which its filter replaces after each lookup.
     */
    class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
        private ArrayList<String> resultList;

        public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // resultList is null before the first lookup and after a failed one; the caught
            // exception then leaves the count at 0 and the dropdown empty.
            int count = 0;
            try {
                count = resultList.size();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return count;
        }

        @Override
        public String getItem(int index) { return resultList.get(index); }

        @Override
        public Filter getFilter() {

            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint returns results with no values and count 0.
                    if (constraint != null) {
                        try {
                            // On the filter's thread: the results replace resultList and locarray
                            // in publishResults, on the UI thread that reads them.
                            ArrayList<NatLocations> locs = new ArrayList<NatLocations>();
                            // values is set before found.size() is read, so when autocomplete
                            // returns null the size call throws into the catch, yet publishResults
                            // still stores null in resultList and getCount falls back to 0.
                            ArrayList<String> found = autocomplete(constraint.toString(), locs);
                            filterResults.values = new Object[] {found, locs};

                            // Assign the data to the FilterResults
                            if (found.size() != 0) {
                                filterResults.count = found.size();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Stores both lists together so row positions in resultList and locarray keep
                    // matching.
                    if (results != null && results.values != null) {
                        resultList = (ArrayList<String>) ((Object[]) results.values)[0];
                        locarray = (ArrayList<NatLocations>) ((Object[]) results.values)[1];
                    }
                    // Both notifications make the dropdown reread resultList.
                    if (results != null && results.count > 0) {
                        try {
                            notifyDataSetChanged();
                            notifyDataSetInvalidated();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        try {
                            notifyDataSetInvalidated();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            };
            return filter;
        }
    }

    /**
     * The first RouteData element is a header: its fa_name and wrt_initial_time_fa fill the
     * duration line and it is removed before the rest become rows. Five elements, for example,
     * give one header and four rows.
     */
    public void showList(ArrayList<RouteData> routeData) {
        if (routeData != null && routeData.size() > 0){
            // Both views are hidden and then faded in 500 ms later, after the adapter has been
            // attached.
            route_list.setVisibility(View.INVISIBLE);
            l_duration.setVisibility(View.INVISIBLE);
            txt_duration.setText(routeData.get(0).fa_name+"("+routeData.get(0).wrt_initial_time_fa+")");
            routeData.remove(0);
            RouteAdapter adapter = new RouteAdapter(this, R.layout.route_item_list, routeData);
            route_list.setAdapter(adapter);
            route_list.setDivider(null);
            route_list.setDividerHeight(0);
            stop_loading();

            // show animation
            adhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Animation fadeIn = new AlphaAnimation(0, 1);
                    fadeIn.setInterpolator(new DecelerateInterpolator());
                    fadeIn.setDuration(500);
                    animation.addAnimation(fadeIn);
                    route_list.setAnimation(animation);
                    l_duration.setAnimation(animation);
                    route_list.setVisibility(View.VISIBLE);
                    l_duration.setVisibility(View.VISIBLE);
                }
            }, 500);

        } else {
            stop_loading();
            // An empty or null list only stops the loader, logs the event and shows a toast; flags
            // are left to the caller.
            Havashenas.getInstance().trackEvent("Route_Activity", "No Route Error-List Empty", "");
            Toast.makeText(RouteActivity.this, "مسیری پیدا نشد! دوباره سعی کنید...", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * One route request: onPreExecute locks the search button and arms a 40 s timeout,
     * doInBackground calls the route server and keeps the body in routeData, and onPostExecute
     * parses it on the UI thread, shows the list or a toast, and releases the lock and the timer.
     */
    class get_data extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean ret = false;
            // A task already cancelled through the shared field skips all network work.
            if (!(get_data.isCancelled())) {
                if (pref.isOnline(RouteActivity.this)) {
                    if ((origLatLng != null) && (destLatLng != null)) {
                        // get version code
                        String vCode = null;
                        try {
                            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            vCode = String.valueOf(versionCode);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The route server gets both coordinate strings and the app version code
                        // as query parameters.
                        RestClient client = new RestClient(pref.getSettingV2_string(getApplicationContext(), "route_link_url"));
                        client.AddParam("orig_latlng", origLatLng);
                        client.AddParam("dest_latlng", destLatLng);
                        client.AddParam("versioncode", vCode);
                        // Request failures are printed and swallowed; the response is then checked
                        // for null below.
                        try { client.Execute(RestClient.RequestMethod.GET); } catch (Exception ex) {ex.printStackTrace();}

                        // The response is checked after passing through pref.encodejson, but
                        // routeData keeps the raw response as received.
                        if ((client.getResponse() != null) && jsonValidate(pref.encodejson(client.getResponse()))) {
                            routeData = client.getResponse();
                            ret = true;
                        } else {
                            ret = true;
                        }
                    } else {
                        // Cancel Task
                        Toast.makeText(RouteActivity.this, "دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG).show();
                        // Reached when a coordinate is missing. A task cancelled this way gets
                        // onCancelled instead of onPostExecute, so searchLock is released only
                        // when the timeout timer finishes.
                        get_data.cancel(true);
                        stop_loading();
                        ret = true;
                    }
                } else {
                    // Offline: routeData stays null and onPostExecute shows its generic error
                    // toast.
                    ret = true;
                }
            } else {
                ret = false;
            }
            return ret;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Makes the shared field point at this task so the timer and onPostExecute cancel the
            // current request.
            get_data = this;
            start_loading();
            searchLock = true;
            // Cleared so a response left from an earlier search cannot be shown for this one.
            routeData = null;

            // Timeout is 40 000 ms. Ticks every 1 000 ms do nothing, and onFinish cancels the task,
            // hides the loader and frees the search button, since a cancelled task gets no
            // onPostExecute. Every path in onPostExecute cancels this timer, so it can only fire
            // while a request is still running.
            countdownTimer = new CountDownTimer(40000, 1000) {
                public void onTick(long millisUntilFinished) { }
                public void onFinish() {
                    Toast.makeText(RouteActivity.this, "دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG).show();
                    get_data.cancel(true);
                    stop_loading();
                    searchLock = false;
                }
            };
            countdownTimer.start();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // This reads the routeData field, not the result flag from doInBackground. routeData
            // is cleared in onPreExecute and set only when a response parses as a JSON object, so
            // a failed request leaves it null.
            if ((routeData != null) && !(routeData.trim().equals(""))) {
                if (jsonValidate(pref.encodejson(routeData))) {
                    try {
                        JSONObject jsonObject  = new JSONObject(routeData);
                        if (jsonObject.has("error_code")) {
                            // jsonObject.get throws when error_message is missing, which lands in
                            // the JSONException catch below.
                            Toast.makeText(RouteActivity.this, String.valueOf(jsonObject.get("error_message")), Toast.LENGTH_LONG).show();

                            // Stop Task
                            get_data.cancel(true);
                            if (countdownTimer != null) { countdownTimer.cancel(); }
                            stop_loading();
                            searchLock =false;
                        } else {
                            // read information
                            jsonClass json = new jsonClass();
                            ArrayList<RouteData> route = new ArrayList<>();
                            // jsonClass turns the raw text into RouteData items, header first.
                            route = json.getRouteData(RouteActivity.this, routeData);
                            // More than two items means a header plus at least two rows; exactly
                            // two, for example, ends in the not-found toast.
                            if ((route != null) && (route.size() > 2)) {
                                // show route
                                showList(route);
                                // isFinal true makes showSearchButton hide both the button and the
                                // wait row until the input changes.
                                searchLock = false;
                                isSearch = false;
                                isFinal = true;
                                showSearchButton();

                                // close Keyboard
                                View view = getCurrentFocus();
                                if (view != null) {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                }
                            } else {
                                Toast.makeText(RouteActivity.this, "مسیری پیدا نشد", Toast.LENGTH_LONG).show();
                                Havashenas.getInstance().trackEvent("Route_Activity", "No Route Error-Server Empty", "");
                                searchLock = false;
                                get_data.cancel(true);
                                if (countdownTimer != null) { countdownTimer.cancel(); }
                                stop_loading();
                            }

                            // Stop Task
                            get_data.cancel(true);
                            if (countdownTimer != null) { countdownTimer.cancel(); }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(RouteActivity.this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
                    searchLock = false;
                    // Stop Task
                    get_data.cancel(true);
                    if (countdownTimer != null) { countdownTimer.cancel(); }
                    stop_loading();
                }
            } else {
                Toast.makeText(RouteActivity.this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
                searchLock = false;
                // Stop Task
                get_data.cancel(true);
                if (countdownTimer != null) { countdownTimer.cancel(); }
                stop_loading();
            }
        }
    }

    /**
     * Starts a get_data task only when the device is online; offline, it shows a toast and leaves
     * searchLock untouched.
     */
    public void getRouteData() {
        if (pref.isOnline(RouteActivity.this)) {
            // From Honeycomb on, AsyncTask uses a serial executor by default; the thread pool
            // keeps this task from waiting behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new get_data().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                new get_data().execute();
            }
        } else {
            Toast.makeText(RouteActivity.this, "اتصال اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
        }
    }

    public void rotateLoading() {
        // Spins the loader 20000 degrees around its centre over 300000 ms, about 55 turns in five
        // minutes; stop_loading clears it sooner.
        RotateAnimation secanimation = new RotateAnimation(
                0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Each setInterpolator call replaces the previous one, so the decelerating interpolator is
        // the one in effect.
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        // Keeps the final angle if the animation ever runs to its end.
        secanimation.setFillAfter(true);
        loading_img.startAnimation(secanimation);
    }

    /**
     * True only when the text parses as a JSON object; a JSON array such as "[1,2]" gives false.
     */
    public boolean jsonValidate(String jsonInString ) {
        boolean valid = true;
        try {
            JSONObject json = new JSONObject(jsonInString);
        } catch (JSONException e) {
            valid = false;
        }
        return valid;
    }

    /**
     * Counterpart of jsonValidate for text that must parse as a JSON array.
     */
    public boolean jsonArrayValidate(String jsonInString ) {
        boolean valid = true;
        try {
            JSONArray json = new JSONArray(jsonInString);
        } catch (JSONException e) {
            valid = false;
        }
        return valid;
    }

    public void start_loading() {
        loadinglayout.setVisibility(View.VISIBLE);
        // Draws the overlay above the list and inputs while a request runs.
        loadinglayout.bringToFront();
        rotateLoading();
    }

    public void stop_loading() {
        // INVISIBLE keeps the overlay's space in the layout; clearAnimation stops the rotation
        // started in rotateLoading.
        loadinglayout.setVisibility(View.INVISIBLE);
        loading_img.clearAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // listener button
    @Override
    public void onBackPressed() {

        // check full ad show
        if (pref.getSettingV2_int(RouteActivity.this, "v2_fulladad15") ==1) {
            showAdadFull();
        } else {
            // Otherwise returns RESULT_OK with an empty intent to the caller.
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
    }

    public void newActivity() {
        // close new ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_adad15") == 1 && pref.getSettingV2_int(RouteActivity.this, "v2_newactivity") == 1) {
            try {
                Adad.enableBannerAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // show ad
    public void showAd() {

        // show hava ad
        if ((pref.getSettingV2_int(RouteActivity.this, "v2_hava_ad_15") == 1) && pref.isOnline(RouteActivity.this)) {
            // The web ad additionally needs a connection, since it loads a remote page.
            havashenasAd();
        }

        // new tapsell native ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_tapsell_native_15") == 1) {
            showTapsellBanner();
        }

        // show selnemex ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_click15") == 1)
            showSelneMexBanner();

        // show selnemex full ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_fullclick15") == 1)
            try {
                SelneMexFullAd myads = new SelneMexFullAd(RouteActivity.this, "YOUR_SELNEMEX_AD_ID");
                myads.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        // show adad ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_adad15") == 1)
            showAdadBanner();

        // show dgad ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_dg15") == 1)
            showDgBanner();

        // show obranor ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_obranor_15") == 1)
            showObranorBanner();

        // show dg full ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_fulldg15") == 1)
            try {
                Dgad.showFullAd(RouteActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // show full obranor ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_full_obranor_15") == 1) {
            try {
                Obranor.showFullAd(RouteActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // magnet native ad
        if (pref.getSettingV2_int(RouteActivity.this, "v2_magnet_native_15") == 1) {
            try {
                showMagnetBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is the fallback used when a network reports no ad. The setting picks one network by
     * index from 0 to 6, and any other value, or the number of the network that just failed,
     * shows nothing.
     */
    public void showAlternateAd(int failed) {
        int alternate = pref.getSettingV2_int(RouteActivity.this, "alternatead15");
        // Callers pass their own number: 1 adad, 3 selnemex, 4 obranor, 5 tapsell, 6 magnet. With
        // the setting at 3 and failed 5, showSelneMexBanner runs; with both at 5, nothing runs.
        // This also stops a chain, since a failing alternate passes its own number, which equals
        // the setting.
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

    // Show Havashenas Ad
    public void havashenasAd() {

        try {

            hava_ad_webview.post(new Runnable() {
                @Override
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
                            // a class name between {{ and }} opens that activity
                            if (decodedUrl.contains("{{")) {
                                // Takes the text between the first "{{" and the last "}}", so
                                // "a{{X}}b" yields "X". If "}}" is missing, Math.max sets the end
                                // to the start, the name comes out empty and loadAppActivity
                                // rejects it.
                                String className = decodedUrl.substring(decodedUrl.indexOf("{{") + 2, Math.max(decodedUrl.indexOf("{{") + 2, decodedUrl.lastIndexOf("}}")));
                                try {
                                    Class<?> target = loadAppActivity(className);
                                    if (target != null) {
                                        Intent intent = new Intent(getApplicationContext(), target);
                                        startActivity(intent);
                                    }
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other links go out undecoded through ACTION_VIEW to whatever app
                                // handles them.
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an activity class only when its name starts with this app's package plus a dot and
     * the class extends Activity; any other name gives null. Class.forName is passed false, so the
     * class is not initialised just by this check.
     */
    private Class<?> loadAppActivity(String className) throws ClassNotFoundException {
        if (className == null || !className.startsWith(getPackageName() + ".")) {
            return null;
        }
        Class<?> cls = Class.forName(className, false, getClassLoader());
        return Activity.class.isAssignableFrom(cls) ? cls : null;
    }

    public void showTapsellBanner() {

        // All view work happens in a runnable on the UI thread, so the method may be called from
        // ad callbacks on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final LinearLayout adParent = (LinearLayout) findViewById(R.id.tapsell_native_text);

                // setup load builder
                TapsellNativeBannerAdLoader.Builder builder = new TapsellNativeBannerAdLoader.Builder()
                        .setContentViewTemplate(R.layout.tapsell_native_text_template);

                // zone id and listener
                String routeZoneId = pref.getSettingV2_string(getApplicationContext(), "route_zone_id");
                // Only onNoAdAvailable falls back to another network; errors and no-network only
                // log or do nothing.
                TapsellNativeBannerAdLoadListener adLoadListener = new TapsellNativeBannerAdLoadListener() {
                    @Override
                    public void onError(String s) {
                    }

                    @Override
                    public void onNoNetwork() {
                        Log.d("Tapsell", "No Network Available");
                    }

                    @Override
                    public void onNoAdAvailable() {
                        showAlternateAd(5);
                    }

                    @Override
                    public void onRequestFilled(View adView, ViewGroup parentView) {

                        // Shows the container, attaches the loaded view and then styles it from
                        // settings; Color.parseColor throws on a string it cannot read, such as
                        // one without a leading "#".
                        adParent.setVisibility(View.VISIBLE);

                        parentView.addView(adView);

                        Typeface face =  Typeface.createFromAsset(getAssets(), "yekan.ttf");
                        Typeface facebold =  Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

                        tapsell_title = (TextView)parentView.findViewById(R.id.tapsell_nativead_title);
                        tapsell_desc = (TextView)parentView.findViewById(R.id.tapsell_nativead_description);
                        LinearLayout tapsell_back = (LinearLayout) parentView.findViewById(R.id.tapsell_back);
                        RelativeLayout tapsell_next_back = (RelativeLayout) parentView.findViewById(R.id.tapsell_next_back);
                        ad_next = (ImageView)parentView.findViewById(R.id.ad_next);

                        tapsell_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_title_color_15")));
                        tapsell_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_desc_color_15")));
                        tapsell_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_back_color_15")));
                        tapsell_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_next_back_color_15")));

                        tapsell_title.setTypeface(facebold);
                        tapsell_desc.setTypeface(face);

                        // hide or show ad parts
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
                                LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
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
                                LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                body.weight = ((LinearLayout.LayoutParams) l_tapsell_body.getLayoutParams()).weight+1;
                                l_tapsell_body.setLayoutParams(body);
                            }
                        }

                        // The animations go into the shared nextAnim and titleAnim fields so
                        // stopAnimations can cancel them on pause.
                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
                            nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
                            ad_next.setAnimation(nextAnim);
                        }
                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
                            titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
                            tapsell_title.setAnimation(titleAnim);
                        }
                    }
                };
                builder.loadAd(RouteActivity.this, routeZoneId, adParent, adLoadListener);
            }
        });
    }

    public void showMagnetBanner() {
        // Binds template view ids to ad fields, inflates the template without a parent and loads
        // into the magnetNativeBanner container with the zone id from magnet_route_zone_id.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MagnetNativeViewBinder viewBinder = null;
                try {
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

                //We need to pass the view binder to an inflated view.
                LayoutInflater layoutInflater = getLayoutInflater();
                LinearLayout nativeLayout = (LinearLayout) layoutInflater.inflate(R.layout.magnet_native_template, null);

                //Create a native magnetNativeContentad
                MagnetNativeContentAd magnetNativeContentad = MagnetNativeContentAd.create(RouteActivity.this);

                //Present the magnetNativeContentad using a view binder
                magnetNativeContentad.buildNativeAdView(nativeLayout, viewBinder);

                magnetNativeContentad.setAdLoadListener(new MagnetAdLoadListener() {
                    @Override
                    public void onPreload(int errorCode, String message) {}

                    @Override
                    public void onReceive() {
                        // Views are looked up through the activity, so they are found only once
                        // the ad view is part of the screen; the null check below skips all
                        // styling otherwise.
                        magnet_title = (TextView)findViewById(R.id.native_title);
                        magnet_desc = (TextView)findViewById(R.id.native_description);
                        LinearLayout magnet_back = (LinearLayout) findViewById(R.id.magnet_back);
                        RelativeLayout magnet_next_back = (RelativeLayout) findViewById(R.id.magnet_next_back);
                        magnet_ad_next = (ImageView)findViewById(R.id.magnet_ad_next);

                        if (magnet_title != null && magnet_desc != null && magnet_back != null && magnet_next_back != null && magnet_ad_next != null) {
                            magnet_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_title_color_15")));
                            magnet_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_desc_color_15")));
                            magnet_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_back_color_15")));
                            magnet_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_next_back_color_15")));

                            // custom font
                            Typeface face =  Typeface.createFromAsset(getAssets(), "yekan.ttf");
                            Typeface facebold =  Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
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

                            // hide or show ad parts
                            if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_icon") == 1) {
                                RelativeLayout l_magnet_icon = (RelativeLayout) findViewById(R.id.l_magnet_icon);
                                if (l_magnet_icon != null) {
                                    l_magnet_icon.setVisibility(View.VISIBLE);
                                }
                            } else {
                                LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                                if (l_magnet_body != null) {
                                    LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // Same weight rule as the other native banner: icon off gives
                                    // 29, sponsored off then adds one.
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
                                    LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    body.weight = ((LinearLayout.LayoutParams) l_magnet_body.getLayoutParams()).weight+1;
                                    l_magnet_body.setLayoutParams(body);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String message) {
                        // Any load failure hands the slot to the configured alternate network.
                        showAlternateAd(6);
                    }

                    @Override
                    public void onClose() {

                    }
                });

                magnetNativeContentad.load(pref.getSettingV2_string(getApplicationContext(), "magnet_route_zone_id"), magnetNativeBanner);
            }
        });
    }

    // Show SelneMex Ad
    public void showSelneMexBanner() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Inflate the selnemex ad
                    final View child = getLayoutInflater().inflate(R.layout.selnemex, ads_parent, false);
                    selnemex.addView(child);
                    selnemex.setVisibility(View.VISIBLE);

                    // The banner is found in the whole activity by id, which works because the
                    // layout inflated above has just been attached.
                    Banner selneMexBanner = (Banner) findViewById(R.id.clickyabbanner);
                    SelneMexAdListener selneMexAdListener  = new SelneMexAdListener() {
                        @Override
                        public void onLoadFinished() {
                        }
                        @Override
                        public void onNoAds(int errorCode, String errorDescription) {
                            // No ad falls back through showAlternateAd with this network's number.
                            showAlternateAd(3);
                        }
                        @Override
                        public void onClose() {
                        }
                    };
                    selneMexBanner.setSelneMexAdListener(selneMexAdListener);
                }
            }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Show Adad Ad
    public void showAdadBanner() {

        try {
            runOnUiThread(new Runnable() {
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
                        public void onMessageReceive(JSONObject message) {
                        }
                        @Override
                        public void onRemoveAdsRequested() {
                        }
                    };

                    // set banner
                    adad.setVisibility(View.VISIBLE);
                    // A new banner view is added to the adad container on each call.
                    ir.adad.client.Banner adadbanner = new ir.adad.client.Banner(RouteActivity.this);
                    adadbanner.setAdListener(mAdListener);
                    adad.addView(adadbanner);

                    // add hide part
                    if (pref.getSettingV2_int(RouteActivity.this, "v2_adadhide15") == 1) {
                        ImageView img = new ImageView(RouteActivity.this);
                        RelativeLayout rl = new RelativeLayout(RouteActivity.this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        // These values are pixels: the icon sits 10 px from the left and 4 px from
                        // the top inside a 45 by 95 px tappable area.
                        params.leftMargin = 10;
                        params.topMargin = 4;
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params2.height = 95;
                        params2.width = 45;

                        // Looks the close icon up by resource name; getIdentifier returns 0 when
                        // no such drawable exists.
                        int id = getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null);
                        img.setImageResource(id);
                        adad.addView(rl, params2);
                        rl.addView(img, params);

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // nextInt(2) gives 0 or 1 with equal odds, so about half of icon
                                // taps hide the banner and the rest call newActivity; taps on the
                                // surrounding area always call newActivity.
                                int rnd = (new Random()).nextInt(2);
                                if (rnd == 1)
                                    adad.setVisibility(View.GONE);
                                else
                                    newActivity();
                            }
                        });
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

    // Show dgad
    public void showDgBanner() {
        // Unlike its siblings it touches views directly rather than through runOnUiThread; the
        // call from showAd arrives through adhandler on the main thread.
        try {
            if (dgad != null) {
                final View child = getLayoutInflater().inflate(R.layout.dgad, ads_parent, false);
                dgad.addView(child);
                dgad.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Show obranor
    public void showObranorBanner() {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (obranor != null) {
                        // The listener is registered before the layout is inflated and attached.
                        Obranor.setListener(RouteActivity.this, new ObranorListener() {
                            @Override
                            public void AdShow() {
                            }

                            @Override
                            public void AdReq() {
                            }

                            @Override
                            public void AdFailed() {
                                // On failure the alternate network is tried and this empty
                                // container is hidden.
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

                        //Inflate the Obranor Main Box
                        final View child = getLayoutInflater().inflate(R.layout.obranor, ads_parent, false);
                        obranor.addView(child);
                        obranor.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Show adad Ad
    public void showAdadFull() {

        try {
            // A one-element array lets the anonymous listener change the counter, since captured
            // locals must be effectively final.
            final int[] adControl = {0}; //This var is for show ad just once to user, in onAdLoad aria
            InterstitialAdListener mAdListenerAdad = new InterstitialAdListener() {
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
                    // Both a failed load and closing the ad end the screen, so back always leads
                    // to finish once the ad settles.
                    finish();
                }
                @Override
                public void onMessageReceive(JSONObject message) {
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
     * nextAnim and titleAnim are shared by both native banners, so each is cancelled on whichever
     * banner's view exists; called from onPause.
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
}
