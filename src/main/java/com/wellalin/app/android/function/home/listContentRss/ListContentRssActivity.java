/*
 * Shows a channel passed in the launching intent. It reads the stored source key, takes the
 * Channel from the "KEY" extra, titles the screen with its name and closes from the toolbar's back
 * icon. The intent must carry extras holding that Channel.
 */
package com.wellalin.app.android.function.home.listContentRss;

import android.os.Bundle;
import android.view.View;

import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Channel;

import unnamed.BaseCastActivity;
import unnamed.PreferenceStore;

public class ListContentRssActivity extends BaseCastActivity implements View.OnClickListener {
    public static final String TAG = ListContentRssActivity.class.getSimpleName();
    String sourceKey;
    private Channel channel;

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public void onClick(View v) {

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceKey = PreferenceStore.getInstance(this).getSourceKey();
        channel = (Channel) getIntent().getExtras().getSerializable("KEY");
        setTitle(channel.getNameRss());
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(this);
    }
}
