/*
 * The screen has no layout of its own. onCreate sends the scan intent straight away, and
 * onActivityResult finishes the screen whatever comes back, so the user returns to where they
 * started.
 */
package com.renrenix.fram.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrenix.fram.util.ApplicationUtils;

/**
 * 扫一扫: asks a scanner app for a code; a web link opens in WebActivity, other text shows as a toast.
 */
public class ScanCodeActivity extends BaseActivity {

    private static final int SCAN_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), SCAN_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCAN_CODE && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("SCAN_RESULT");
            if (result != null && result.startsWith("http://")) {
                WebActivity.actionStart(this, "扫一扫", result);
            } else {
                ApplicationUtils.showToast(result);
            }
        }
        // Also runs on cancel or failure, so a scan the user backs out of leaves no empty screen
        // behind.
        finish();
    }

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, ScanCodeActivity.class));
    }
}
