/*
 * Turns pages like the inside faces of a cube, hinging each page on the edge it shares with the
 * page beside it.
 */
package com.jalvino.libraries.viewpaper.transform;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        // Position 1 gives -90 degrees, edge-on to the viewer; position 0 leaves the page flat.
        view.setRotationY(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
