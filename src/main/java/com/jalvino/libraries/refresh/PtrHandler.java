package com.jalvino.libraries.refresh;

import android.view.View;

/**
 * Refresh Callback to check if the frame can do refresh.
 */
public interface PtrHandler {

    /**
     * Check if the frame is ready
     */
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    /**
     * The refresh task started.
     * 触发刷新回调函数
     */
    public void onRefreshBegin(final PtrFrameLayout frame);
}
