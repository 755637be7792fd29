/*
 * Sets up process-wide services when the application starts, and shuts two native libraries down
 * on terminate. onCreate publishes the instance for static access and detects a debuggable build.
 * It then starts crash reporting only outside debug builds, and initialises the two mobile
 * libraries, the shared image loader, the Facebook SDK and the rate prompt in that order. Two
 * typefaces are loaded from assets on first request and cached for reuse.
 */
package net.daum.android.pix2;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.kskkbys.rate.RateThisApp;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import net.daum.android.pix2.common.C;
import net.daum.mf.MobileLibrary;
import net.daum.mf.imagefilter.MobileImageFilterLibrary;

public class MainApplication extends Application {


    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static MainApplication _instance = null;


    public static MainApplication getInstance() {
        return _instance;
    }


    private boolean isDebug;


    private Typeface gothamBook;
    private Typeface gothamLight;


    @Override
    public void onCreate() {
        super.onCreate();


        _instance = this;


        // Tests the FLAG_DEBUGGABLE bit of the application flags; otherwise isDebug keeps its
        // default of false.
        if((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
            isDebug = true;
        }


        // Crash reporting starts only for non-debuggable builds, so debug runs send no reports.
        if(!isDebug) {
            Crashlytics.start(getApplicationContext());
        }


        // library init
        MobileLibrary.getInstance().initializeLibrary();
        MobileImageFilterLibrary.getInstance().initializeLibrary();


        initImageLoader();


        FacebookSdk.sdkInitialize(getApplicationContext());


        // rate this app
        RateThisApp.onStart(this);
    }


    private void initImageLoader() {
        // The loader is a process-wide singleton, so it is configured only once; a later call
        // skips this block.
        if (!ImageLoader.getInstance().isInited()) {


            File cacheDir = StorageUtils.getCacheDirectory(this);
            // These defaults apply to display calls that pass no options: cache in memory and on
            // disk, and honour EXIF orientation when decoding.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                                                                 .cacheInMemory(true)
                                                                 .cacheOnDisk(true)
                                                                 .considerExifParams(true)
                                                                 .build();


            // The memory cache is an LRU bounded by C.CACHE_SIZE_MEMORY. The disk cache lives in
            // the app cache directory, with its size set from C.CACHE_SIZE_DISK.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                                                                          .memoryCache(new LruMemoryCache(C.CACHE_SIZE_MEMORY))
                                                                          .discCache(new UnlimitedDiscCache(cacheDir))
                                                                          .discCacheSize(C.CACHE_SIZE_DISK)
                                                                          .defaultDisplayImageOptions(options)
                                                                          .build();


            ImageLoader.getInstance().init(config);
        }


        // Runs on every call, even when the loader is already initialised, stopping any display
        // tasks it has running or queued.
        ImageLoader.getInstance().stop();
    }


    /**
     * The typeface is created from the asset on the first call and reused after that;
     * getGothamBook works the same way.
     */
    public Typeface getGothamLight() {
        if(gothamLight == null) {
            gothamLight = Typeface.createFromAsset(getAssets(), C.ASSET_FONT_PATH_GOTHAM_LIGHT);
        }


        return gothamLight;
    }


    public Typeface getGothamBook() {
        if(gothamBook == null) {
            gothamBook = Typeface.createFromAsset(getAssets(), C.ASSET_FONT_PATH_GOTHAM_BOOK);
        }


        return gothamBook;
    }


    public boolean isDebug() {
        return isDebug;
    }


    @Override
    public void onTerminate() {
        super.onTerminate();


        // The libraries are finalised in the reverse of the order onCreate initialised them.
        MobileImageFilterLibrary.getInstance().finalizeLibrary();
        MobileLibrary.getInstance().finalizeLibrary();
    }
}
