/*
 * The refresh frame is disabled as soon as the pager starts dragging or settling. It is enabled
 * again only when the pager returns to idle.
 */
package com.renrenix.fram.ui.home;

import android.support.v4.view.ViewPager;

import com.jalvino.libraries.refresh.PtrFrameLayout;

/**
 * Keeps pull-to-refresh from taking the banner's horizontal swipes.
 */
public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

    private PtrFrameLayout frame;

    public MyOnPageChangeListener(PtrFrameLayout frame) {
        this.frame = frame;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        frame.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }
}
