/*
 * Runs one quiz-style ad in two modes. In video mode, PreparedListener posts countdownTask and
 * progressTask; countdownTask raises viewedTime and shows the overlay, and the click listeners
 * then lead to showPausedState or finishWithDialog. In poll mode, buildPollLayout shows the first
 * question, and answerClickListener steps through the rest and finishes after the last one. Both
 * modes leave through finishWithDialog, which calls checkViewState, reports the view at most once
 * through completed, shows an optional dialog and ends in finishActivity. adInfo, config,
 * videoView and the other playback views are not set by the constructor and must be assigned
 * before any of this runs.
 */
package ir.obranor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Drives one quiz-style video ad: plays the video, tracks the furthest second watched, then walks
 * the user through adInfo.questions and reports the outcome through resultCode. The handler posts
 * the work on the main thread, where reportViewedTask also sets completed.
 */
final class QuizVideoView {
    VideoActivity activity;
    AdInfo adInfo;
    VideoAdLoader config;

    MeasuredVideoView videoView;
    WebView imageWebView;
    CircleProgressView progressView;
    RelativeLayout rootLayout;
    TextView questionText;
    EditText answerInput;
    ImageView volumeIcon;
    ImageView overlayImage;
    LinearLayout startLayout;
    LinearLayout answersLayout;
    ScrollView scrollView;
    TextView counterText;
    /**
     * Position in adInfo.questions of the question on screen; answerClickListener raises it before
     * reading the next question.
     */
    int questionIndex = 0;
    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so this object
     * must be created on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler();
    /**
     * Both durations are written by PreparedListener; durationSeconds is the truncated
     * whole-second value.
     */
    int durationMillis;
    int durationSeconds;
    int screenHeight;
    int textColor;
    /**
     * Handed both to activity.setResult and to config.resultListener, so it must hold its final
     * value before finishWithDialog and finishActivity run.
     */
    int resultCode;
    /**
     * Once true, finishWithDialog and showPausedState stop posting reportViewedTask, so the view
     * is reported at most once per session.
     */
    boolean completed;
    boolean isPoll;
    /**
     * True after showPausedState; while set, VolumeClickListener restarts the video and
     * ReplayClickListener closes the ad.
     */
    boolean replaying;
    /**
     * Furthest whole second of playback reached; zero makes checkViewState mark a video view as
     * failed (a poll plays no video).
     */
    int viewedTime;
    /**
     * Answer ids separated by a bar, for example 2|1|3 after three answers once the trailing bar
     * is removed.
     */
    String answerLog = "";
    ArrayList<TextView> answerViews = new ArrayList<>();
    AudioManager audioManager;
    int maxVolume;
    int currentVolume;
    boolean mediaError;
    /**
     * Armed by PreparedListener and cleared once the overlay has been shown, so the overlay
     * appears at most once per arming.
     */
    boolean pendingOverlay = false;

    QuizVideoView(VideoActivity activity) {
        this.activity = activity;

    }


    Runnable countdownTask = new Runnable() {
        public void run() {
            // Remaining whole seconds are shown: with durationSeconds 30 and a position of 12400
            // ms, second is 12 and the text is 18.
            int second = videoView.getCurrentPosition() / 1000;
            progressView.setText(String.valueOf(durationSeconds - second));

            if (second > viewedTime) {
                viewedTime = second;
            }

            // Checked by equality on each tick, so the overlay appears on the tick whose whole
            // second matches showAtSecond.
            if (pendingOverlay && adInfo.showAtSecond == second) {
                overlayImage.setVisibility(View.VISIBLE);
                pendingOverlay = false;
            }

            // The loop stops itself once playback pauses or ends, so a resumed video needs a fresh
            // post, as VolumeClickListener does.
            if (videoView.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    boolean pausedByFocus = false;

    Runnable progressTask = new Runnable() {
        public void run() {
            // The ring counts down in milliseconds against the maximum set to durationMillis,
            // updating every 50 ms while the video plays.
            progressView.setProgress(durationMillis - videoView.getCurrentPosition());
            if (videoView.isPlaying()) {
                handler.postDelayed(this, 50);
            }
        }
    };
    private Runnable unusedTask = new Runnable() {
        public void run() {
            new Thread(new Runnable() {
                public void run() {
                }
            }).start();
        }
    };
    Runnable feedbackTask = new Runnable() {
        public void run() {
            new Thread(new Runnable() {
                public void run() {
                }
            }).start();


        }
    };
    /**
     * Off the main thread, sends event 6 when isPoll is set and 5 otherwise; failures are
     * ignored.
     */
    Runnable reportShownTask = new Runnable() {
        public void run() {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        AdEventSender.getInstance(activity).send(adInfo, isPoll ? 6 : 5);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    };
    Runnable reportViewedTask = new Runnable() {
        public void run() {
            // Set on the posting thread before the network work starts, so a second check of
            // completed right after this runs already sees true.
            completed = true;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (!isPoll) {
                            AdEventSender sender = AdEventSender.getInstance(activity);
                            // viewedTime is read when this inner thread runs, not when the task
                            // was posted; polls send nothing and only set completed.
                            new Thread(new VideoLengthReportTask(sender, adInfo, viewedTime)).start();

                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    };

    View.OnClickListener answerClickListener = new View.OnClickListener() {
        public void onClick(View view) {


            // Advanced before the bound check: with 3 questions the first two taps rebuild the
            // answers, and the third tap makes the index 3, which equals the size and finishes.
            questionIndex++;
            // Answer views carry ids starting at 1 for their position, so the first answer logs 1.
            answerLog += view.getId() + "|";
            if (questionIndex < adInfo.questions.size()) {
                ConfigHolder holder = adInfo.questions.get(questionIndex);
                questionText.setText(holder.text);
                // answers
                answersLayout.removeAllViews();
                answerViews.clear();
                for (int i = 0; i < holder.items.length; i++) {
                    TextView answerView = new TextView(activity);
                    answerView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) (screenHeight * 0.1)
                    ));
                    answerView.setTextColor(textColor);
                    answerView.setGravity(Gravity.CENTER);
                    answerView.setText(holder.items[i]);
                    answerView.setOnClickListener(answerClickListener);
                    answerView.setId(i + 1);
                    answerViews.add(answerView);
                    answersLayout.addView(answerView);
                }
                // Shows the one-based question number before the total; the second of four
                // questions shows 2, then 4.
                counterText.setText((questionIndex + 1) + " از " + adInfo.questions.size());

            } else {
                // drop the trailing separator
                answerLog = answerLog.substring(0, answerLog.length() - 1);
                Toast.makeText(activity, "با تشکر", Toast.LENGTH_SHORT).show();
                handler.post(reportViewedTask);
                // Set before finishWithDialog so that checkViewState can still change it to failed
                // when the device is offline.
                resultCode = Obranor.OBRANOR_RESULT_OK;

                finishWithDialog();
            }
        }
    };

    void updateVolumeIcon() {
        // Re-reads the real stream volume, so the icon matches the device even when the volume
        // changed outside this view.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (currentVolume == 0) {
            volumeIcon.setImageBitmap(BitmapFactory.decodeFile(ObranorUtils.getImageCachePath(activity, "mubn")));
        } else {
            volumeIcon.setImageBitmap(BitmapFactory.decodeFile(ObranorUtils.getImageCachePath(activity, "subn")));
        }
    }

    /**
     * Builds the poll screen inside rootLayout. A full-screen background image sits under a top
     * bar that takes 20% of the screen height (id 2000). Below that bar is a scroll area of 60%
     * holding the question at 15% and each answer at 10%, and a bottom counter takes 20%. With a
     * 2000 px screen these are 400, 1200, 300 and 200 px. adInfo.questions must hold at least one
     * question, since the first is read unchecked.
     */
    @SuppressLint("SetTextI18n")
    void buildPollLayout() {
        // Color.parseColor throws IllegalArgumentException unless adInfo.color is 6 or 8 hex
        // digits, and the whole layout build then stops.
        textColor = Color.parseColor("#" + adInfo.color);
        config.reloadPending = true;
        rootLayout.setBackgroundColor(Color.WHITE);
        screenHeight = ObranorUtils.getScreenHeight(activity);

        ImageView slideImage = new ImageView(activity);
        slideImage.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        slideImage.setScaleType(ImageView.ScaleType.FIT_XY);
        slideImage.setImageBitmap(
                BitmapFactory.decodeFile(config.imagePath)
        );
        rootLayout.addView(slideImage);

        scrollView = new ScrollView(activity);
        RelativeLayout.LayoutParams scrollLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.6)
        );
        // The rule points at the top bar's id 2000; RelativeLayout resolves it among its children
        // at layout time, so the top bar being added later does not matter.
        scrollLayoutParam.addRule(RelativeLayout.BELOW, 2000);
        scrollView.setLayoutParams(scrollLayoutParam);

        LinearLayout questionLayout = new LinearLayout(activity);
        // FrameLayout parameters are used because the parent is a ScrollView, which lays out its
        // child as a FrameLayout does.
        questionLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        questionLayout.setGravity(Gravity.CENTER);
        questionLayout.setOrientation(LinearLayout.VERTICAL);

        // question
        questionText = new TextView(activity);
        questionText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.15)
        ));
        questionText.setTextColor(textColor);
        questionText.setGravity(Gravity.CENTER);
        questionLayout.addView(questionText);
        ConfigHolder holder = adInfo.questions.get(questionIndex);
        questionText.setText(holder.text);

        // answers
        answersLayout = new LinearLayout(activity);
        answerViews.clear();
        answersLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < holder.items.length; i++) {
            TextView answerView = new TextView(activity);
            answerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (screenHeight * 0.1)
            ));
            answerView.setTextColor(textColor);

            answerView.setGravity(Gravity.CENTER);
            answerView.setText(holder.items[i]);
            answerView.setOnClickListener(answerClickListener);
            answerView.setId(i + 1);
            answerViews.add(answerView);

            answersLayout.addView(answerView);
        }
        questionLayout.addView(answersLayout);


        // add to scroll
        scrollView.addView(questionLayout);

        LinearLayout player = new LinearLayout(activity);
        player.setId(2000);
        RelativeLayout.LayoutParams videoViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.2)
        );
        videoViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        player.setLayoutParams(videoViewParam);

        rootLayout.addView(player);
        rootLayout.addView(scrollView);

        LinearLayout counterLayout = new LinearLayout(activity);
        counterLayout.setOrientation(LinearLayout.VERTICAL);
        counterLayout.setGravity(Gravity.CENTER);
        counterText = new TextView(activity);
        counterText.setTextColor(textColor);
        counterText.setGravity(Gravity.CENTER);
        counterText.setText("1 از " + adInfo.questions.size());
        counterLayout.addView(counterText);

        RelativeLayout.LayoutParams counterLayoutParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (screenHeight * 0.2)
        );
        counterLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        counterLayout.setLayoutParams(counterLayoutParam);

        rootLayout.addView(counterLayout);


        // With an intro text, the questions and counter stay hidden until the start button is
        // tapped; with an empty intro they show at once.
        if (!adInfo.intro.equals("")) {
            scrollView.setVisibility(View.GONE);
            counterLayout.setVisibility(View.GONE);

            startLayout = new LinearLayout(activity);
            startLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            ));
            startLayout.setOrientation(LinearLayout.VERTICAL);
            startLayout.setGravity(Gravity.CENTER);

            TextView introText = new TextView(activity);
            introText.setTextColor(textColor);
            introText.setGravity(Gravity.CENTER);
            introText.setText(adInfo.intro);
            introText.setId(111);
            startLayout.addView(introText);


            Button startButton = new Button(activity);
            startButton.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            startButton.setGravity(Gravity.CENTER);
            startButton.setText("شروع");
            startLayout.addView(startButton);
            startButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            startLayout.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                            counterLayout.setVisibility(View.VISIBLE);
                        }
                    }
            );

            rootLayout.addView(startLayout);
        }

        // Reports the poll as shown once its layout is built; this takes the place of the post
        // PreparedListener makes for videos.
        handler.post(reportShownTask);
    }

    /**
     * Ends playback and shows the end state. checkViewState runs first so that a video with no
     * watched second is marked failed and not reported. Pausing also stops countdownTask and
     * progressTask, because both stop reposting once the video is no longer playing.
     */
    void showPausedState() {
        checkViewState();
        videoView.pause();
        replaying = true;
        // A slide path of 0 means no end card, so the ad closes at once; otherwise the overlay and
        // web view replace the video.
        if (config.slideImagePath.equals("0")) {
            finishWithDialog();
        } else {
            overlayImage.setVisibility(View.VISIBLE);
            imageWebView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            // The button gets the replay image, matching VolumeClickListener's restart branch
            // while replaying is true.
            volumeIcon.setImageBitmap(
                    BitmapFactory.decodeFile(
                            ObranorUtils.getImageCachePath(activity, "rlbn")
                    )
            );
            if (!completed && !isPoll) {
                handler.post(reportViewedTask);
            }
        }


    }


    /**
     * Closes the ad. checkViewState runs first, the view is reported once if that is still needed,
     * and the result is set on the activity before anything finishes. When config.mobile is
     * present and the device is online, a dialog with a signed-number field is shown first, and
     * each way out of the dialog ends in finishActivity.
     */
    void finishWithDialog() {
        checkViewState();
        AdData.videoShowing = false;
        if (!completed && !isPoll) {
            handler.post(reportViewedTask);
        }
        Intent resultIntent = new Intent();
        activity.setResult(resultCode, resultIntent);
        if (config.mobile != null && ObranorUtils.isOnline(activity)) {

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(config.mobile);
            alert.setPositiveButton("بستن", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finishActivity();
                }
            });
            alert.setNegativeButton("تایید", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Reads the field created below, which exists before show is called and so
                    // before either button can be pressed.
                    if (answerInput.getText().toString().length() > 0) {
                        handler.post(feedbackTask);
                    }
                    dialog.dismiss();
                    finishActivity();
                }
            });
            // Back or a tap outside cancels the dialog and finishes as the buttons do; the buttons
            // dismiss it, which does not fire this listener, so finishActivity runs once.
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finishActivity();
                }
            });
            // A new field is made on each call, so the button listeners read this call's input.
            answerInput = new EditText(activity);
            answerInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            answerInput.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            alert.setView(answerInput);
            alert.show();

        } else {
            finishActivity();
        }

    }

    /**
     * The listener hears the same resultCode that was passed to setResult, before the activity
     * finishes.
     */
    void finishActivity() {
        if (config.resultListener != null) {
            config.resultListener.onResult(resultCode);
        }
        activity.finish();
    }


    /**
     * Being offline, or a video that never reached a whole second, forces a failed result. It also
     * sets completed, which keeps callers from then posting reportViewedTask, so an OK from an
     * earlier step is overridden too.
     */
    private void checkViewState() {
        if (
                !ObranorUtils.isOnline(activity) ||
                        (viewedTime == 0 && !isPoll)
                ) {
            resultCode = Obranor.OBRANOR_RESULT_FAILED;
            completed = true;
        }
    }


}
