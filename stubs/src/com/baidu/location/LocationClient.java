/*
 * Stand-in for Baidu's location SDK (com.baidu.location), a device service not rebuilt here: start()
 * reports one fix to the registered listeners on the main looper. The position is the setting
 * "location" (a system property "lat,lng"), by default one near the stand-in shop's stations.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        String[] position = System.getProperty("location", "22.5431,114.0579").split(",");
        final BDLocation location = new BDLocation(Double.parseDouble(position[0].trim()),
                Double.parseDouble(position[1].trim()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
