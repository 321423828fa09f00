/*
 * ViewPager whose swipe paging can be switched off at runtime; paging starts enabled.
 */
package tormemex.ss.lib.notebookshared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging disabled, the pager never intercepts touches, leaving them to its pages, and
        // the short circuit skips the base check.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean b) {
        pagingEnabled = b;
    }

}
