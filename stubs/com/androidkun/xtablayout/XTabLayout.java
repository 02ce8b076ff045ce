package com.androidkun.xtablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

// Stand-in for the XTabLayout library, which no registry here serves: one tab a page of the
// ViewPager, titled from its adapter; a tap selects the page, the selected tab shows it.
public class XTabLayout extends LinearLayout {

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        removeAllViews();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(0xFFFFFFFF);
            tab.setOnClickListener(v -> viewPager.setCurrentItem(page));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        ViewPager.OnPageChangeListener selector = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setSelected(i == position);
                    getChildAt(i).setBackgroundColor(i == position ? 0xFFFF8A00 : 0xFF2D6CDF);
                }
            }
        };
        viewPager.addOnPageChangeListener(selector);
        selector.onPageSelected(viewPager.getCurrentItem());
    }
}
