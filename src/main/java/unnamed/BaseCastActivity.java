/*
 * Base activity that sets up its layout, starts a background lookup of the current IP address and
 * tracks the current cast session for its subclasses. onCreate uses the subclass's layout when
 * getLayoutResId returns non-zero. Only the base layout path runs initViews, so the ad, search,
 * list and toolbar fields stay null for subclasses that supply their own layout unless they call
 * initViews themselves. The IP lookup finishes asynchronously, and its result goes to the shared
 * preference store rather than to a field. The session listener keeps castSession current and
 * refreshes the options menu on each start, resume and end.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.wellalin.app.android.R;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base activity holding the cast session state, the ad view and the search views.
 */
public abstract class BaseCastActivity extends AppCompatActivity {
    protected MenuItem mediaRouteMenuItem;
    protected CastContext castContext;
    protected SessionManager castSessionManager;
    protected CastSession castSession;
    protected IntroductoryOverlay introOverlay;
    protected final SessionManagerListener<CastSession> castSessionListener = new CastSessionListener();
    private Map<Class<? extends Fragment>, Fragment> fragmentCache = new HashMap<>();
    protected Toolbar toolbar;
    protected LinearLayout searchLayout;
    protected EditText searchEditText;
    protected AdView adView;
    protected RecyclerView entryRecycler;

    //Returns the layout to use, or 0 for the base layout
    public abstract int getLayoutResId();

    //Setup layout assets
    public void initViews() {
        // Initializes Mobile Ads with the app id before the first ad request is built.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        searchLayout = (LinearLayout) findViewById(R.id.layoutSearch);
        entryRecycler = (RecyclerView) findViewById(R.id.rvListdata);
        // The recycler needs a layout manager before it can lay out any rows.
        entryRecycler.setLayoutManager(new LinearLayoutManager(BaseCastActivity.this));
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    //Gets the current IP and stores it
    public void loadIp() {
        // IpService's GET annotation carries an absolute URL, which Retrofit uses in place of this
        // base URL; the base URL still has to be valid for build() to succeed.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://appsite.example/").addConverterFactory(GsonConverterFactory.create()).build();

        IpService ipService = retrofit.create(IpService.class);
        ipService.getIp().enqueue(new Callback<IpResponse>() {
            @Override
            public void onResponse(Call<IpResponse> call, Response<IpResponse> response) {
                String ip = null;
                // A null body, for example from an unsuccessful HTTP status, skips the save, so
                // the previously stored IP is kept.
                if (response.body() != null) {
                    ip = response.body().getIp();

                    Logger.log("1123", "current Ip : " + ip);
                    PreferenceStore.getInstance(BaseCastActivity.this).saveIp(ip);
                }
            }

            @Override
            public void onFailure(Call<IpResponse> call, Throwable t) {
                // Failures are only logged; nothing is retried and the stored IP is left as it
                // was.
                Log.w("GetIP", "Cannot get current IP");
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() == 0) {
            //Call if the subclass does not provide a layout
            setContentView(R.layout.activity_base);//Sets the base layout
            initViews();
        } else {
            setContentView(getLayoutResId());
        }
        // Runs for both layout paths and on every creation, including recreation after a
        // configuration change.
        loadIp();
    }

    /**
     * Tracks the cast session from the Cast SDK session events.
     */
    private class CastSessionListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionStartFailed(CastSession session, int error) { }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            castSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionStarting(CastSession session) { }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            castSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) { }

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // Only the tracked session is cleared; an end event for some other session leaves a
            // newer castSession intact.
            if (session == castSession) {
                castSession = null;
            }
            invalidateOptionsMenu();
        }

        @Override
        public void onSessionEnding(CastSession session) { }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) { }

        @Override
        public void onSessionSuspended(CastSession session, int error) { }
    }
}
