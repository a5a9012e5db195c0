package com.jalvino.libraries.refresh;

/**
 * 刷新UI
 */
public interface PtrUIHandler {

    /**
     * When the content view has reached top and refresh has been completed, view will be reset to its origin position.
     * This will be possible to invoke
     */
    public void onUIReset(PtrFrameLayout frame);

    /**
     * prepare for loading
     * This will be possible to invoke
     */
    public void onUIRefreshPrepare(PtrFrameLayout frame);

    /**
     * perform refreshing UI
     */
    public void onUIRefreshBegin(PtrFrameLayout frame);

    /**
     * perform UI after refresh
     */
    public void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * 显示加载图片的位置
     * @param frame 加载控件
     */
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
