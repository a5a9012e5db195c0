/*
 * Scales pages about their centre and shifts them sideways, with different rules for pages on the
 * left of centre and pages on the right.
 */
package com.jalvino.libraries.viewpaper.transform;

import android.view.View;

/**
 * Foreground-To-Background Transformer
 */
public class ForegroundToBackgroundTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        float height = view.getHeight();
        float width = view.getWidth();
        float scale = min(position > 0 ? 1f : Math.abs(1f + position), 0.5f);

        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(width * 0.5f);
        view.setPivotY(height * 0.5f);
        // Right-side pages shift right by width times position; left-side pages shift right by a
        // quarter of that, so position -0.4 moves a page 0.1 widths right.
        view.setTranslationX(position > 0 ? width * position : -width * position * 0.25f);
    }
}
