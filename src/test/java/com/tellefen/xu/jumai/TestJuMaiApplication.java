package com.tellefen.xu.jumai;

import com.facebook.soloader.SoLoader;
import com.tellefen.xu.jumai.base.MyApplication;

/**
 * The host's side of the app under Robolectric: Fresco's native loader can't read a library dir here,
 * so it is put in test mode before the app's own onCreate runs.
 */
public class TestJuMaiApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
