/*
 * WebView that builds its own screen: it inflates web_screen, places itself in the main content
 * area and exposes the enclosing FrameLayout through getLayout for the caller to add to an
 * Activity. An action bar starts hidden, and toggleActionBar shows it, after which a Timer and
 * Handler hide it again after three seconds. The chrome client moves page-requested custom views
 * such as full-screen video into a separate container while hiding the WebView, and restores it
 * when they close. The back key walks page history unless a custom view is showing, and the
 * constructor's context must be an Activity.
 */
package com.wellalin.app.android.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellalin.app.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class FullscreenWebView extends WebView {

    static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Kept for the chrome client's inflation, dialogs, window progress and title calls, several of
     * which cast it to Activity.
     */
    private Context context;

    private FrameLayout rootLayout;
    private RelativeLayout webScreenLayout;
    private FrameLayout contentContainer;

    private FrameLayout fullscreenContainer;

    private TextView titleView;
    private TextView backButton;

    /**
     * Mirrors the action bar visibility set in toggleActionBar; bindViews starts it false to match
     * the GONE view.
     */
    private boolean actionBarVisible;
    private RelativeLayout actionBar;

    /**
     * Non-null exactly while a custom full-screen view is shown; this gates the back key and
     * repeat show requests.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private CustomWebChromeClient chromeClient;

    /**
     * Latest timer from scheduleActionBarHide; cancelling it on manual hide stops a pending tick
     * from toggling the bar back on.
     */
    private Timer hideTimer;

    private static final int ACTIONBAR_HIDE_DELAY = 3000;

    public FullscreenWebView(Context context) {
        super(context);

        initLayout(context);
    }

    private void initLayout(Context context) {
        this.context = context;
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) this.context;

        rootLayout = new FrameLayout(this.context);

        // Inflated without a parent, then attached to rootLayout with match-parent sizing so it
        // fills the returned layout.
        webScreenLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.web_screen, null);
        contentContainer = (FrameLayout) webScreenLayout.findViewById(R.id.main_content);
        fullscreenContainer = (FrameLayout) webScreenLayout.findViewById(R.id.fullscreen_custom_content);
        rootLayout.addView(webScreenLayout, FULL_SCREEN_PARAMS);

        // Configure the webview
        this.chromeClient = new CustomWebChromeClient();
        this.setWebChromeClient(this.chromeClient);
        this.setWebViewClient(new LogWebViewClient());

        WebSettings settings = this.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Wide viewport with overview mode loads pages zoomed out to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Passwords are not stored, while form data is.
        settings.setSavePassword(false);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);

        // enable navigator.geolocation
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

        // enable Web Storage: localStorage, sessionStorage
        settings.setDomStorageEnabled(true);

        bindViews();
        // The WebView lives inside the inflated screen's main content area, beneath the action
        // bar.
        contentContainer.addView(this);
    }

    private void bindViews() {
        actionBar = (RelativeLayout) webScreenLayout.findViewById(R.id.actionbar);
        titleView = (TextView) webScreenLayout.findViewById(R.id.ab_title);
        backButton = (TextView) webScreenLayout.findViewById(R.id.action_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setText(R.string.back_action);

        actionBarVisible = false;
        actionBar.setVisibility(View.GONE);
    }

    /**
     * Each call flips the state, and showing starts a 3000 ms hide countdown. For example, a show
     * at t=0 flips back to hidden at about t=3000 unless the user hides it first, which cancels
     * the timer.
     */
    public void toggleActionBar() {
        actionBarVisible = !actionBarVisible;
        if (actionBarVisible) {
            actionBar.setVisibility(View.VISIBLE);
            scheduleActionBarHide();

        } else {
            actionBar.setVisibility(View.GONE);
            hideTimer.cancel();
        }
    }

    public void setBackAction(OnClickListener listener, String title) {
        backButton.setOnClickListener(listener);
        titleView.setText(title);
    }

    public void scheduleActionBarHide() {
        // A new Timer is created per call and cancels itself after its one run.
        final Timer timer = hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   // TimerTask runs on the timer's own thread, so the view change
                                   // is handed to hideHandler. Since the bar is visible when it
                                   // fires, the toggle hides it.
                                   hideHandler.sendEmptyMessage(0);
                                   timer.cancel();
                               }
                           }, ACTIONBAR_HIDE_DELAY
        );
    }

    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            toggleActionBar();
        }
    };

    public RelativeLayout getActionbar() {
        return actionBar;
    }

    public FrameLayout getLayout() {
        return rootLayout;
    }

    private String pendingUrl = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to the previous page only when no custom view is up and history exists;
            // otherwise the default key handling applies.
            if (customView == null && canGoBack()) {
                goBack();
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Inner class: log event
     **/
    private class LogWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("HTML5WebView", "shouldOverrideUrlLoading: " + url);
            // Returning false lets the WebView load every URL itself; this client only logs.
            return false;
        }
    }

    /**
     * Inner class: WebChromeClient
     */
    private class CustomWebChromeClient extends WebChromeClient {
        private View loadingView;
        private Bitmap defaultPoster;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            ((Activity) context).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return defaultPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and reused afterwards.
            if (loadingView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                loadingView = inflater.inflate(R.layout.video_loading_progress, null);
            }
            return loadingView;
        }

        /**
         * Handle showing custom views.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The WebView is hidden first, so on a duplicate request it stays hidden behind the
            // view already shown.
            FullscreenWebView.this.setVisibility(View.GONE);

            // if a view already exists then immediately terminate the new one
            if (customView != null) {
                // The new view is dismissed at once through its own callback and never attached.
                callback.onCustomViewHidden();
                return;
            }

            fullscreenContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            fullscreenContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {

            if (customView == null) {
                // We were not fullscreen
                return;
            }

            // We were fullscreen: go back
            customView.setVisibility(View.GONE);
            // Clears state and notifies the page that the custom view closed before showing the
            // WebView again.
            fullscreenContainer.removeView(customView);
            customView = null;
            fullscreenContainer.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();

            FullscreenWebView.this.setVisibility(View.VISIBLE);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // OK grants the origin location access; Cancel or dismissing the dialog denies it. In
            // each case the final false means the choice is not remembered.
            new AlertDialog.Builder(context)
                    .setMessage(origin + " would like to use your location.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            ((Activity) context).setTitle(title);

        }
    }

}
