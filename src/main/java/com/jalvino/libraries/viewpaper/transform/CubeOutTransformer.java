/*
 * Turns pages like the outside faces of a cube, rotating about the vertical edge nearest the
 * centre page at mid-height.
 */
package com.jalvino.libraries.viewpaper.transform;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        // A page at position -0.5 hinges on its right edge and is turned -45 degrees.
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
