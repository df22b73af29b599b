/*
 * A SwipeRefreshLayout that only adds a settable reference to a child ViewGroup, which this class
 * never reads itself.
 */
package com.talrolio.nyh5.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Null until setViewGroup is called; getViewGroup returns whatever was last stored.
     */
    private ViewGroup mChildViewGroup;


    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup getViewGroup() {
        return mChildViewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        mChildViewGroup = viewGroup;
    }

}
