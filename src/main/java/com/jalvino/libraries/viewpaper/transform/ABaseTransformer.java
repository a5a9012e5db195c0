/*
 * Each transformPage call first clears the rotation, scale, pivot and translation that an earlier
 * call may have left. It then hides pages a full page or more off-centre, and hands over to
 * onTransform.
 */
package com.jalvino.libraries.viewpaper.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Resets a page before each subclass transform; unless paging is enabled, the page is held in place.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        // Cancels the pager's own scroll. At position 0.5 on a 400 px page the offset is -200 px,
        // which keeps the page where it was.
        view.setTranslationX(isPagingEnabled() ? 0f : -view.getWidth() * position);
        // Alpha is set on every call, so a page hidden at -1.5 shows again at -0.5.
        view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(view, position);
    }

    protected boolean isPagingEnabled() {
        return false;
    }

    /**
     * Returns val raised to at least min: min(0.3f, 0.5f) is 0.5f, and min(0.8f, 0.5f) is 0.8f.
     */
    protected static float min(float val, float min) {
        return val < min ? min : val;
    }
}
