/*
 * Lays out a pull header above a ListView and turns a downward drag into header heights.
 * setContentView must run first: it inflates the list, builds the ListHeaderView with a spinner
 * and inserts it above the list. onInterceptTouchEvent watches drags over the list and takes the
 * gesture once one starts at the list's top. onTouchEvent then maps the drag to pull heights and
 * the lift to release. startY, pulling and headerShown carry one gesture's state between the two
 * touch methods.
 */
package com.wellalin.app.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A list with a header that opens when the list, scrolled to its top, is dragged down. The
 * header listener hears each pull, each change between shown and not shown (the pull passing
 * the threshold) and the release, after which the header closes again.
 */
public class PullToRefreshBase extends LinearLayout {
    protected ListView listView;
    private ListHeaderView headerView;
    private HeaderChangeListener headerChangeListener;
    private final int touchSlop;
    private final int showThreshold;
    private float startY;
    private boolean pulling;
    private boolean headerShown;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 60 dp in pixels. At density 2.0 it is 120, which a drag reaches at 240 px
        // because the touch code halves the distance before calling pull.
        showThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Inflates the layout into this view; it must hold a ListView with the id android:id/list.
     * The header goes above it.
     */
    public void setContentView(int layoutRes) {
        LayoutInflater.from(getContext()).inflate(layoutRes, this, true);
        // Assigned before the header is made, because the ListHeaderView constructor reads this
        // field. Until this runs, listView is null, so setAdapter and setOnItemClickListener need
        // this method called first.
        listView = (ListView) findViewById(android.R.id.list);
        headerView = new ListHeaderView(getContext(), this);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        headerView.addView(progressBar);
        // Index 0 makes the header the first child of this vertical layout, so it sits above the
        // list.
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnHeaderViewChangedListener(HeaderChangeListener listener) {
        this.headerChangeListener = listener;
    }

    private boolean isListAtTop() {
        // An empty list counts as being at the top, so a pull still works with no rows.
        if (listView.getChildCount() == 0) {
            return true;
        }
        // The first row must also not be scrolled under the top padding, so a partly scrolled
        // first row returns false.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (listView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward movement beyond the touch slop counts, so taps and small jitters
                // still reach the list.
                if (event.getY() - startY > touchSlop && isListAtTop()) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent and the list
        // receives ACTION_CANCEL.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when the list did not take the touch, e.g. while it is empty.
                startY = event.getY();
                pulling = isListAtTop();
                return pulling;
            case MotionEvent.ACTION_MOVE:
                if (pulling) {
                    // startY is the ACTION_DOWN point, so the height includes the slop. The drag
                    // is halved: 200 px down gives a 100 px header. An upward drag gives a
                    // negative value, which setHeaderHeight clamps to 0.
                    pull((int) ((event.getY() - startY) / 2));
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    release();
                }
                return true;
            default:
                return pulling;
        }
    }

    private void pull(int height) {
        headerView.setHeaderHeight(height);
        if (headerChangeListener != null) {
            headerChangeListener.onHeaderPull(headerView);
        }
        // The state listener fires only when the height crosses the threshold in either direction,
        // not on every move.
        boolean shown = height >= showThreshold;
        if (shown != headerShown) {
            headerShown = shown;
            if (headerChangeListener != null) {
                headerChangeListener.onHeaderStateChanged(headerView, shown);
            }
        }
    }

    private void release() {
        pulling = false;
        if (headerChangeListener != null) {
            headerChangeListener.onHeaderRelease(headerView);
        }
        // Reset without calling onHeaderStateChanged, so listeners learn of the end only through
        // onHeaderRelease.
        headerShown = false;
        headerView.setHeaderHeight(0);
    }

    public interface HeaderChangeListener {
        void onHeaderPull(View view);

        void onHeaderStateChanged(View view, boolean isShow);

        void onHeaderRelease(View view);
    }
}
