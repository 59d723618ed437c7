/*
 * Shows a contact form, checks the entered email and message, and posts them with device details
 * to a server address read from settings, then runs a round of full-screen ads. onCreate styles
 * the views and, when enabled, requests a Tapsell video in advance. It also wires the Send button
 * so that the end of its click animation triggers the online and field checks. A passing form
 * starts send_note, which reads the fields on the UI thread, posts them in the background, and on
 * completion hides the loading overlay and calls showBackFull. showBackFull waits a configured
 * delay on adhandler and then shows each ad network enabled in settings; the Tapsell video appears
 * only if the earlier request has already delivered an ad.
 */
package com.app.weatherclock;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnemex.SelneMexFullAd;

import ir.adad.client.Adad;
import ir.adad.client.InterstitialAdListener;
import ir.dgad.Dgad;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellShowOptions;

import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity {

    /**
     * Helper used for every setting lookup, the online checks and the stored registration values
     * read below.
     */
    public PrefClass pref = new PrefClass();
    public ConversationClass cnv = new ConversationClass();
    public DatabaseClass db = new DatabaseClass();

    /**
     * Both are set together when the early Tapsell request succeeds; showBackFull needs both
     * before playing the video, so with no ad loaded the video step is skipped.
     */
    public boolean tapsell_video_loaded = false;
    public TapsellAd tapsell_loaded_ad = null;
    /**
     * Counts Adad interstitials shown by this activity instance; onAdLoaded shows one only while
     * this is still 0, so loads after further sends show nothing.
     */
    public int adControl = 0;
    /**
     * Main-thread handler holding the delayed ad runnable from showBackFull, which lets onDestroy
     * cancel it.
     */
    final Handler adhandler = new Handler();

    TextView txt_title, txt_message, txt_email, txt_send, txt_cancel;
    RelativeLayout send_btn, cancel_btn, loadinglayout;
    EditText email, message;
    ImageView loading_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }

        // Both fonts are loaded from the app's assets; a missing asset file throws here and stops
        // onCreate.
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");


        //Init Views
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_email = (TextView) findViewById(R.id.txt_email);

        txt_message = (TextView) findViewById(R.id.txt_message);
        txt_send = (TextView) findViewById(R.id.txt_send);

        email = (EditText) findViewById(R.id.email);
        message = (EditText) findViewById(R.id.message);

        send_btn = (RelativeLayout) findViewById(R.id.send_btn);
        loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
        loading_img = (ImageView) findViewById(R.id.loading_img);


        //Set Fonts
        txt_title.setTypeface(facebold);
        txt_email.setTypeface(face);

        txt_message.setTypeface(face);
        txt_send.setTypeface(face);

        //Set Texts
        txt_title.setText("تماس با ما");
        txt_email.setText("ایمیل:");

        txt_message.setText("متن پیام:");
        txt_send.setText("ارسال");

        /////REGISTERING TAPSELL ADS
        ////////////////////////////////////////////////////////////////////////////////////////////////////
        if(pref.getSettingV2_int(ContactActivity.this, "v2_videoendingtapsell14")==1){
            TapsellAdRequestOptions options = new TapsellAdRequestOptions(1);
            Tapsell.requestAd(ContactActivity.this, pref.getSettingV2_string(getApplicationContext(), "ending_video_tapsell_14"), options, new TapsellAdRequestListener() {
                @Override
                public void onError(String s) {

                }

                @Override
                public void onAdAvailable(TapsellAd tapsellAd) {

                    // Recorded for showBackFull, which reads these fields later from its delayed
                    // runnable.
                    tapsell_video_loaded = true;
                    tapsell_loaded_ad = tapsellAd;
                    TapsellRewardListener rewardListener;
                    rewardListener = new TapsellRewardListener() {
                        @Override
                        public void onAdShowFinished(TapsellAd ad, boolean completed) {
                            Toast.makeText(ContactActivity.this, "از شما یک دنیا ممنونیم که با دیدن ویدئوی تبلیغ از ما حمایت کردید", Toast.LENGTH_LONG).show();
                            Toast.makeText(ContactActivity.this, "از شما یک دنیا ممنونیم که با دیدن ویدئوی تبلیغ از ما حمایت کردید", Toast.LENGTH_LONG).show();
                        }
                    };
                    // The reward listener is registered with Tapsell only once an ad is available.
                    Tapsell.setRewardListener(rewardListener);
                }

                @Override
                public void onNoAdAvailable() {

                }

                @Override
                public void onNoNetwork() {

                }

                @Override
                public void onExpiring(TapsellAd tapsellAd) {

                }
            });
        }

        ////////////////////////////////////////////////////////////////////////////////////////////////
        /////REGISTERING TAPSELL ADS

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Animate Click
                Animation anim = AnimationUtils.loadAnimation(ContactActivity.this, R.anim.listanim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // When offline, nothing is checked and only a toast is shown.
                        if (pref.isOnline(getApplicationContext())) {

                            String emailtext = String.valueOf(email.getText());
                            String messagetext = String.valueOf(message.getText());
                            // Each flag starts at 1 and is set to 0 by a failing check; all four
                            // must stay 1 for the note to be sent.
                            int flag_at = 1;
                            int flag_dot = 1;
                            String www = "www.";
                            String domain1 = "gmil.";
                            int flag_www = 1;
                            int flag_domain1 = 1;

                            // Both fields must be non-empty; text made only of spaces counts as
                            // filled, since nothing is trimmed.
                            if (!emailtext.equals("") && !messagetext.equals("")) {

                                if (emailtext.indexOf("@") == -1) {
                                    flag_at = 0;
                                }

                                if (emailtext.indexOf(".") == -1) {
                                    flag_dot = 0;
                                }

                                if (emailtext.toLowerCase().contains(www.toLowerCase())) {
                                    flag_www = 0;
                                }

                                if (emailtext.toLowerCase().contains(domain1.toLowerCase())) {
                                    flag_domain1 = 0;
                                }

                                if (flag_at == 1 && flag_dot == 1 && flag_www == 1 && flag_domain1 == 1) {

                                    // From Honeycomb on, execute() queues tasks one at a time on a
                                    // shared serial executor, so the thread pool is used to let
                                    // the send start without waiting behind other tasks.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new send_note().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        new send_note().execute();
                                    }
                                }
                                else {
                                    email.requestFocus();
                                    email.setError("لطفا ایمیل خود را صحیح بنویسید");
                                }
                            }
                            else {
                                // With either field empty, both fields get an error and the
                                // message field takes focus last, so the cursor lands there even
                                // when only the email is empty.
                                email.requestFocus();
                                email.setError("لطفا ایمیل خود را صحیح بنویسید");

                                message.requestFocus();
                                message.setError("لطفا پیام خود را بنویسید");

                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(),
                                    "اتصال اینترنتی یافت نشد، لطفا مطمئن شوید که به اینترنت متصل هستید", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                send_btn.startAnimation(anim);
            }
        });
    }

    //Animate loading
    public void rotateLoading(){

        // Spins the image about its centre from 0 to 20000 degrees, about 55 full turns, until
        // onPostExecute clears the animation.
        RotateAnimation secanimation = new RotateAnimation(0,20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secanimation.setInterpolator(new DecelerateInterpolator());
        // 600*500 gives 300000 ms, so the spin lasts five minutes unless cleared first; fillAfter
        // keeps the final angle if it runs out.
        secanimation.setDuration(600*500);
        secanimation.setFillAfter(true);
        loading_img.startAnimation(secanimation);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //Send Feedback to server
    class send_note extends AsyncTask<Void, Integer, Boolean> {
        // The fields as they were when Send was pressed, read on the UI thread.
        String mail, note;

        /**
         * Returns true once the note was posted; false offline or when the request throws, so
         * onPostExecute tells the user and keeps the text.
         */
        protected Boolean doInBackground(Void... params) {

            // Connectivity is checked again on the worker thread, since the connection may have
            // dropped after the click.
            if(pref.isOnline(getApplicationContext())){

                // If the package lookup fails, vCode stays null and is still passed to AddParam
                // below.
                String vCode = null;
                try {
                    vCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String reg_id = pref.getRegId(getApplicationContext());
                String os_version = String.valueOf(Build.VERSION.SDK_INT);

                // The target address comes from the contact_url setting. The two form fields, the
                // app version code and the SDK level are always posted. The registration id,
                // stored email and stored phone are added only when each is non-empty.
                RestClient client = new RestClient(pref.getSettingV2_string(ContactActivity.this, "contact_url"));
                client.AddParam("mail", mail);
                client.AddParam("note", note);

                client.AddParam("versioncode", vCode);
                client.AddParam("osversion", os_version);

                if(reg_id != null && !reg_id.equals("")){
                    client.AddParam("regid", reg_id);
                }

                if(pref.getEmail(getApplicationContext()) != null && !pref.getEmail(getApplicationContext()).equals("")){
                    client.AddParam("registeredmail", pref.getEmail(getApplicationContext()));
                }

                if(pref.getPhone(getApplicationContext()) != null && !pref.getPhone(getApplicationContext()).equals("")){
                    client.AddParam("registeredphone", pref.getPhone(getApplicationContext()));
                }

                // Any exception from the POST makes the task report failure; a request that
                // returns without throwing counts as sent, whatever the server replied.
                try {
                    client.Execute(RestClient.RequestMethod.POST);

                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            return false;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            mail = String.valueOf(email.getText());
            note = String.valueOf(message.getText());

            //Animate loading
            rotateLoading();
            // The overlay is brought to the front so it covers the form while the request runs.
            loadinglayout.setVisibility(View.VISIBLE);
            loadinglayout.bringToFront();
        }

        protected void onPostExecute(Boolean result) {
            // After any run of the task the overlay is hidden and the spinner stopped; a sent note
            // clears both fields, an unsent one stays for another try. Then the ads are scheduled.
            loadinglayout.setVisibility(View.INVISIBLE);
            loading_img.clearAnimation();
            if (result) {
                Toast.makeText(getApplicationContext(), "پیام شما ارسال شد. به زودی با شما تماس خواهیم گرفت", Toast.LENGTH_LONG).show();
                email.setText("");
                message.setText("");
            } else {
                Toast.makeText(getApplicationContext(), "مشکلی پیش آمده است، دوباره سعی کنید", Toast.LENGTH_LONG).show();
            }
            showBackFull();

        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Resets the static counter in Havashenas to 0 each time this screen returns to the
        // foreground.
        Havashenas.runningCounter = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ads still waiting for their delay are not shown on a closed screen.
        adhandler.removeCallbacksAndMessages(null);
    }

    //Show all advertisements linked to this page
    public void showBackFull(){

        // One runnable, delayed by the v2_fulladdelay setting in milliseconds, tries each ad
        // network in turn, and each network runs only when its own setting equals 1. Every send
        // queues another runnable, so repeated sends can fire several ad rounds.
        adhandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The first three networks are each wrapped in their own try, so a failure in one
                // still lets the following ones run.
                if(pref.getSettingV2_int(ContactActivity.this, "v2_fullbackdg14")==1) {
                    try{
                        Dgad.showRandomPopup(ContactActivity.this);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

                /////REGISTERING SELNEMEX FULL ADS
                ////////////////////////////////////////////////////////////////////////////////////////////////////
                if(pref.getSettingV2_int(ContactActivity.this, "v2_fullbackclick14")==1) {
                    try{
                        SelneMexFullAd myads = new SelneMexFullAd(ContactActivity.this, "YOUR_SELNEMEX_APP_ID");
                        myads.show();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                ////////////////////////////////////////////////////////////////////////////////////////////////
                /////REGISTERING SELNEMEX FULL ADS

                /////REGISTERING ADAD ADS
                ////////////////////////////////////////////////////////////////////////////////////////////////////
                if(pref.getSettingV2_int(ContactActivity.this, "v2_fullbackadad14")==1) {
                    try {
                        // This only starts loading; the interstitial is shown from
                        // mAdListenerAdad.onAdLoaded once it arrives.
                        Adad.prepareInterstitialAd(mAdListenerAdad);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ////////////////////////////////////////////////////////////////////////////////////////////////
                /////REGISTERING ADAD ADS

                /////REGISTERING TAPSELL ADS
                ////////////////////////////////////////////////////////////////////////////////////////////////////
                if(pref.getSettingV2_int(ContactActivity.this, "v2_videobacktapsell14")==1 && tapsell_loaded_ad != null && tapsell_video_loaded) {
                    // Reached only with a preloaded ad; back is disabled and immersive mode is on
                    // while the video plays.
                    TapsellShowOptions showOptions = new TapsellShowOptions();
                    showOptions.setBackDisabled(true);
                    showOptions.setImmersiveMode(true);
                    showOptions.setRotationMode(1);
                    showOptions.setShowDialog(true);
                    tapsell_loaded_ad.show(ContactActivity.this, showOptions, new TapsellAdShowListener() {

                        @Override
                        public void onOpened(TapsellAd tapsellAd) {

                        }

                        @Override
                        public void onClosed(TapsellAd tapsellAd) {

                        }
                    });
                }
                ////////////////////////////////////////////////////////////////////////////////////////////////
                /////REGISTERING TAPSELL ADS
            }
        }, pref.getSettingV2_int(this, "v2_fulladdelay"));
    }





    /**
     * Receives Adad events for the interstitial prepared in showBackFull; only the loaded event
     * does anything.
     */
    private InterstitialAdListener mAdListenerAdad = new InterstitialAdListener() {

        @Override
        public void onInterstitialAdDisplayed() {

        }

        @Override
        public void onAdLoaded() {
            try{
                // Shows at most one interstitial per activity instance, using the application
                // context.
                if(adControl == 0){
                    Adad.showInterstitialAd(getApplicationContext());
                    adControl++;
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onAdFailedToLoad() {

        }

        @Override
        public void onInterstitialClosed() {

        }

        @Override
        public void onMessageReceive(JSONObject jsonObject) {

        }

        @Override
        public void onRemoveAdsRequested() {

        }
    };

}
