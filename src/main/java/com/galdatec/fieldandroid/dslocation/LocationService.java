package com.galdatec.fieldandroid.dslocation;

import android.content.Context;

/**
 * 获取地理位置的服务类
 * 
 * 
 */
public class LocationService {

    private LocationService() {
    }

    /**
     * 获得单键实例
     *
     * @return 本类的实例
     */
    public static LocationService getInstance() {
        // The holder class is loaded on first use, so the instance is created lazily and
        // thread-safely by class initialization.
        return SingletonHolder.instance;
    }

    /**
     * 用单键类实例化服务类
     */
    private static class SingletonHolder {
        private static LocationService instance = new LocationService();
    }

    /**
     * 获得粗略位置
     *
     * @param context         上下文
     * @param locationCallback 结果的回调函数
     */
    public void getRoughLocation(Context context, LocationCallback locationCallback) {
        // Each request creates a fresh locator and a worker thread that ends once it has answered.
        LocationByNetwork networkLocation = new LocationByNetwork(context);
        networkLocation.getLocation(locationCallback);
    }

    /**
     * 获得精确位置
     *
     * @param context         上下文
     * @param locationCallback 结果的回调函数
     */
    public void getPreciseLocation(Context context, LocationCallback locationCallback) {
        // The GPS locator is also created per call. Its worker thread polls until a fix arrives
        // and then ends.
        LocationByGps gpsLocation = new LocationByGps(context);
        gpsLocation.getLocation(locationCallback);
    }
}
