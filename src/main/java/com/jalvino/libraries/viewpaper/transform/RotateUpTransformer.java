package com.jalvino.libraries.viewpaper.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Rotate a {@link View} up by applying a rotation animation to items as they scroll in the
 * {@link ViewPager}
 */
public class RotateUpTransformer implements ViewPager.PageTransformer {
    private static final float ROT_MOD = -15f;

    protected boolean isPagingEnabled() {
        return true;
    }

    @Override
    public void transformPage(View page, float position) {
        final float width = page.getWidth();
        final float rotation = ROT_MOD * position;

        page.setPivotX(width * 0.5f);
        page.setPivotY(0f);
        page.setTranslationX(0f);
        page.setRotation(rotation);
    }
}
