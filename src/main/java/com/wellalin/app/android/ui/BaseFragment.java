/*
 * Base for list fragments. It inflates a shared layout holding a pull-to-refresh list, an
 * empty-state text and an ad banner. It sends an analytics screen view, named by the subclass's
 * getScreenName, each time the fragment resumes or is shown again. Subclasses may use listView and
 * setEmptyState only after onCreateView. The ad view is released in onDestroy.
 */
package com.wellalin.app.android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.wellalin.app.android.R;
import com.wellalin.app.android.ui.widget.PullToRefreshListView;

import unnamed.AnalyticsManager;

public abstract class BaseFragment extends Fragment {

    public String tag = BaseFragment.class.getSimpleName();
    protected InputMethodManager inputMethodManager;
    protected PullToRefreshListView listView;
    protected boolean isReady;
    /* Admob */
    protected AdView adView;
    private TextView emptyView;
    protected LinearLayout adsLayout;

    /**
     * Sends one screen-view hit on the app tracker under the subclass's screen name.
     */
    private void trackScreen() {
        Tracker tracker = AnalyticsManager.getInstance().getTracker(AnalyticsManager.TrackerType.APP);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Shows exactly one of the list and the empty text. resId is used only when visible is true.
     * Both views come from onCreateView, so this must not run before it.
     */
    protected void setEmptyState(boolean visible, int resId) {
        if (visible) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(resId);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    protected abstract String getScreenName();

    /**
     * Shows the banner area and loads a new ad request into it.
     */
    protected void showAd() {
        adsLayout.setVisibility(View.VISIBLE);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing when no view has focus. Otherwise it hides the keyboard and marks the window's
     * soft input as hidden.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isReady = false;
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout parameters are not applied to the
        // root view.
        View v = inflater.inflate(R.layout.fragment_layout, null);
        listView = (PullToRefreshListView) v.findViewById(R.id.listview);
        emptyView = (TextView) v.findViewById(R.id.no_content);


        /* Admob */
        adsLayout = (LinearLayout) v.findViewById(R.id.ads_layout);
        // Mobile Ads is initialized with the app id from resources before the banner's first
        // request. A fresh ad is requested every time the view is created.
        MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));
        adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adView is still null if onCreateView never ran.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onHiddenChanged(boolean hide) {
        super.onHiddenChanged(hide);
        // Only becoming visible counts as a screen view. Hiding sends nothing.
        if (!hide) {
            trackScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }
}
