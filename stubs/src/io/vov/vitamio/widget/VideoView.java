// Stand-in for Vitamio (not served): the native player's video surface. It keeps what it is given
// and its play/pause state, and plays nothing (no listener is ever called).
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * The URI, quality, controller and listeners are recorded but never used; playing is true only
 * after start() with a URI set, and a new URI resets it.
 */
public class VideoView extends SurfaceView {
    private Uri uri;
    private int videoQuality;
    private boolean playing;
    private MediaController mediaController;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnPreparedListener onPreparedListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        playing = false;
    }

    public void setVideoQuality(int quality) {
        this.videoQuality = quality;
    }

    public void setMediaController(MediaController controller) {
        this.mediaController = controller;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void start() {
        playing = uri != null;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
