/*
 * Keeps the application context in a static field once onCreate runs; getContext returns null
 * before then.
 */
package com.renrenix.fram.config;

import android.app.Application;
import android.content.Context;

public class AppApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
