/*
 * Plays an entry's video in the platform VideoView with a custom controller. A copy in the
 * download directory is preferred over the intent's link. onCreate reads the entry and link, sets
 * up the action bar, download and caption buttons, and starts two 1-second timers that update the
 * time labels and the seek bar on the UI thread. The seek bar is treated as thousandths of the
 * duration, and subtitle text follows its progress. A local broadcast receiver keeps the download
 * button and spinner in step with download updates. onPause and onResume pause playback and resume
 * it at the same position.
 */
package com.wellalin.app.android.ui.videoView;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.wellalin.app.android.R;
import com.wellalin.app.android.download.DownloadService;
import com.wellalin.app.android.download.DownloadUtils;
import com.wellalin.app.android.entry.Entry;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.EntryStore;
import unnamed.RssHelper;
import unnamed.TimeFormatter;

public class Mp4VideoViewActivity extends SubtitleVideoActivity implements SeekBar.OnSeekBarChangeListener {
    private String videoName = "";
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    protected VideoView videoView;
    protected RelativeLayout videoFrame;
    protected ImageButton playPauseButton;
    protected String currentUrl;
    protected ProgressBar progressBar;
    protected SeekBar seekBar;
    LocalBroadcastManager broadcastManager;
    private TextView backButton;
    private RelativeLayout actionBar;
    private Timer hideTimer;
    /**
     * Mirrors whether the action bar and controller are shown. It starts false, matching the
     * INVISIBLE state set at the end of onCreate.
     */
    private boolean controlsVisible;
    /**
     * Set by the prepared listener. Until then onTouchEvent returns false instead of passing the
     * touch to the superclass.
     */
    private boolean prepared;
    private String videoLink;
    private Timer positionTimer, progressTimer;
    private TimerTask positionTask, progressTask;
    private LinearLayout controllerLayout;
    private TextView totalTimeView, currentTimeView;
    private TextView subtitleView;
    private TextView titleView;
    /**
     * -1 means there is nothing to resume. Any other value is a position in ms that onResume seeks
     * to.
     */
    private int savedPosition;

    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Mp4VideoViewActivity.this.toggleControls();
        }
    };

    /**
     * INVISIBLE rather than GONE is used when hiding, so the controller keeps its layout space.
     */
    private void setControlsVisibility(int visibility) {
        seekBar.setVisibility(visibility);
        playPauseButton.setVisibility(visibility);
        totalTimeView.setVisibility(visibility);
        currentTimeView.setVisibility(visibility);
        controllerLayout.setVisibility(visibility);
    }

    /**
     * With the same URL and an existing view, playback resumes without resetting the source.
     * Otherwise the URI is replaced and duration is read straight after start, before preparation,
     * so it may be the -1 "unknown" value until the timers refresh it. Any exception stops
     * playback.
     */
    private void playUrl(String url) {
        try {
            if (url.equals(currentUrl) && videoView != null) {
                videoView.start();
                videoView.requestFocus();
            } else {
                currentUrl = url;
                videoView.setVideoURI(Uri.parse(url));
                videoView.start();
                videoView.requestFocus();
                duration = videoView.getDuration();
            }
        } catch (Exception exception) {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }
    }

    /**
     * True only when a stored entry exists for this URL and its file is present on disk.
     */
    private boolean hasDownloadedFile() {
        String path = getLocalFilePath();
        return path != null;
    }

    private String getLocalFilePath() {
        // entry is the base-class field set from the "entry_extra" extra in onCreate, so this
        // lookup needs onCreate to have run first.
        Entry localEntry = EntryStore.findEntryByUrl(this, entry.getUrl());
        if (localEntry == null) {
            return null;
        }
        // For example, a stored file name "a.mp4" gives the video directory, the platform
        // separator, then "a.mp4".
        String localPath = DownloadUtils.getVideoDir() + File.separator + localEntry.getFileName();
        boolean exists = (new File(localPath)).exists();
        if (!exists) {
            return null;
        } else {
            return localPath;
        }
    }

    /**
     * Follows the same resume-or-reload rule as playUrl, but uses the intent's link. A null or
     * empty link shows a toast and starts nothing.
     */
    private void playLink() {
        try {
            String uriRef = this.videoLink;
            if (uriRef == null || uriRef.length() == 0) {
                Toast.makeText(this, R.string.not_load_link, Toast.LENGTH_LONG).show();
            } else {
                if (uriRef.equals(currentUrl) && videoView != null) {
                    videoView.start();
                    videoView.requestFocus();
                } else {
                    currentUrl = uriRef;
                    videoView.setVideoURI(Uri.parse(uriRef));
                    videoView.start();
                    videoView.requestFocus();
                    duration = videoView.getDuration();
                }
            }
        } catch (Exception exception) {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }
    }

    /**
     * Must run after entry is read, because setupDownloadButton uses it. It also runs before
     * videoView and the controller views are found in onCreate.
     */
    private void setupViews() {

        actionBar = (RelativeLayout) findViewById(R.id.actionbar);
        titleView = (TextView) findViewById(R.id.ab_title);
        backButton = (TextView) findViewById(R.id.action_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.back_action);
        backButton.setOnClickListener(backClickListener);
        controlsVisible = false;
        actionBar.setVisibility(View.GONE);
        videoName = getIntent().getStringExtra("video_name");
        titleView.setText(videoName);
        downloadImage = (ImageView) findViewById(R.id.ab_download);
        loadingBar = (ProgressBar) findViewById(R.id.progress);
        setupDownloadButton();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver registered here is unregistered in onDestroy.
        registerDownloadReceiver();
        captionImage = (ImageView) findViewById(R.id.ab_caption);
        // The caption button is shown and wired only when the base class reports subtitles.
        if (hasSubtitles()) {
            captionImage.setVisibility(View.VISIBLE);
            captionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSubtitleMenu(captionImage);
                }
            });
        } else {
            captionImage.setVisibility(View.GONE);
        }
    }

    /**
     * The download button is hidden when a local copy exists or the entry type does not contain
     * "mp4". The receiver calls this again after a finished download, which then hides the button.
     */
    private void setupDownloadButton() {
        if (hasDownloadedFile() || !entry.getType().contains("mp4")) {
            downloadImage.setVisibility(View.GONE);
        } else {
            downloadImage.setVisibility(View.VISIBLE);
            downloadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DownloadUtils.showDownloadMenu(Mp4VideoViewActivity.this, entry, downloadImage);
                }
            });
        }
    }

    private void scheduleHide() {
        final Timer timer = hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            public void run() {
                Mp4VideoViewActivity.this.hideHandler.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 3000);
    }

    private void toggleControls() {
        controlsVisible = !controlsVisible;
        if (controlsVisible) {
            actionBar.setVisibility(View.VISIBLE);
            setControlsVisibility(View.VISIBLE);
            scheduleHide();
        } else {
            actionBar.setVisibility(View.GONE);
            setControlsVisibility(View.INVISIBLE);
            hideTimer.cancel();
        }
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only intents with this action reach downloadReceiver, which checks the action again.
        filter.addAction("pis.android.rss.rssplayer.RECEIVE_DOWNLOAD");
        broadcastManager.registerReceiver(downloadReceiver, filter);
    }

    /**
     * Besides any base-class call, the play button calls this to resume. Because the URL usually
     * matches currentUrl, that resumes playback instead of reloading.
     */
    @Override
    public void onSubtitlesReady() {
        String path = getLocalFilePath();
        if (path != null) {
            playUrl(path);
        } else {
            playLink();
        }
    }

    @Override
    protected void refreshSubtitle() {
        // The current subtitle is picked from the seek bar's progress relative to its max.
        updateSubtitleText(seekBar.getProgress(), seekBar.getMax(), subtitleView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp4_video_layout);
        if (getIntent() == null) {
            RssHelper.showLinkError(this);
            return;
        } else {
            entry = (Entry) getIntent().getSerializableExtra("entry_extra");
            Bundle bundle = getIntent().getExtras();
            // The link is read from the extras, not from the entry.
            videoLink = bundle.getString("video_link");
        }
        setupViews();

        videoView = (VideoView) findViewById(R.id.video_view);
        // -1 marks the duration as unknown. The timers and onStopTrackingTouch test for it.
        duration = -1;
        controllerLayout = (LinearLayout) findViewById(R.id.mediacontroller_layout);
        progressBar = (ProgressBar) findViewById(R.id.progressbar_video);
        totalTimeView = (TextView) findViewById(R.id.mediacontroller_time_total);
        currentTimeView = (TextView) findViewById(R.id.mediacontroller_time_current);
        videoFrame = (RelativeLayout) findViewById(R.id.videoframelayout);
        progressBar.setVisibility(View.VISIBLE);
        playPauseButton = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
        subtitleView = (TextView) findViewById(R.id.subtitle_tv);
        final Drawable playDrawable = getResources().getDrawable(R.drawable.mediacontroller_play);
        final Drawable pauseDrawable = getResources().getDrawable(R.drawable.mediacontroller_pause);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                prepared = true;
                progressBar.setVisibility(View.GONE);
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null && videoView.isPlaying()) {
                    playPauseButton.setImageDrawable(playDrawable);
                    videoView.pause();
                } else {
                    playPauseButton.setImageDrawable(pauseDrawable);
                    // Resuming goes through onSubtitlesReady, so a local file is still preferred
                    // over the link.
                    onSubtitlesReady();
                }
            }
        });
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Every 1000 ms after a 1000 ms delay, this refreshes duration, the buffered (secondary)
        // progress and both time labels. The runOnUiThread call moves the work off the timer
        // thread.
        positionTimer = new Timer();
        positionTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            duration = videoView.getDuration();
                            int percent = videoView.getBufferPercentage();
                            // The buffer percent (0 to 100) times 10 maps onto the 0 to 1000
                            // scale. Updates stop once the secondary progress reaches 1000.
                            if (seekBar.getSecondaryProgress() != 1000) {
                                if (percent != 1000 && duration != -1) {
                                    seekBar.setSecondaryProgress(percent * 10);
                                }

                            }
                            if (totalTimeView != null) {
                                totalTimeView.setText(TimeFormatter.formatMillis(duration));
                            }
                            if (currentTimeView != null) {
                                currentTimeView.setText(TimeFormatter.formatMillis(videoView.getCurrentPosition()));
                            }
                        }
                    }
                });
            }
        };
        positionTimer.scheduleAtFixedRate(positionTask, 1000, 1000);
        progressTimer = new Timer();
        // A second 1-second task moves the seek bar to the playback position. setProgress fires
        // onProgressChanged, so the subtitle text follows playback.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            duration = videoView.getDuration();
                            int percent = videoView.getBufferPercentage();
                            if (videoView.getCurrentPosition() != -1 && duration != -1) {
                                seekBar.setSecondaryProgress(percent * 10);
                                // For example, position 30000 ms with duration 120000 ms gives
                                // 0.25 × 1000 = 250.
                                seekBar.setProgress((int) ((videoView.getCurrentPosition() / (float) duration) * 1000.0f));
                            }
                        }
                    }
                });
            }
        };
        progressTimer.scheduleAtFixedRate(progressTask, 1000, 1000);
        setControlsVisibility(View.INVISIBLE);
        loadSubtitles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and both timers are stopped so no callbacks touch the views after
        // destruction.
        broadcastManager.unregisterReceiver(downloadReceiver);
        positionTimer.cancel();
        progressTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // -1 is the default, so onResume restarts only if the video was playing when paused. The
        // position is read after pausing.
        savedPosition = -1;
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            savedPosition = videoView.getCurrentPosition();
            System.out.println("RssPlay SavePos onPause " + savedPosition);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        updateSubtitleText(progress, seekBar.getMax(), subtitleView);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate, the field still holds its default 0, which passes
        // this check.
        if (savedPosition != -1) {
            videoView.seekTo(savedPosition);
            videoView.start();
            System.out.println("RssPlay SavePos onResume " + savedPosition);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // When the duration is 0 or unknown (-1), no seek is done, but the subtitle is still
        // refreshed.
        if (duration == 0 || duration == -1) {
        } else {
            // This is the inverse of the progress task. For example, duration 120000 ms and
            // progress 250 give 120000 × 250 / 1000 = 30000 ms.
            int position = (int) ((float) duration * progress / 1000f);
            videoView.seekTo(position);
        }
        updateSubtitleText(progress, seekBar.getMax(), subtitleView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_DOWN toggles, so a tap both shows and hides the controls. The null check
        // covers an early return from onCreate.
        if (actionBar != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            toggleControls();
        }
        if (prepared) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is read from the "progress" extra only for the registered action.
            if (intent.getAction().equals("pis.android.rss.rssplayer.RECEIVE_DOWNLOAD")) {
                DownloadService.DownloadUpdate downloadUpdate = (DownloadService.DownloadUpdate)
                        intent.getSerializableExtra("progress");
                if (downloadUpdate.state == DownloadService.DownloadState.FINISHED) {
                    loadingBar.setVisibility(View.GONE);
                    downloadImage.setVisibility(View.GONE);
                    // After a finished download, setupDownloadButton re-checks the local file.
                    setupDownloadButton();
                } else if (downloadUpdate.state == DownloadService.DownloadState.DOWNLOADING) {
                    loadingBar.setVisibility(View.VISIBLE);
                    downloadImage.setVisibility(View.GONE);
                } else {
                    // Any other state shows the download button again and hides the spinner.
                    loadingBar.setVisibility(View.GONE);
                    downloadImage.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
