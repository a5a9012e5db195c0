package com.renrenix.fram.util;

public class ViewUtil {

    /**
     * 弹出提示; the same toast as ApplicationUtils.showToast.
     */
    public static void showToast(String toastContent) {
        ApplicationUtils.showToast(toastContent);
    }
}
