/*
 * Shows an interstitial ad before handing an entry to the player, at most once per 3 minutes. If
 * enough time has passed, onCreate requests an ad, starts a 7-second timeout and shows a loading
 * dialog. Otherwise it finishes at once. The ad listener, the timeout and onPause share the
 * timedOut flag, so only the first of them proceeds. finishWithResult then either plays the entry
 * or returns RESULT_OK to the caller.
 */
package com.wellalin.app.android.ui.videoView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Entry;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.RssHelper;

public class SplashScreenActivity extends ImmersiveActivity {
    /**
     * Because the field is static, the 3-minute window covers every instance in the process. It
     * starts at 0 in each new process.
     */
    private static long lastShownTime;
    private InterstitialAd interstitialAd;
    private Entry entry;
    private ProgressDialog progressDialog;
    /**
     * False when no ad was requested, so onPause and onResume then do nothing.
     */
    private boolean adRequested;
    private Timer timeoutTimer;
    private boolean timedOut = false;
    private boolean shouldBack = false;

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * With SHOULD_BACK the caller gets RESULT_OK; otherwise the entry goes to
     * RssHelper.playEntry. Either way this screen closes.
     */
    private void finishWithResult() {
        if (!shouldBack) {
            RssHelper.playEntry(this, entry);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * The dialog cannot be cancelled, so back cannot dismiss it. It is closed only through
     * dismissProgress.
     */
    private void showProgress(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        entry = (Entry) getIntent().getSerializableExtra("entry_tag");
        shouldBack = getIntent().getBooleanExtra("SHOULD_BACK", false);
        // 3 × 60 × 1000 = 180000 ms. Since lastShownTime starts at 0, the first launch in a
        // process always requests an ad.
        if ((System.currentTimeMillis() - lastShownTime) > 3 * 60 * 1000) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.id_admob_interstitial));
            interstitialAd.setAdListener(new AdListener() {

                // Closes the dialog. Unless the timeout already fired, it also stops the timer, sets
                // timedOut so that a finish the timer already posted does nothing, and calls show().
                @Override
                public void onAdLoaded() {
                    dismissProgress();
                    if (!timedOut) {
                        timedOut = true;
                        timeoutTimer.cancel();
                        interstitialAd.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // After a timeout or a pause the timer or onResume finishes instead.
                    if (!timedOut) {
                        finishWithResult();
                    }
                }

                @Override
                public void onAdClosed() {
                    // Closing the ad is not handled here. When this activity comes back to the
                    // foreground, onResume decides between showing and finishing.
                    super.onAdClosed();
                }
            });
            AdRequest adRequest =
                    new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
            interstitialAd.loadAd(adRequest);
            timeoutTimer = new Timer();
            // After 7000 ms, timedOut stops the listener from acting. The flag is set and read on
            // the main thread, where the listener runs, because the timer runs elsewhere.
            timeoutTimer.schedule(new TimerTask() {
                public void run() {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!timedOut) {
                                timedOut = true;
                                finishWithResult();
                            }
                        }
                    });
                }
            }, 7000);
            // The time is recorded when the ad is requested, not when it is shown.
            lastShownTime = System.currentTimeMillis();
            adRequested = true;
            showProgress(this);
        } else {
            // The entry is handed off at once, without a dialog or timer.
            finishWithResult();
            lastShownTime = System.currentTimeMillis();
            adRequested = false;
        }
    }

    @Override
    public void onPause() {
        // Cancelling the timer and setting timedOut here makes late ad callbacks and any finish
        // already posted do nothing. onResume takes over afterwards.
        if (adRequested) {
            timeoutTimer.cancel();
            timedOut = true;
            dismissProgress();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate, the ad is usually not loaded and timedOut is false,
        // so nothing happens. After a pause, a loaded ad is shown, or else the screen finishes.
        if (adRequested) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                if (timedOut) {
                    finishWithResult();
                }
            }
        }
    }

}
