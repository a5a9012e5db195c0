/*
 * Drives the home carousel by paging the fragment's viewPager every three seconds, holding the
 * fragment only weakly so a collected fragment ends the loop. Every message first clears pending
 * update messages from fragment.handler, so at most one scheduled advance remains. A keep-silent
 * message therefore stops the loop, and a break-silent message restarts it after one delay.
 */
package com.renrenix.fram.util;

import android.os.Handler;
import android.os.Message;

import com.renrenix.fram.ui.home.HomeFragment;

import java.lang.ref.WeakReference;

public class ImageHandler extends Handler {

    /**
     * 请求更新显示的View。
     */
    public static final int MSG_UPDATE_IMAGE = 1;
    /**
     * 请求暂停轮播。
     */
    public static final int MSG_KEEP_SILENT = 2;
    /**
     * 请求恢复轮播。
     */
    public static final int MSG_BREAK_SILENT = 3;
    /**
     * 记录最新的页号。
     */
    public static final int MSG_PAGE_CHANGED = 4;

    //轮播间隔时间
    public static final long MSG_DELAY = 3000;

    //使用弱引用避免Handler泄漏
    private WeakReference<HomeFragment> weakReference;

    // 当前页号
    private int currentItem = 0;

    public ImageHandler(WeakReference<HomeFragment> wk) {
        weakReference = wk;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        HomeFragment fragment = weakReference.get();
        if (fragment == null) {
            //Fragment已经回收，无需再处理UI了
            return;
        }
        //移除队列中尚未处理的更新消息
        if (fragment.handler.hasMessages(MSG_UPDATE_IMAGE)) {
            fragment.handler.removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                //拿到当前页
                int index = fragment.viewPager.getCurrentItem();
                // With three carousels, index 2 becomes -1, so the next page is 0 and paging wraps
                // to the start.
                if(index == fragment.Carousels.size()-1)
                    index = -1;
                fragment.viewPager.setCurrentItem(index+1);
                // Rescheduling here keeps the carousel turning until another message breaks the
                // chain.
                fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_KEEP_SILENT:
                break;
            case MSG_BREAK_SILENT:
                //发送延迟消息,延迟执行轮播
                fragment.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                //记录当前页号
                currentItem = msg.arg1;
                break;
        }
    }
}
