/*
 * Lazily created singleton that stands for the base library. getInstance builds it on first use,
 * initializeLibrary and finalizeLibrary bracket its lifetime, and getVersion reports the version
 * from the generated meta class.
 */
package net.daum.mf;

import net.daum.mf.gen.MobileLibraryAndroidMeta;

/**
 * Entry point of the base library (net.daum.mf.common). Initialized before, and finalized after,
 * the libraries built on it.
 */
public final class MobileLibrary {

    /**
     * volatile makes a thread that skips the lock see a fully built instance, which double-checked
     * locking needs.
     */
    private static volatile MobileLibrary _instance = null;

    /**
     * Double-checked locking, as in the other library facades.
     */
    public static MobileLibrary getInstance() {
        if (_instance == null) {
            synchronized (MobileLibrary.class) {
                if (_instance == null)
                    _instance = new MobileLibrary();
            }
        }
        return _instance;
    }

    private MobileLibrary() {
    }

    /**
     * The base library keeps no tables, threads or caches of its own: its parts (BuildSettings,
     * PermissionUtils, Cookie) work without setup, so there is nothing to build here.
     */
    public void initializeLibrary() {
    }

    /**
     * Nothing was built by initializeLibrary(), so nothing is released.
     */
    public void finalizeLibrary() {
    }

    public String getVersion() {
        return MobileLibraryAndroidMeta.getVersion();
    }
}
