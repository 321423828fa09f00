/*
 * ViewPager whose swiping can be switched off: while paging is disabled it neither intercepts nor
 * handles touches, so children still receive them and the pager stays on its current page.
 */
package com.evnedor.notebook.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class CustomViewPager extends ViewPager {
    private boolean mPagingEnabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.mPagingEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (this.mPagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Takes effect from the next touch event; programmatic page changes are not blocked.
     */
    public final void setPagingEnabled(boolean enabled) {
        this.mPagingEnabled = enabled;
    }
}
