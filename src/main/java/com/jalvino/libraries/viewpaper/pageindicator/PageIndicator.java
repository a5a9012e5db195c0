package com.jalvino.libraries.viewpaper.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * 分页指示器
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * set the listener when we support OnPageChangeListener event
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * bind view paper and Listener
     */
    public void setViewPaperAndListener(ViewPager viewPager, ViewPager.OnPageChangeListener listener);

    /**
     * notify the view paper has been changed
     */
    public void notifyDataSetChanged();

    /**
     * binding view links the view paper
     *
     * @param viewPager the widget who will need to display indicator
     */
    public void setViewPaper(ViewPager viewPager);

    /**
     * reset the config
     */
    public void reset();
}
