/*
 * Plays a video link inside a FullscreenWebView. onCreate reads the "video_link" extra and, if it
 * is present, calls onSubtitlesReady directly, which builds the web view and uses its layout as
 * the content view. Touches reveal the web view's action bar when it is hidden. Going back
 * navigates the page away, and every resume sends an analytics screen view.
 */
package com.wellalin.app.android.ui.videoView;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellalin.app.android.ui.widget.FullscreenWebView;

import unnamed.AnalyticsManager;
import unnamed.RssHelper;

public class WebViewPlayerActivity extends SubtitleVideoActivity {
    private FullscreenWebView webPlayer;
    private String videoLink;
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER);
    View.OnClickListener backClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            WebViewPlayerActivity.this.finish();
        }
    };

    @Override
    protected void onSubtitlesReady() {
        // A new web view is built each time this runs. onCreate is the only caller shown.
        webPlayer = new FullscreenWebView(this);
        webPlayer.loadUrl(videoLink);
        String videoName = getIntent().getStringExtra("video_name");
        webPlayer.setBackAction(backClickListener, videoName);
        setContentView(webPlayer.getLayout());
    }

    @Override
    protected void refreshSubtitle() {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // dispatchTouchEvent sees the touch before the web view can consume it, so the bar appears
        // even on taps inside the page.
        if (webPlayer != null && webPlayer.getActionbar() != null && (webPlayer.getActionbar().getVisibility() == View.GONE)) {
            webPlayer.toggleActionBar();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webPlayer != null) {
            // After super has finished the activity, the page is navigated away from the video
            // link.
            webPlayer.loadUrl("file://nonexistent.html");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            RssHelper.showLinkError(this);
            return;
        } else {
            Bundle bundle = getIntent().getExtras();
            // A missing bundle leaves videoLink null, which the isEmpty check below turns into the
            // error path.
            videoLink = bundle == null ? null : bundle.getString("video_link");
        }
        if (TextUtils.isEmpty(videoLink)) {
            RssHelper.showLinkError(this);
            return;
        } else {
            onSubtitlesReady();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, so returning from the background counts again.
        Tracker tracker = AnalyticsManager.getInstance()
                .getTracker(AnalyticsManager.TrackerType.APP);
        tracker.setScreenName("Web View");
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .build());
    }

}
