/*
 * Stand-in for the JPush push service's JPushInterface (a service, not rebuilt here): the app tells it
 * of each resume and pause of its splash screen, and this stand-in takes note of nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
