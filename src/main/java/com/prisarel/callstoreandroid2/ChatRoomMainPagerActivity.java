/*
 * Shows a one-page ViewPager of worker chat fragments under a sliding tab strip, and sends a back
 * press to SetupActivity through ToolsClass. onCreate stores the activity in GlobalClass, inflates
 * the layout, gives the pager its adapter and then links the tab strip to that pager.
 */
package com.prisarel.callstoreandroid2;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class ChatRoomMainPagerActivity extends FragmentActivity {
    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;
    private SlidingTabLayout mSlidingTabLayout;

    @Override
    public void onBackPressed() {
        ToolsClass.StartActivityAndFinish(this, new Intent(this, SetupActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it is already set when fragments restored by
        // super.onCreate draw rows; MyAdapter.getView in the worker fragment uses it as the
        // context for profile icons.
        GlobalClass.oThisChatRoomMainPagerActivity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatroommainpager);
        // ViewPager
        mViewPager = (ViewPager) findViewById(R.id.chatroommainpager_pager);
        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // SlidingTabLayout
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.chatroommainpager_slidinglayout);
        mSlidingTabLayout.setFillViewport(true);
        mSlidingTabLayout.setBackgroundColor(0xffefefef);
        mSlidingTabLayout.setTextColor(0xffa6a6a6);
        // Called only after the pager has its adapter.
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ChatRoomMainPager_WorkerFragment.create(position);
        }

        @Override
        public int getCount() {
            // Only position 0 exists, so getItem always builds page 0.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title gets an unread count suffix only when the count is above zero: a count of
            // 3 gives the title followed by "(3)", while 0 gives the bare title.
            int nUnreadCount;
            switch (position) {
                case 0: nUnreadCount = ChatToolsClass.ChatCheckMyUnreadMessageCount("", "W[");
                    return "기사 메시지" + (nUnreadCount>0?"(" + String.valueOf(nUnreadCount) + ")":"");
                case 1: nUnreadCount = ChatToolsClass.ChatCheckMyUnreadMessageCount("", "S[");
                    return "상점 메시지" + (nUnreadCount>0?"(" + String.valueOf(nUnreadCount) + ")":"");
                case 2: return "상점 공지";
                default:
                    return "Item " + (position + 1);
            }
        }
    }

}
