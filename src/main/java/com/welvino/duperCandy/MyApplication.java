/*
 * Sets up the process-wide Application, initialising the Umeng common SDK once for a phone device
 * before any activity runs.
 */
package com.welvino.duperCandy;

import android.app.Application;
import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "icp",
                UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

}
