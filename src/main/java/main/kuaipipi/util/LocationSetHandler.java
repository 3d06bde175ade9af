/*
 * Wraps the AMap location client: startLocate builds a client, attaches the caller's listener and
 * starts battery-saving location with a 60-second interval, and stop halts and destroys that
 * client.
 */
package main.kuaipipi.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位
 */
public class LocationSetHandler {

    //高德定位
    private AMapLocationClient mlocationClient;

    /**
     * 开始定位
     */
    public void startLocate(Context context,AMapLocationListener amapLocationListener) {
        mlocationClient = new AMapLocationClient(context);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(amapLocationListener);
        //设置定位参数
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置定位间隔,单位毫秒
        mLocationOption.setInterval(60 * 1000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();//启动定位
    }

    /**
     * Needs startLocate first, or mlocationClient is null and this throws. Each startLocate
     * replaces the field, so only the newest client can be stopped here.
     */
    public void stop(){
        mlocationClient.stopLocation();
        mlocationClient.onDestroy();
    }



}
