/*
 * List with pull-to-refresh that inflates the pull_to_refresh layout as its content and sets a
 * fixed opaque background color on the list. It registers a header listener whose pull,
 * state-change and release callbacks are all empty, so any refresh behaviour comes from the base
 * class.
 */
package com.wellalin.app.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.wellalin.app.android.R;

public class PullToRefreshListView extends PullToRefreshBase {
    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        setContentView(R.layout.pull_to_refresh);
        listView.setBackgroundColor(0xffe0e0e0);

        // All three callbacks are empty, so header events trigger nothing extra from this class.
        setOnHeaderViewChangedListener(new HeaderChangeListener() {
            @Override
            public void onHeaderPull(View view) {
            }

            @Override
            public void onHeaderStateChanged(View view, boolean isShow) {
            }

            @Override
            public void onHeaderRelease(View view) {
            }
        });
    }
}
