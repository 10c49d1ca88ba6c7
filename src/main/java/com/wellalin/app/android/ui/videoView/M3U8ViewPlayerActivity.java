/*
 * Plays a stream link with the Vitamio player. onCreate checks the native libraries, reads the
 * "video_link" extra, binds the views and calls loadSubtitles. Playback is configured only in the
 * onSubtitlesReady override. A touch shows the action bar, and a Timer posts through hideHandler
 * to hide it again 3 seconds later on the main thread. Info callbacks pause playback and show a
 * spinner and rate labels while buffering, then restart playback when buffering ends.
 */
package com.wellalin.app.android.ui.videoView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellalin.app.android.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.RssHelper;

/**
 * Shows the M3U8 stream videos using vitamio native player.
 */
public class M3U8ViewPlayerActivity extends SubtitleVideoActivity
        implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    private String videoLink = "";
    private String videoName = "";
    private VideoView videoView;
    private TextView downloadRateView, loadRateView;
    private ProgressBar progressBar;
    private TextView backButton;
    private TextView titleView;
    private RelativeLayout actionBar;
    private Timer hideTimer;
    private boolean controlsVisible;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity. The timer
     * thread's message therefore runs toggleControls on the UI thread, where view changes are
     * allowed.
     */
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            M3U8ViewPlayerActivity.this.toggleControls();
        }
    };

    private void setupActionBar() {
        actionBar = (RelativeLayout) findViewById(R.id.actionbar);
        titleView = (TextView) findViewById(R.id.ab_title);

        backButton = (TextView) findViewById(R.id.action_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.back_action);
        backButton.setOnClickListener(backClickListener);
        // The bar starts hidden with controlsVisible false, so the first toggle shows it.
        controlsVisible = false;
        actionBar.setVisibility(View.GONE);

        videoName = getIntent().getStringExtra("video_name");
        titleView.setText(videoName);
    }

    /**
     * Each call makes a new Timer and stores it in hideTimer so toggleControls can cancel it. The
     * local copy lets the task cancel its own timer thread even if hideTimer is reassigned later.
     */
    private void scheduleHide() {
        final Timer timer = hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            public void run() {
                M3U8ViewPlayerActivity.this.hideHandler.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 3000);
    }

    /**
     * A hide always follows a show, because controlsVisible starts false. This means hideTimer has
     * been set before the else branch cancels it.
     */
    private void toggleControls() {
        controlsVisible = !controlsVisible;
        if (controlsVisible) {
            actionBar.setVisibility(View.VISIBLE);
            scheduleHide();
        } else {
            actionBar.setVisibility(View.GONE);
            hideTimer.cancel();
        }
    }

    @Override
    protected void onSubtitlesReady() {
        Uri uri = Uri.parse(videoLink);
        videoView.setVideoURI(uri);
        // The surface format is set after the URI and before playback settings. The quality
        // argument is passed through as given.
        videoView.getHolder().setFormat(PixelFormat.RGBX_8888);
        videoView.setVideoQuality(0);
        videoView.setMediaController(new MediaController(this));
        videoView.requestFocus();
        videoView.setOnInfoListener(this);
        videoView.setOnBufferingUpdateListener(this);
        // Once the stream is prepared, the speed is reset to normal (1.0).
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setPlaybackSpeed(1.0f);
            }
        });
    }

    @Override
    protected void refreshSubtitle() {
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native libraries are checked before any layout or player is touched.
        io.vov.vitamio.LibsChecker.checkVitamioLibs(this);
        setContentView(R.layout.m3u8_video_player_view);
        if (getIntent() == null) {
            RssHelper.showLinkError(this);
            return;
        } else {
            Bundle bundle = getIntent().getExtras();
            // A missing bundle leaves videoLink null. The isEmpty check below catches that only
            // after the views are bound.
            videoLink = bundle == null ? null : bundle.getString("video_link");
        }
        setupActionBar();
        videoView = (VideoView) findViewById(R.id.buffer);

        progressBar = (ProgressBar) findViewById(R.id.probar);

        downloadRateView = (TextView) findViewById(R.id.download_rate);
        loadRateView = (TextView) findViewById(R.id.load_rate);

        captionImage = (ImageView) findViewById(R.id.ab_caption);
        captionImage.setVisibility(View.VISIBLE);
        captionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubtitleMenu(captionImage);
            }
        });

        // A null or empty link shows the error and never reaches loadSubtitles, so no playback is
        // set up.
        if (TextUtils.isEmpty(videoLink)) {
            RssHelper.showLinkError(this);
            return;
        }
        loadSubtitles();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch only shows the bar when it is hidden. Hiding is left to the timer, so taps while
        // the bar is visible do not extend the 3 seconds. The null check covers an early return
        // from onCreate, before the bar is found.
        if (actionBar != null && actionBar.getVisibility() == View.GONE) {
            toggleControls();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percent is shown as given, for example 42 becomes "42%".
        loadRateView.setText(percent + "%");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                // The player is paused only if it is playing. The rate labels are cleared before
                // being shown so stale values do not flash.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    progressBar.setVisibility(View.VISIBLE);
                    downloadRateView.setText("");
                    loadRateView.setText("");
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Playback restarts on every buffering end, even if the start event found the
                // player not playing.
                videoView.start();
                progressBar.setVisibility(View.GONE);
                downloadRateView.setVisibility(View.GONE);
                loadRateView.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // extra is shown as kb/s with trailing spaces, for example 256 becomes "256kb/s
                // ".
                downloadRateView.setText("" + extra + "kb/s" + "  ");
                break;
        }
        // true is returned for every info code, including codes not handled above.
        return true;
    }
}
