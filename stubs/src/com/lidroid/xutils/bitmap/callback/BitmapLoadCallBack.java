/*
 * Stand-in for xUtils 2's BitmapLoadCallBack; the app names the type only and passes none.
 */
package com.lidroid.xutils.bitmap.callback;

import android.view.View;

public abstract class BitmapLoadCallBack<T extends View> {
}
