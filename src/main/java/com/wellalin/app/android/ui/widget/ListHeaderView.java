package com.wellalin.app.android.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The strip above a PullToRefreshBase list that opens while the list is pulled down. Its height
 * is set from outside; its one child is drawn at its bottom edge, so pulling reveals it.
 */
public class ListHeaderView extends ViewGroup {
    protected ListView listView;
    private int headerHeight;

    public ListHeaderView(Context context, PullToRefreshBase parent) {
        super(context);
        listView = parent.listView;
    }

    /**
     * Null while the header has no child.
     */
    public View getChildView() {
        if (getChildCount() == 0) {
            return null;
        }
        return getChildAt(0);
    }

    public void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View child = getChildView();
        if (child != null) {
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, headerHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildView();
        if (child == null) {
            return;
        }
        int childLeft = (getWidth() - child.getMeasuredWidth()) / 2;
        int childTop = getHeight() - child.getMeasuredHeight();
        child.layout(childLeft, childTop,
                childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
    }
}
