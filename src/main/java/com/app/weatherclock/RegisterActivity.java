/*
 * Shows a sign-in screen that collects an email and an 11-digit mobile number, checks both on the
 * device, and posts them with device details to a server URL read from preferences. A tap on the
 * send button plays an animation, and only when it ends do the connectivity check and validation
 * run. Valid input leads to a confirmation dialog, whose positive button starts the background
 * task. That task shows a spinning overlay and a 20-second watchdog timer, and on success it saves
 * the values through PrefClass and finishes with RESULT_OK. The timer and the task share the
 * countdownTimer and send_user_info fields so that each can stop the other.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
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

import com.google.android.gms.common.GoogleApiAvailability;

public class RegisterActivity extends AppCompatActivity {

    public PrefClass pref = new PrefClass();
    public ConversationClass cnv = new ConversationClass();
    public DatabaseClass db = new DatabaseClass();
    TextView txt_title, txt_title_desc, txt_email, txt_message, txt_send, tos_title, tos_item1, tos_item2, tos_item3;
    EditText email, phone;
    RelativeLayout send_btn,cancel_btn, loadinglayout;
    /**
     * Created in onPreExecute for each send attempt; onPostExecute cancels it so a slow but
     * successful request does not also raise the timeout toast.
     */
    CountDownTimer countdownTimer;
    /**
     * Holds the task that is currently running, so the timer's onFinish can cancel it; it stays
     * null until the first task reaches onPreExecute.
     */
    public AsyncTask<Void, Integer, Boolean> send_user_info = null;
    ImageView loading_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Loaded from the app's assets and applied to every label below; registerDialog loads the
        // same font again for the dialog's views.
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title_desc = (TextView) findViewById(R.id.txt_title_desc);
        txt_email = (TextView) findViewById(R.id.txt_email);
        txt_message = (TextView) findViewById(R.id.txt_message);
        txt_send = (TextView) findViewById(R.id.txt_send);
        tos_title = (TextView) findViewById(R.id.tos_title);
        tos_item1 = (TextView) findViewById(R.id.tos_item1);
        tos_item2 = (TextView) findViewById(R.id.tos_item2);
        tos_item3 = (TextView) findViewById(R.id.tos_item3);

        email = (EditText) findViewById(R.id.email);
        phone = (EditText) findViewById(R.id.phone);

        send_btn = (RelativeLayout) findViewById(R.id.send_btn);

        loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
        loading_img = (ImageView) findViewById(R.id.loading_img);

        txt_title.setTypeface(face);
        txt_title_desc.setTypeface(face);
        txt_email.setTypeface(face);
        txt_message.setTypeface(face);
        txt_send.setTypeface(face);
        tos_title.setTypeface(face);
        tos_item1.setTypeface(face);
        tos_item2.setTypeface(face);
        tos_item3.setTypeface(face);

        txt_title.setText("ورود به حساب");
        txt_title_desc.setText("ورود به حساب کاربری شخصی");
        txt_email.setText("ایمیل:");
        txt_message.setText("شماره موبایل:");
        txt_send.setText("ورود");
        tos_title.setText("توافقنامه");
        tos_item1.setText("1- ایمیلی که در این بخش وارد می کنید باید دقیقا همان ایمیلی باشد که در کافه بازار با آن عضو هستید. این ایمیل در واقع شناسه منحصر به فرد شما برای خرید از فروشگاه است.  ");
        tos_item2.setText("2- از شماره موبایل وارد شده در این بخش برای ارسال محتوای محصولات خریداری شده استفاده خواهد شد، لذا نیاز است تا از دقیق بودن آن اطمینان حاصل کنید");
        tos_item3.setText("3- نیاز به ثبت نام از قبل وجود ندارد. برای استفاده از نرم افزار صرفا باید ایمیل و شماره موبایل خود را وارد نمایید. با انجام این کار یک نام کاربری به صورت اتوماتیک برای شما ساخته خواهد شد.");

        // The click only starts the animation; all checks are deferred to onAnimationEnd, so
        // repeated taps restart the animation rather than stacking validations.
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation anim = AnimationUtils.loadAnimation(RegisterActivity.this, R.anim.listanim);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Any exception thrown by the checks or by registerDialog is printed and
                        // swallowed, which leaves the screen as it was.
                        try {
                            // With no connection, nothing is validated and only a toast is shown.
                            if (pref.isOnline(getApplicationContext())) {

                                String emailtext = String.valueOf(email.getText());
                                String phonetext = String.valueOf(phone.getText());

                                // Every flag starts true and is cleared by one failed rule; the
                                // dialog opens only when all eight stay true.
                                boolean flag_at = true;
                                boolean flag_dot = true;
                                boolean flag_www = true;
                                boolean flag_mob = true;
                                boolean flag_mob_len = true;
                                boolean flag_space = true;
                                boolean flag_space2 = true;
                                boolean flag_domain1 = true;
                                String www = "www.";
                                String space = " ";
                                String domain1 = "gmil.";

                                // Both fields must be non-empty before any format rule runs;
                                // otherwise the else branch marks whichever is empty.
                                if (!emailtext.equals("") && !phonetext.equals("")) {

                                    // Check phone and email
                                    if (!phonetext.startsWith("09")) {
                                        flag_mob = false;
                                    }

                                    // Together with the "09" prefix this accepts input such as
                                    // "09123456789", which has 11 characters, and rejects
                                    // "9123456789", which has 10 characters and no prefix.
                                    if (phonetext.length() != 11) {
                                        flag_mob_len = false;
                                    }

                                    if (emailtext.indexOf("@") == -1) {
                                        flag_at = false;
                                    }

                                    if (emailtext.indexOf(".") == -1) {
                                        flag_dot = false;
                                    }

                                    if (emailtext.toLowerCase().contains(www.toLowerCase())) {
                                        flag_www = false;
                                    }

                                    if (emailtext.toLowerCase().contains(space.toLowerCase())) {
                                        flag_space = false;
                                    }


                                    if (phonetext.toLowerCase().contains(space.toLowerCase())) {
                                        flag_space2 = false;
                                    }

                                    // Any email containing the substring "gmil." is rejected,
                                    // without regard to where it appears.
                                    if (emailtext.toLowerCase().contains(domain1.toLowerCase())) {
                                        flag_domain1 = false;
                                    }

                                    // The email and phone error blocks are independent, so both
                                    // fields can show an error together; the phone block runs
                                    // second and therefore ends up holding focus.
                                    if (flag_at != true || flag_dot != true || flag_www != true || flag_domain1 != true || flag_space != true) {
                                        email.requestFocus();
                                        email.setError("لطفا ایمیل خود را صحیح بنویسید");
                                    }

                                    if (flag_mob != true || flag_mob_len != true || flag_space2 != true) {
                                        phone.requestFocus();
                                        phone.setError("لطفا شماره موبایل خود را بنویسید");
                                    }

                                    // Reached only when no rule failed; the server request waits
                                    // until the user confirms the dialog.
                                    if (flag_at == true && flag_dot == true && flag_mob == true && flag_mob_len == true && flag_www == true && flag_domain1 == true && flag_space == true && flag_space2 == true) {
                                        registerDialog();
                                    }

                                } else {

                                    // Same error messages as the format checks. When both fields
                                    // are empty, phone gets focus last.
                                    if (emailtext.equals("")) {
                                        email.requestFocus();
                                        email.setError("لطفا ایمیل خود را صحیح بنویسید");
                                    }

                                    if (phonetext.equals("")) {
                                        phone.requestFocus();
                                        phone.setError("لطفا شماره موبایل خود را بنویسید");
                                    }
                                }
                            } else {

                                Toast.makeText(getApplicationContext(), "اتصال اینترنتی یافت نشد، لطفا مطمئن شوید که به اینترنت متصل هستید", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Starting the animation is what eventually triggers validation through the
                // listener above.
                send_btn.startAnimation(anim);
            }
        });
    }

    public void rotateLoading() {
        // Spins the loading image 20000 degrees around its own centre over 300000 ms, which keeps
        // it turning far longer than the 20-second timeout; fillAfter keeps the final angle until
        // clearAnimation is called.
        RotateAnimation secanimation = new RotateAnimation(0f, 20000.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        // Each setInterpolator call replaces the previous one, so the DecelerateInterpolator set
        // last is the one in effect.
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        secanimation.setFillAfter(true);
        loading_img.startAnimation(secanimation);
    }

    /**
     * The negative button's listener is empty, so cancelling just dismisses the dialog and leaves
     * the form filled in.
     */
    public void registerDialog() {
        AlertDialog ad = new AlertDialog.Builder(RegisterActivity.this).create();
        ad.setMessage("تایید می‌کنم که اطلاعات وارد شده در این بخش صحیح و متعلق به من می‌باشند. ایمیل وارد شده باید دقیقا همان ایمیل شما در کافه‌بازار باشد. از شماره موبایل وارد شده جهت ارسال اطلاعات به شما استفاده خواهد شد");
        ad.setIcon(android.R.drawable.ic_menu_info_details);
        ad.setButton(AlertDialog.BUTTON_NEGATIVE, " بی‌خیال ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.setButton(AlertDialog.BUTTON_POSITIVE, " موافقم ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // From HONEYCOMB on, execute() runs tasks one after another on a serial executor;
                // the thread pool lets this task start without waiting behind other AsyncTasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new send_user_info().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new send_user_info().execute();
                }
            }
        });

        // The message and button views are looked up only after show(), because the dialog builds
        // its content views at that point.
        ad.show();
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        TextView textView = (TextView) ad.findViewById(android.R.id.message);
        TextView button1 = (TextView) ad.findViewById(android.R.id.button1);
        TextView button2 = (TextView) ad.findViewById(android.R.id.button2);

        // If any of the three views is missing, all styling is skipped rather than applied in
        // part.
        if (textView != null && button1 != null && button2 != null) {
            textView.setTypeface(face);
            button1.setTypeface(face);
            button2.setTypeface(face);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextColor(Color.parseColor("#565656"));

            button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Runs the network call off the UI thread and reports success as a Boolean that onPostExecute
     * turns into either saved preferences or an error toast.
     */
    class send_user_info extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // Offline is checked again here because the connection may drop while the dialog is
            // open; in that case the task returns false and shows the failure toast.
            if (pref.isOnline(getApplicationContext())) {

                // If the package lookup fails, vCode stays null and is still passed as the
                // versioncode parameter.
                String vCode = null;
                try {
                    vCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The endpoint is not fixed in code; it is read from the "register_url" preference
                // each time the task runs.
                RestClient client = new RestClient(pref.getSettingV2_string(RegisterActivity.this, "register_url"));
                // The fields are read again at send time, so edits made while the dialog was open
                // are what get sent.
                client.AddParam("mail", String.valueOf(email.getText()));
                client.AddParam("phone", String.valueOf(phone.getText()));
                client.AddParam("versioncode", vCode);
                String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
                client.AddParam("androidid", android_id);
                String os_version = String.valueOf(android.os.Build.VERSION.SDK_INT);
                client.AddParam("osversion", os_version);
                // Sends the numeric status code returned by Play Services, not a yes/no value.
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                client.AddParam("googleplaystatus",String.valueOf(api.isGooglePlayServicesAvailable(getApplicationContext())));
                try {
                    // Success means only that Execute did not throw; the response body is not
                    // inspected here.
                    client.Execute(RestClient.RequestMethod.POST);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Publishes this instance so the timer created below can cancel it.
            send_user_info = this;
            // A 20-second watchdog ticking every second; onTick does nothing, and only onFinish
            // acts.
            countdownTimer = new CountDownTimer(20000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {

                    Toast.makeText(RegisterActivity.this, "خطا: ارسال اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید و دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                    // After cancel(true), AsyncTask does not call onPostExecute, so this handler
                    // alone hides the overlay and stops the spinner in the timeout case.
                    send_user_info.cancel(true);
                    loadinglayout.setVisibility(View.INVISIBLE);
                    loading_img.clearAnimation();
                }
            };

            // The timer starts before the overlay appears; bringToFront raises the overlay above
            // the form while the request runs.
            countdownTimer.start();
            rotateLoading();
            loadinglayout.setVisibility(View.VISIBLE);
            loadinglayout.bringToFront();
        }

        @Override
        protected void onPostExecute(Boolean send_result) {

            // Reads the fields before any branch because they are needed only when the send
            // succeeds.
            String emailtext = String.valueOf(email.getText());
            String phonetext = String.valueOf(phone.getText());

            // Stops the watchdog so it cannot show the timeout toast after a result has already
            // arrived.
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }

            // On failure the overlay is hidden and the screen stays open, so the user can try
            // again with the same input.
            if (!send_result) {
                loadinglayout.setVisibility(View.INVISIBLE);
                loading_img.clearAnimation();
                Toast.makeText(getApplicationContext(), "خطا: ارسال اطلاعات انجام نشد! لطفا اتصال اینترنت خود را بررسی نمایید و دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                return;
            }

            // The values are saved only after the server call completes without an exception.
            pref.setEmail(RegisterActivity.this, emailtext);
            pref.setPhone(RegisterActivity.this, phonetext);

            loadinglayout.setVisibility(View.INVISIBLE);
            loading_img.clearAnimation();

            Toast.makeText(getApplicationContext(), "تبریک! شما با موفقیت به حساب خود وارد شدید.", Toast.LENGTH_LONG).show();

            // The caller receives RESULT_OK with the extra "register" set to "ok"; after finish(),
            // no result is set on any other path.
            Intent data = new Intent();
            data.putExtra("register","ok");
            setResult(Activity.RESULT_OK, data);

            finish();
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
    protected void onResume() {
        super.onResume();
        // Resets the shared static counter on Havashenas to zero each time this screen returns to
        // the foreground.
        Havashenas.runningCounter = 0;
    }
}
