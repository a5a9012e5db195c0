/*
 * Produces the reflection drawn under an image: the bottom strip of the bitmap is copied upside
 * down, then masked with a vertical gradient so that it fades out. A null or empty source, or any
 * exception while building the result, yields null rather than a thrown exception.
 */
package com.jalvino.libraries.imagecoverflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class BitmapUtils {
    /**
     * 生成倒影图
     *
     * @param originalImage 原图
     * @param scale         倒影部分所占原图比例,缺省为图片高度的三分之一
     * @return 倒影Bitmap
     */
    public static Bitmap createReflectedBitmap(Bitmap originalImage, float scale) {

        if (originalImage == null) {
            return null;
        }

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        int reflectionWidth = originalImage.getWidth();
        int reflectionHeight = 0;
        // A scale of 0 picks a third of the height, so 300 rows give 100, while a scale of 0.5
        // gives 150. Zero rows, or a strip taller than the image, make createBitmap throw, and the
        // catch below turns that into null.
        if (scale == 0) {
            reflectionHeight = height / 3;
        } else {
            reflectionHeight = (int) (height * scale);
        }
        if (width == 0 || height == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The vertical flip makes the copied strip come out upside down, so the original's last
        // row becomes the reflection's first.
        matrix.preScale(1, -1);
        // Create a Bitmap with the flip matrix applied to it.
        // We only want the bottom part of the image.
        Bitmap reflectionImage = null;
        try {
            // The source region starts at height minus reflectionHeight, so with 300 rows and 100
            // reflected it copies rows 200 to 299.
            reflectionImage = Bitmap.createBitmap(originalImage, 0, height
                    - reflectionHeight, reflectionWidth, reflectionHeight,
                    matrix, false);
            if (reflectionImage == null) {
                return null;
            }

            final Canvas canvas = new Canvas(reflectionImage);
            final Paint defaultPaint = new Paint();
            defaultPaint.setAntiAlias(true);

            // draw a linear gradient for the reflection fading
            final LinearGradient shader = new LinearGradient(0, 0, 0,
                    reflectionImage.getHeight(), 0x70ffffff, 0x00ffffff,
                    Shader.TileMode.MIRROR);
            defaultPaint.setShader(shader);
            // DST_IN keeps the reflection's own pixels but multiplies their alpha by the
            // gradient's alpha. The result is partly opaque at the top and fades to transparent at
            // the bottom.
            defaultPaint
                    .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawRect(0, 0, reflectionImage.getWidth(),
                    reflectionImage.getHeight(), defaultPaint);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return reflectionImage;
    }
}
