/*
 * Static helpers used across the app: a double-press exit check, toasts shown through the
 * application context, soft keyboard show and hide, window brightness, and Drawable-to-Bitmap
 * extraction. Only canExit keeps state between calls, in clickTime.
 */
package com.renrenix.fram.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renrenix.fram.config.AppApplication;

public class ApplicationUtils {

    /**
     * 触摸屏幕的时间
     */
    private static long clickTime = 0;

    /**
     * 判断一定时间间隔，若间隔时间够长，提示点击两次退出应用
     *
     * @return 是否可以退出
     */
    public static boolean canExit() {
        long nowTime = System.currentTimeMillis();
        boolean result = true;
        // Because clickTime starts at zero, the first call always exceeds 800 ms and returns
        // false. A second call 500 ms later returns true, while one 900 ms later shows the toast
        // again.
        if (nowTime - clickTime > 800) {
            showToast("再次点击返回退出应用");
            result = false;
        }
        // Updated on every call, so each slow press restarts the 800 ms window.
        clickTime = nowTime;
        return result;
    }

    /**
     * 弹出提示
     *
     * @param toastContent 提示内容
     */
    public static void showToast(String toastContent) {
        // Null or empty text shows nothing.
        if (null == toastContent || "".equals(toastContent)) {
            return;
        }
        // The application context lets this run without an Activity.
        Context ctx = AppApplication.getContext();
        Toast.makeText(ctx, toastContent, Toast.LENGTH_SHORT).show();
    }


    /**
     * 隐藏系统软键盘
     *
     * @param context 当前Activity
     */
    public static void hideSystemKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The context must be an Activity with a focused view, because the window token comes from
        // its current focus.
        imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示系统软键盘
     *
     * @param context 当前Activity
     */
    public static void showSystemKeyBoard(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(((Activity) context).getCurrentFocus(),
                InputMethodManager.SHOW_FORCED);

    }

    /**
     * Shows the keyboard for the given view when b is true, otherwise hides it using that view's
     * window token.
     */
    public static void doKeyBoard(Context ctx, View editText, boolean b) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (b) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 调节屏幕亮度，范围是0~1
     *
     * @param act
     */
    public static void adjustScreenBrightness(Activity act, float brightness) {
        WindowManager.LayoutParams lp = act
                .getWindow().getAttributes();
        lp.screenBrightness = brightness;
        // The edited attributes take effect only once they are passed back to the window.
        act.getWindow().setAttributes(
                lp);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            // Any drawable that is not a BitmapDrawable makes this cast throw ClassCastException;
            // a null drawable returns null.
            BitmapDrawable bd = (BitmapDrawable) drawable;
            bitmap = bd.getBitmap();
        }
        return bitmap;
    }
}
