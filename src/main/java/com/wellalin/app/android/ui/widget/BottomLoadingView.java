/*
 * Footer version of the list header view: it pins its child to the top-left corner and, when
 * resized, scrolls the list to its last adapter position so the footer stays visible.
 */
package com.wellalin.app.android.ui.widget;

import android.content.Context;
import android.view.View;

public class BottomLoadingView extends ListHeaderView {
    public BottomLoadingView(Context context, final PullToRefreshBase parent) {
        super(context, parent);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final View child = getChildView();
        if (child == null) {
            return;
        }

        // The given bounds are ignored; the child sits at the origin at its measured size.
        child.layout(0, 0,
                child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    public void setBottomHeight(int height) {
        setHeaderHeight(height);
        // Jumps to the last item after resizing so the growing footer is scrolled into view.
        listView.setSelection(listView.getAdapter().getCount() - 1);
    }

    @Override
    public void setHeaderHeight(int height) {
        super.setHeaderHeight(height);
    }
}
