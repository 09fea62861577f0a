package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** The app as Robolectric runs it: SoLoader has no native libraries to load on this host. */
public class TestApplicationContext extends ApplicationContext {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
