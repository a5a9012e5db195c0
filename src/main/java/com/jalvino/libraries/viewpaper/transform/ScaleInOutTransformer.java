/*
 * Shrinks pages toward their outer edge as they move off-centre, scaling both axes by one minus
 * their distance.
 */
package com.jalvino.libraries.viewpaper.transform;

import android.view.View;

/**
 * Scale-In/Scale-Out Transformer
 */
public class ScaleInOutTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? 0f : view.getWidth());
        view.setPivotY(view.getHeight() / 2f);

        // Positions -0.3 and 0.3 both give a scale of 0.7, and at ±1 the page shrinks to nothing.
        float scale = position < 0f ? position + 1f : 1f - position;

        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
