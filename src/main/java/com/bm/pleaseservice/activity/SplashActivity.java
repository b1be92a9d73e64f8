/*
 * Shows the splash screen, then opens either the login screen or the channel screen. When a city
 * is already saved, it waits two seconds. Otherwise it starts a network location request and waits
 * up to six seconds, and a location result that arrives earlier stores the city and navigates at
 * once. The delayed runnable and the location callback both end in handler message 0, which calls
 * redirectTo. onDestroy clears pending messages and releases the location manager.
 */
package com.bm.pleaseservice.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.bm.pleaseservice.R;
import com.bm.pleaseservice.app.App;
import com.bm.pleaseservice.utils.SaveCityUtil;
import com.bm.pleaseservice.utils.Tools;

/**
 * 欢迎页
 */
@InjectLayer(R.layout.act_splash)
@SuppressLint("HandlerLeak")
public class SplashActivity extends BaseActivity implements AMapLocationListener {
    /**
     * Only created on the no-saved-city path, so it stays null when a city is already stored, and
     * onDestroy checks for that before releasing it.
     */
    LocationManagerProxy locationManager;

    @InjectInit
    private void init() {
        App.app.setRunning(true);
        String city_name = SaveCityUtil.get(this);
        if (city_name != null && city_name.length() > 0) {
            mHandler.postDelayed(runnable, 2000);// 停两秒跳转
        } else {
            locationManager = LocationManagerProxy.getInstance(this);
            // The result arrives in onLocationChanged(AMapLocation), and the six-second timer
            // posted next still runs as a fallback if no result comes.
            locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 20, this);
            mHandler.postDelayed(runnable, 6000);
        }
    }

    /**
     * Does not navigate itself; it sends message 0, so navigation always goes through the handler
     * on the main thread, the same way the location callback does.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.e("run", "run");
            mHandler.sendEmptyMessage(0);
        }
    };
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    redirectTo();
                    break;
            }
        }
    };

    // 是否获得当前城市
    boolean isGot;
    String city = "";

    /**
     * This can be reached twice, from the timer and from the location callback. isGot stops a
     * second jump.
     */
    private void redirectTo() {
        if (!isGot) {
            isGot = true;
            String versionName = Tools.getVerName(this);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // True when the stored version name differs from the current one, including when none
            // is stored yet. So the channel screen is shown once per installed version and the
            // login screen on later launches.
            boolean isFirstRun = !settings.getString("versionName", "").equals(versionName);
            if (!isFirstRun) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("versionName", versionName);
                // Written before leaving so that the next launch of the same version goes to the
                // login screen.
                editor.commit();
                startActivity(new Intent(this, ChannelActivity.class));
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending two- or six-second runnable, which is still queued when the location
        // callback navigated first.
        mHandler.removeCallbacksAndMessages(null);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Falls back to the province when the city is empty. The result is saved so the next
        // launch takes the short two-second path.
        if (location.getCity().equals("")) city = location.getProvince();
        else city = location.getCity();
        App.setCurrentCity(city);
        Log.e("city", city);
        SaveCityUtil.save(SplashActivity.this, city);
        mHandler.sendEmptyMessage(0);
    }
}
