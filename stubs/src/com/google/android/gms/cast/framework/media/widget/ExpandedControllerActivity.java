// Stand-in for the Google Cast SDK (not served): the full-screen controller of the media being
// cast. This one shows the title of the media loaded into the current session.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class ExpandedControllerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setGravity(Gravity.CENTER);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        MediaInfo info = session != null ? session.getRemoteMediaClient().getMediaInfo() : null;
        if (info != null && info.getMetadata() != null) {
            titleView.setText(info.getMetadata().getString(MediaMetadata.KEY_TITLE));
        }
        setContentView(titleView);
    }
}
