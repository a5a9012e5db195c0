/*
 * Wraps a ProgressDialog built once per instance with a fixed message, defaulting to a loading
 * text, that stays open when the user touches outside it; show and dismiss act on that same
 * dialog.
 */
package com.renrenix.fram.util;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {
    private final static String sDefaultMessage = "正在加载...";
    private  ProgressDialog mDialog;

    public DialogHelper(Context context) {
        this(context, sDefaultMessage);
    }

    public DialogHelper(Context context, String message) {
        mDialog = new ProgressDialog(context);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setMessage(message);
    }

    /**
     * 显示Dialog
     */
    public void show() {
        mDialog.show();
    }

    /**
     * 关闭Dialog
     */
    public void dismiss() {
        mDialog.dismiss();
    }
}
