/*
 * Starts a Baidu location client on the application context in high-accuracy mode with GPS
 * enabled. Each received fix is copied into the static Constant.lat and Constant.lng fields for
 * the rest of the app to read.
 */
package com.renrenix.fram.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renrenix.fram.config.AppApplication;
import com.renrenix.fram.config.Constant;

public class LocationHelper {
    public static LocationClient mLocationClient = null;
    public static BDLocationListener myListener = null;


    /**
     * 创建定位客户端，注册监听并开始定位
     */
    public static void onCreate() {
        //初始化SDK
        myListener = new MyLocationListener();
        mLocationClient = new LocationClient(AppApplication.context);
        mLocationClient.registerLocationListener(myListener);
        // Options are set after the client exists, since initLocation writes to mLocationClient,
        // and before start so the first request uses them.
        initLocation();
        mLocationClient.start();
    }

    /**
     * 初始化SDk配置
     */
    private static void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }

    /**
     * 百度SDK接口
     */
    public static class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix overwrites the previous coordinates.
            Constant.lat = location.getLatitude();
            Constant.lng = location.getLongitude();
        }
    }
}
