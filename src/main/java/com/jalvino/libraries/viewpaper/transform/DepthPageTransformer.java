/*
 * Sets page opacity from its scroll position: pages more than one page-width off either side are
 * hidden, and the rest are fully shown. The class also holds a Camera and Matrix for building 3D
 * rotations, and a helper that captures a view as a bitmap from its drawing cache.
 */
package com.jalvino.libraries.viewpaper.transform;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        // Under the ViewPager.PageTransformer convention, position 0 is the centred page and -1 is
        // one page-width to the left, so a position of -1.5 gets alpha 0.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]
            // Use the default slide transition when moving to the left page
            page.setAlpha(1f);

        } else if (position <= 1) { // (0,1]
            // Shown again after being off-screen
            page.setAlpha(1f);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0f);
        }
    }


    /**
     * rotate3d and rotate both write their result into mMatrix, so whichever runs last decides its
     * contents.
     */
    private Camera mCamera = new Camera();
    private Matrix mMatrix = new Matrix();

    private void rotate3d(View v) {
        int dDepthZ = 200;

        int winfrom = 0;
        int winTo = winfrom+30;
        // Saving first lets restore undo the translate and rotate, and getMatrix must run before
        // restore so that mMatrix captures the combined transform.
        mCamera.save();
        // Moves 200 units along the z axis and then turns 30 degrees about y, the value held in
        // winTo.
        mCamera.translate(0, 0, dDepthZ);
        mCamera.rotateY(winTo);

        mCamera.getMatrix(mMatrix);
        mCamera.restore();

        // 原图像
        Bitmap sourceBitmap = getSourceBitmap(v);
    }

    private Bitmap getSourceBitmap(View view) {
        Bitmap bitmap = null;
        if (view != null) {

            // Enables the cache and lays the view out again at its current size before building,
            // so getDrawingCache returns the view as drawn; a null view returns null.
            view.setDrawingCacheEnabled(true);

            view.layout(0, 0, view.getWidth(), view.getHeight());

            view.buildDrawingCache();

            bitmap = view.getDrawingCache();


        }
        return bitmap;
    }


    void rotate(int startAngle, int endNumber) {
        // This local Camera hides the field of the same name, so only mMatrix is shared with the
        // rest of the class.
        Camera mCamera = new Camera();

        mCamera.save();
        mCamera.rotateY(startAngle);// 绕Y轴旋转角度
        mCamera.rotateX(-endNumber);// 绕X轴旋转角度
        mCamera.getMatrix(mMatrix);
        mCamera.restore();

        mCamera.save();
    }
}
