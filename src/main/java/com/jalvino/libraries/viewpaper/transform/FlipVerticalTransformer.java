/*
 * Flips pages over their horizontal centre line and hides each page once it turns past edge-on.
 */
package com.jalvino.libraries.viewpaper.transform;

import android.view.View;

/**
 * Vertical-Flip Transformer
 */
public class FlipVerticalTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        final float rotation = -180f * position;

        // Position 0.6 gives -108 degrees, beyond -90, so alpha is 0 and the page's back face
        // never shows.
        view.setAlpha(rotation > 90f || rotation < -90f ? 0 : 1);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationX(rotation);
    }
}
