/*
 * Full-screen activity that either plays a video ad or shows a poll, picked by the "poll" intent
 * extra. onCreate reads the "path" extra and the static VideoAdConfig.current, builds the layout,
 * and then posts a PrepareVideoTask that starts playback after onCreate returns. Every piece of
 * screen state lives in one QuizVideoView, which the key, back and focus handlers all read and
 * change. If the path or config is unusable, onCreate sets OBRANOR_RESULT_FAILED and calls
 * finishWithDialog. The back key finishes or pauses with a result code that depends on the
 * replaying flag and on whether the overlay image is showing.
 */
package ir.obranor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 *
 * Full screen activity that plays a video ad, or shows a poll when started with the "poll" extra.
 *
 */
public class VideoActivity extends Activity implements Proguard {
    /**
     * Set in onCreate. The handlers below read it, so they depend on onCreate having run first.
     */
    QuizVideoView quizView = null;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        // Volume keys refresh the icon on key-up and consume the event. All other keys go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            quizView.updateVolumeIcon();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // The checks run in this order: a replay in progress ends with OK whatever the overlay
        // shows, and a visible overlay leads to the paused state with OK. Only when neither holds
        // can a confirmation dialog appear.
        if (quizView.replaying) {
            quizView.resultCode = Obranor.OBRANOR_RESULT_OK;
            quizView.finishWithDialog();
        } else if (quizView.overlayImage.getVisibility() == View.VISIBLE) {
            quizView.resultCode = Obranor.OBRANOR_RESULT_OK;
            quizView.showPausedState();
        } else {
            // When exit is not allowed and this is not a poll, back is ignored. Otherwise a dialog
            // shows config.message with a positive and a negative button.
            if ((quizView.config.exitAllowed) || (quizView.isPoll)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(quizView.config.message);
                builder.setPositiveButton("بله", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The overlay is checked again when the button is pressed, not when the
                        // dialog opened. Visible gives OK and the paused state, and hidden gives
                        // USER_CANCEL and finishes.
                        if (quizView.overlayImage.getVisibility() == View.VISIBLE) {
                            quizView.resultCode = Obranor.OBRANOR_RESULT_OK;
                            quizView.showPausedState();
                        } else {
                            quizView.resultCode = Obranor.OBRANOR_RESULT_USER_CANCEL;
                            quizView.finishWithDialog();
                        }
                    }
                });
                builder.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Resumes the video that was paused when the dialog opened. Removing
                        // countdownTask before posting it leaves only one copy in the queue. Any
                        // error is ignored.
                        try {
                            if (!quizView.isPoll) {
                                quizView.videoView.start();
                                quizView.handler.removeCallbacks(quizView.countdownTask);
                                quizView.handler.post(quizView.countdownTask);
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
                builder.show();
                // Only the video layout creates videoView, so the poll check keeps pause from
                // running on a view that does not exist.
                if (!quizView.isPoll) {
                    quizView.videoView.pause();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Any exception is ignored here, including a focus change before quizView or its videoView
        // exists, for example on the failure path of onCreate.
        try {
            if (!quizView.isPoll) {
                // Losing focus pauses playback. Regaining focus resumes it only if the video was
                // playing when focus was lost.
                if (!hasFocus) {
                    // remember whether the video was paused because focus was lost
                    quizView.pausedByFocus = quizView.videoView.isPlaying();
                    quizView.videoView.pause();
                } else if (quizView.pausedByFocus) {
                    quizView.videoView.start();
                    // As in onBackPressed, the countdown is removed before it is posted so that
                    // resuming never queues two copies.
                    quizView.handler.removeCallbacks(quizView.countdownTask);
                    quizView.handler.post(quizView.countdownTask);
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        quizView = new QuizVideoView(this);
        // The launching intent must carry extras, since getExtras() is used without a check. If
        // "poll" is missing, getBoolean returns false and the video layout is built.
        quizView.isPoll = quizView.activity.getIntent().getExtras().getBoolean("poll");
        if (quizView.isPoll) {
            quizView.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            quizView.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Clears the viewing progress so that every launch starts from zero.
        quizView.viewedTime = 0;
        quizView.completed = false;
        // Read from the static VideoAdConfig.current, so it has to be set before launch. A null or
        // invalid config, or an empty or missing "path", ends with OBRANOR_RESULT_FAILED.
        quizView.config = VideoAdConfig.current;
        String path = quizView.activity.getIntent().getExtras().getString("path");
        // All four conditions must hold; otherwise the else branch finishes with FAILED before any
        // view is created.
        if (path != null && !path.equals("") && quizView.config != null && quizView.config.isValid()) {
            quizView.adInfo = quizView.config.adInfo;
            quizView.rootLayout = new RelativeLayout(quizView.activity);
            quizView.rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            quizView.rootLayout.setBackgroundColor(Color.TRANSPARENT);
            quizView.rootLayout.setGravity(Gravity.CENTER);
            quizView.overlayImage = new ImageView(quizView.activity);
            // The overlay image is made in both modes, hidden, because onBackPressed reads its
            // visibility even for a poll.
            quizView.overlayImage.setVisibility(View.GONE);
            if (quizView.isPoll) {
                quizView.buildPollLayout();
            } else {
                quizView.videoView = new MeasuredVideoView(quizView.activity);
                quizView.videoView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                quizView.rootLayout.addView(quizView.videoView);

                // A hidden, non-focusable WebView that shows the slide image over the video. Its
                // touch and click listeners are given quizView.
                quizView.imageWebView = new WebView(quizView.activity);
                quizView.imageWebView.getSettings().setLoadWithOverviewMode(true);
                quizView.imageWebView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                quizView.imageWebView.setFocusable(false);
                quizView.imageWebView.setFocusableInTouchMode(false);
                quizView.imageWebView.setInitialScale(100);
                quizView.imageWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                quizView.imageWebView.setScrollbarFadingEnabled(false);
                quizView.imageWebView.setBackgroundColor(Color.TRANSPARENT);
                quizView.imageWebView.setVerticalScrollBarEnabled(false);
                quizView.imageWebView.setHorizontalScrollBarEnabled(false);
                quizView.imageWebView.getSettings().setUseWideViewPort(false);
                String html = "<meta name='viewport' content='user-scalable=no'/><body style='align:center;margin:0;padding:0;'><img width=100% heigth=100% src=\"file://"
                        + quizView.config.slideImagePath + "\">";
                quizView.imageWebView.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
                quizView.imageWebView.setVisibility(View.GONE);
                quizView.imageWebView.setOnTouchListener(new TouchListener(quizView));
                quizView.imageWebView.setOnClickListener(new OpenLinkClickListener(quizView));
                quizView.rootLayout.addView(quizView.imageWebView);

                quizView.progressView = new CircleProgressView(quizView.activity);
                // Every control is sized from 13% of the screen height. For a height of 1080 px:
                // size = 140, stroke = 14, close button = 112 px square with a 14 px margin,
                // volume icon = 84 px.
                int size = (int) (ObranorUtils.getScreenHeight(quizView.activity) * 0.13F);
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(size, size);
                // The circular progress sits at the bottom-left corner.
                progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                progressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                quizView.progressView.setLayoutParams(progressParams);
                quizView.progressView.setFinishedStrokeWidth(size / 10);
                quizView.progressView.setUnfinishedStrokeWidth(size / 10);
                quizView.progressView.setFinishedStrokeColor(Color.LTGRAY);
                quizView.progressView.setUnfinishedStrokeColor(Color.TRANSPARENT);
                quizView.progressView.setTextColor(Color.LTGRAY);
                quizView.rootLayout.addView(quizView.progressView);

                int margin = (int) (size * 0.1);
                // The overlay image is 80% of size and sits at the top-right corner, inset by the
                // margin from the top and the right.
                RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((int) (size * 0.8), (int) (size * 0.8));
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                closeParams.setMargins(0, margin, margin, 0);
                quizView.overlayImage.setLayoutParams(closeParams);
                quizView.overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // decodeFile returns null when the cached file is missing or cannot be decoded,
                // and the overlay is then left without a bitmap.
                quizView.overlayImage.setImageBitmap(BitmapFactory.decodeFile(ObranorUtils.getImageCachePath(quizView.activity, "clbn")));
                quizView.overlayImage.setVisibility(View.GONE);
                quizView.overlayImage.setOnClickListener(new ReplayClickListener(quizView));
                quizView.rootLayout.addView(quizView.overlayImage);

                // The music stream's maximum volume is read once and stored on quizView.
                quizView.audioManager = (AudioManager) quizView.activity.getSystemService(Context.AUDIO_SERVICE);
                quizView.maxVolume = quizView.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                quizView.volumeIcon = new ImageView(quizView.activity);
                RelativeLayout.LayoutParams volumeParams = new RelativeLayout.LayoutParams((int) (size * 0.6), (int) (size * 0.6));
                volumeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                volumeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                volumeParams.setMargins(margin, margin, 0, 0);
                quizView.volumeIcon.setLayoutParams(volumeParams);
                quizView.volumeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                quizView.volumeIcon.setOnClickListener(new VolumeClickListener(quizView));
                // Called only after audioManager, maxVolume and volumeIcon have all been assigned.
                quizView.updateVolumeIcon();
                quizView.rootLayout.addView(quizView.volumeIcon);
            }
            // Set only once the whole tree has been built, so the first layout already includes
            // every child.
            quizView.activity.setContentView(quizView.rootLayout);
            if (!quizView.isPoll) {
                try {
                    // Playback starts in a posted task that runs after onCreate returns. This
                    // catch covers only the posting; errors inside PrepareVideoTask are not caught
                    // here.
                    quizView.handler.post(new PrepareVideoTask(quizView, path));
                } catch (Exception ex) {
                    // Reached only when posting the task fails, and the result is reported as
                    // FAILED.
                    quizView.resultCode = Obranor.OBRANOR_RESULT_FAILED;
                    quizView.finishWithDialog();
                }
            }
        } else {
            // Covers a missing or empty path and a null or invalid config. No views are built, and
            // finishWithDialog runs with FAILED.
            quizView.resultCode = Obranor.OBRANOR_RESULT_FAILED;
            quizView.finishWithDialog();
        }
    }
}
