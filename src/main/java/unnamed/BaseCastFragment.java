package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaTrack;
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
    protected com.google.android.gms.cast.framework.c castSession;
    protected com.google.android.gms.cast.framework.b castContext;
    protected A adapter;
    protected com.google.android.gms.cast.framework.i<com.google.android.gms.cast.framework.c> castListener;

    protected String cachedIp;
    private Entry entry;//Gets the entry with the video in it
    public static final int REQUEST_CODE = new AtomicInteger().getAndIncrement();

    @Override
    public String getTitle() {
        return "";
    }

    public void playEntry(Entry entry){
        this.entry = entry;
        RssHelper.openSplashForResult(this, entry);
    }

    protected abstract A createAdapter();

    //Initializes the cast context and the current cast session
    private void setupCast(Bundle savedInstanceState){
        if(!CastAvailability.isAvailable(getActivity()))
            return;
        castContext = com.google.android.gms.cast.framework.b.a((Context) getActivity());
        castContext.a(getActivity(), savedInstanceState);
        castSession = castContext.b().b();
    }

    //Loads media into the cast player
    private void loadMediaToCast(Entry item) {
        if(!CastAvailability.isAvailable(getActivity()))
            return;
        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        mediaMetadata.a(MediaMetadata.KEY_TITLE, item.getTitle());
        mediaMetadata.a(MediaMetadata.KEY_SUBTITLE, item.getDesc()!=null?item.getDesc():"");

        if (!TextUtils.isEmpty(item.getThumbnailUrl())) {
            mediaMetadata.a(new WebImage(Uri.parse(item.getThumbnailUrl())));
            mediaMetadata.a(new WebImage(Uri.parse(item.getThumbnailUrl())));
        }

        List<MediaTrack> tracks = new ArrayList<>();
        if(item.getSubTitles()!=null && item.getSubTitles().size()>0){
            for(int j=0; j<item.getSubTitles().size(); j++){
                SubTitle subTitle = item.getSubTitles().get(j);
                if(subTitle.getCastable()!=null && subTitle.getCastable().equalsIgnoreCase("true"))
                    tracks.add(SubtitleTrackBuilder.buildTrack(subTitle, j));
            }
        }
        Logger.log(logTag, "tracks size : "  + tracks.size());
        Logger.log(logTag, "tracks entry.getFilmUrl() : "  + item.getFilmUrl() );
        MediaInfo.a builder = new MediaInfo.a(item.getFilmUrl())
                .a(MediaInfo.STREAM_TYPE_BUFFERED)
                .a(item.getType())
                .a(mediaMetadata);

        if(tracks.size()>0)
            builder.a(tracks);

        MediaInfo mediaInfo = builder.a();
        castSession.a().a(mediaInfo);//Plays the item in the cast session
    }

    //Casting stuff
    private void createCastListener(){
        if(!CastAvailability.isAvailable(getActivity()))
            return;
        castListener = new com.google.android.gms.cast.framework.i<com.google.android.gms.cast.framework.c>() {

            public void a(com.google.android.gms.cast.framework.c session) {
            }

            public void a(com.google.android.gms.cast.framework.c session, int error) {
                refreshState();
            }

            public void b(com.google.android.gms.cast.framework.c session) {
            }

            @Override
            public void d(com.google.android.gms.cast.framework.c session, int error) {

            }

            public void b(com.google.android.gms.cast.framework.c session, int error) {
                refreshState();
            }

            private void refreshState() {

            }

            public void c(com.google.android.gms.cast.framework.c session, int errorCode) {
                refreshState();
            }

            private void updateSession(com.google.android.gms.cast.framework.c session) {
                castSession = session;
            }

            @Override
            public void a(com.google.android.gms.cast.framework.c session, String sessionId) {
                updateSession(session);
            }

            @Override
            public void a(com.google.android.gms.cast.framework.c session, boolean wasSuspended) {
                updateSession(session);
            }

            @Override
            public void b(com.google.android.gms.cast.framework.c session, String sessionId) {
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == REQUEST_CODE) {
            loadMediaToCast(entry);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cachedIp = PreferenceStore.getInstance(getActivity()).getIp();
        adapter = createAdapter();
        createCastListener();
        setupCast(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(CastAvailability.isAvailable(getActivity()))
            castContext.b().a(castListener, com.google.android.gms.cast.framework.c.class);
    }
}
