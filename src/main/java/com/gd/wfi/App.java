/*
 * Gives ToastUtil and CompressDbHelper their static contexts before any activity is created.
 */
package com.gd.wfi;

import android.app.Application;

import com.common.CompressDbHelper;
import com.common.ToastUtil;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.init(this);
        CompressDbHelper.init(this);
    }
}
