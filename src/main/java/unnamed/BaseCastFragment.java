/*
 * Base for list fragments that can send an entry's video to a Cast receiver. onCreate reads the
 * cached IP, asks the subclass for its adapter, builds the session listener and picks up the
 * current cast session. The listener is attached in onResume and detached in onPause, so it only
 * updates castSession while the fragment is resumed. playEntry remembers the entry and opens a
 * splash screen for result, and onActivityResult loads that remembered entry onto the receiver.
 * Every cast step first checks CastAvailability, so without Cast support castContext, castListener
 * and castSession stay null.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.common.images.WebImage;
import com.wellalin.app.android.cast.SubtitleTrackBuilder;
import com.wellalin.app.android.entry.Entry;
import com.wellalin.app.android.entry.SubTitle;
import com.wellalin.app.android.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Subclass this fragment to use chromecast and and show subtitles
 * Must call super.onCreate on oncreate
 */

public abstract class BaseCastFragment<A extends BaseAdapter> extends BaseFragment implements TitledScreen {
    protected CastSession castSession;
    protected CastContext castContext;
    protected A adapter;
    protected SessionManagerListener<CastSession> castListener;

    protected String cachedIp;
    private Entry entry;//Gets the entry with the video in it
    /**
     * Evaluates to 0: a new AtomicInteger starts at 0 and getAndIncrement returns the value before
     * incrementing.
     */
    public static final int REQUEST_CODE = new AtomicInteger().getAndIncrement();

    @Override
    public String getTitle() {
        return "";
    }

    /**
     * The entry is kept in a field because the result callback only receives the request code,
     * result code and intent.
     */
    public void playEntry(Entry entry){
        this.entry = entry;
        RssHelper.openSplashForResult(this, entry);
    }

    protected abstract A createAdapter();

    //Initializes the cast context and the current cast session
    private void setupCast(Bundle savedInstanceState){
        if(!CastAvailability.isAvailable(getActivity()))
            return;
        castContext = CastContext.getSharedInstance(getActivity());
        castContext.registerLifecycleCallbacksBeforeIceCreamSandwich(getActivity(), savedInstanceState);
        castSession = castContext.getSessionManager().getCurrentCastSession();
    }

    //Loads media into the cast player
    private void loadMediaToCast(Entry item) {
        // Callers must ensure castSession is non-null and connected; onActivityResult checks both
        // before calling.
        if(!CastAvailability.isAvailable(getActivity()))
            return;
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, item.getTitle());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, item.getDesc()!=null?item.getDesc():"");

        if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
            mediaMetadata.addImage(new WebImage(Uri.parse(item.getThumbnailUrl())));
            mediaMetadata.addImage(new WebImage(Uri.parse(item.getThumbnailUrl())));
        }

        List<MediaTrack> tracks = new ArrayList<>();
        // Only subtitles whose castable attribute equals "true", ignoring case, become tracks.
        // Each track is built with its index in the full subtitle list, not in tracks: with
        // subtitles [not castable, castable] the single track is built from index 1.
        if(item.getSubTitles()!=null && item.getSubTitles().size()>0){
            for(int j=0; j<item.getSubTitles().size(); j++){
                SubTitle subTitle = item.getSubTitles().get(j);
                if(subTitle.getCastable()!=null && subTitle.getCastable().equalsIgnoreCase("true"))
                    tracks.add(SubtitleTrackBuilder.buildTrack(subTitle, j));
            }
        }
        Logger.log(tag, "tracks size : "  + tracks.size());
        Logger.log(tag, "tracks entry.getFilmUrl() : "  + item.getFilmUrl() );
        MediaInfo.Builder builder = new MediaInfo.Builder(item.getFilmUrl())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(item.getType())
                .setMetadata(mediaMetadata);

        // Media tracks are attached only when at least one subtitle qualified.
        if(tracks.size()>0)
            builder.setMediaTracks(tracks);

        MediaInfo mediaInfo = builder.build();
        // Starts playback on the receiver from the metadata, stream URL and content type built
        // above.
        castSession.getRemoteMediaClient().load(mediaInfo);//Plays the item in the cast session
    }

    //Casting stuff
    private void createCastListener(){
        if(!CastAvailability.isAvailable(getActivity()))
            return;
        // Only started and resumed events change castSession, while end and failure events leave
        // the last session in the field. castSession can therefore refer to a session that has
        // ended, and onActivityResult checks isConnected before casting.
        castListener = new SessionManagerListener<CastSession>() {

            public void onSessionStarting(CastSession session) {
            }

            public void onSessionStartFailed(CastSession session, int error) {
                refreshState();
            }

            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int error) {

            }

            public void onSessionEnded(CastSession session, int error) {
                refreshState();
            }

            private void refreshState() {

            }

            public void onSessionResumeFailed(CastSession session, int errorCode) {
                refreshState();
            }

            private void updateSession(CastSession session) {
                castSession = session;
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                updateSession(session);
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                updateSession(session);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        // Only a splash that went through (RESULT_OK) casts, and only while the session is connected.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK
                && castSession != null && castSession.isConnected()) {
            loadMediaToCast(entry);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cachedIp = PreferenceStore.getInstance(getActivity()).getIp();
        // The adapter is created before cast setup, so subclasses have it even when Cast is
        // unavailable.
        adapter = createAdapter();
        createCastListener();
        // Must follow super.onCreate; when Cast is available it leaves castContext non-null, which
        // onResume and onPause rely on.
        setupCast(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so the listener is registered at most once per
        // resume.
        if(CastAvailability.isAvailable(getActivity()))
            castContext.getSessionManager().addSessionManagerListener(castListener, CastSession.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(CastAvailability.isAvailable(getActivity()))
            castContext.getSessionManager().removeSessionManagerListener(castListener, CastSession.class);
    }
}
