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

import com.google.android.gms.ads.AdView;
import com.wellalin.app.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Base activity holding the cast session state, the ad view and the search views.
 */
public abstract class BaseCastActivity extends AppCompatActivity {
    protected MenuItem mediaRouteMenuItem;
    protected com.google.android.gms.cast.framework.b castContext;
    protected com.google.android.gms.cast.framework.d castSessionManager;
    protected com.google.android.gms.cast.framework.c castSession;
    protected com.google.android.gms.cast.framework.e castStateWatcher;
    protected final com.google.android.gms.cast.framework.i< com.google.android.gms.cast.framework.c > castSessionListener = new CastSessionListener();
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
        com.google.android.gms.ads.h.a(this, getString(R.string.admob_app_id));
        adView = (AdView) findViewById(R.id.adView);
        adView.a(new com.google.android.gms.ads.c.a().a());
        searchLayout = (LinearLayout) findViewById(R.id.layoutSearch);
        entryRecycler = (RecyclerView) findViewById(R.id.rvListdata);
        entryRecycler.setLayoutManager(new LinearLayoutManager(BaseCastActivity.this));
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    //Gets the current IP and stores it
    public void loadIp() {
        avo retrofit = new avo.a().a("http://appsite.example/").a(avr.a()).a();

        IpService ipService = retrofit.a(IpService.class);
        ipService.getIp().a(new avf<IpResponse>() {
            @Override
            public void a(avd<IpResponse> call, avn<IpResponse> response) {
                String ipResonse = null;
                if (response.a() != null) {
                    ipResonse = response.a().getIp();

                    Logger.log("1123", "current Ip : " + ipResonse);
                    PreferenceStore.getInstance(BaseCastActivity.this).saveIp(ipResonse);
                }
            }

            @Override
            public void a(avd<IpResponse> call, Throwable t) {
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
        loadIp();
    }

    /**
     * Tracks the cast session from the Cast SDK session events.
     */
    private class CastSessionListener implements com.google.android.gms.cast.framework.i<com.google.android.gms.cast.framework.c> {

        @Override
        public void a(com.google.android.gms.cast.framework.c session, int error) { }

        @Override
        public void a(com.google.android.gms.cast.framework.c session, String sessionId) {
            castSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void a(com.google.android.gms.cast.framework.c session) { }

        @Override
        public void a(com.google.android.gms.cast.framework.c session, boolean wasSuspended) {
            castSession = session;
            invalidateOptionsMenu();
        }

        @Override
        public void b(com.google.android.gms.cast.framework.c session, String sessionId) { }

        @Override
        public void b(com.google.android.gms.cast.framework.c session, int error) {
            if (session == castSession) {
                castSession = null;
            }
            invalidateOptionsMenu();
        }

        @Override
        public void b(com.google.android.gms.cast.framework.c session) { }

        @Override
        public void c(com.google.android.gms.cast.framework.c session, int error) { }

        @Override
        public void d(com.google.android.gms.cast.framework.c session, int error) { }
    }
}
