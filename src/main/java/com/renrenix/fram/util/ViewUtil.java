package com.renrenix.fram.util;

import android.widget.Toast;

import com.renrenix.fram.config.AppApplication;

public class ViewUtil {

    /**
     * 弹出提示; null or empty text shows no toast.
     */
    public static void showToast(String toastContent) {
        if (null == toastContent || "".equals(toastContent)) {
            return;
        }
        Toast.makeText(AppApplication.getContext(), toastContent, Toast.LENGTH_SHORT).show();
    }
}
