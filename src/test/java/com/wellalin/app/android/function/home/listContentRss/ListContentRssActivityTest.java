/*
 * Drives ListContentRssActivity under Robolectric with a Channel passed in the "KEY" extra, then
 * checks that the action bar title is the channel's name and that tapping the toolbar's back arrow
 * finishes the activity.
 */
package com.wellalin.app.android.function.home.listContentRss;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.wellalin.app.android.R;
import com.wellalin.app.android.entry.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListContentRssActivityTest {
    @Test
    public void showsChannelNameAndBackArrowCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListContentRssActivity.class)
                .putExtra("KEY", new Channel("My Channel", "http://feeds.example/sample"));
        ListContentRssActivity a = Robolectric.buildActivity(ListContentRssActivity.class, intent).setup().get();
        assertEquals("My Channel", a.getSupportActionBar().getTitle().toString());
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The back arrow is found by its type rather than by an id: every ImageButton child of the
        // toolbar is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) v.performClick();
        }
        assertTrue(a.isFinishing());
    }
}
