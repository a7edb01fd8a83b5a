/*
 * Lays out a row of text tabs in a horizontally scrolling strip, one for each page of a
 * ViewPager's adapter. setViewPager builds the tabs and hooks page changes. A tab tap moves the
 * pager, and the pager's page change in turn bolds that tab and scrolls to it through _SelectTab.
 * The tab set is fixed when setViewPager runs, so it must be called again after the adapter's page
 * count changes.
 */
package com.prisarel.callstoreandroid2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one TextView tab per page title of the pager's adapter. Tapping a tab
 * selects its page; the tab of the current page is shown bold and scrolled into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * The scroll view's only child; its children are the tabs, in page order.
     */
    private final LinearLayout mTabStrip;
    private ViewPager mViewPager;
    /**
     * Opaque black by default; kept so that tabs created later take the last color set.
     */
    private int mTextColor = 0xff000000;

    public SlidingTabLayout(Context context) { this(context, null); }
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabStrip = new LinearLayout(context);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTextColor(int color) {
        mTextColor = color;
        // Also recolors the existing tabs; any later setViewPager uses the same color.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) ((TextView) mTabStrip.getChildAt(i)).setTextColor(color);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs go first, so a repeated call or a null pager leaves no stale tabs.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // With no pager or no adapter the strip stays empty.
        if (viewPager == null || viewPager.getAdapter() == null) return;
        PagerAdapter adapter = viewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy lets each click listener keep its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(mTextColor);
            tab.setGravity(Gravity.CENTER);
            // Padding is 16 by 12 dp converted with the screen density: at 2.0 it becomes 32 by 24
            // pixels.
            tab.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) { mViewPager.setCurrentItem(position); }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Both swipes and tab taps reach _SelectTab through this listener.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { _SelectTab(position); }
        });
        // Marks the current page's tab at once, without waiting for a page change.
        _SelectTab(viewPager.getCurrentItem());
    }

    private void _SelectTab(int position) {
        // Only the tab at position is bold; every other tab goes back to normal.
        for (int i = 0; i < mTabStrip.getChildCount(); i++)
            ((TextView) mTabStrip.getChildAt(i)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        View tab = mTabStrip.getChildAt(position);
        // An index with no tab gives null and skips the scroll; otherwise the tab's left edge is
        // scrolled to the start of the strip.
        if (tab != null) smoothScrollTo(tab.getLeft(), 0);
    }
}
