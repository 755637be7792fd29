/*
 * Public entry point of the image filter library. Its filter calls go to the MixFilterManager
 * singleton. initializeLibrary must run first: it resets the manager's maps and then registers
 * every shader key, and that order matters because registration writes into the map initData
 * creates. finalizeLibrary releases both the filter data and the cached vignette bitmap, and
 * canUseImageFilter lets callers check for OpenGL ES 2.0 support before any of this.
 */
package net.daum.mf.imagefilter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;
import net.daum.mf.imagefilter.delegate.LoadFilterListDelegate;
import net.daum.mf.imagefilter.filter.shader.BasicShader;
import net.daum.mf.imagefilter.filter.shader.base.BrightnessShader;
import net.daum.mf.imagefilter.filter.shader.base.ColorBalanceShader;
import net.daum.mf.imagefilter.filter.shader.base.ContrastShader;
import net.daum.mf.imagefilter.filter.shader.base.CurveShader;
import net.daum.mf.imagefilter.filter.shader.base.FragmentShader;
import net.daum.mf.imagefilter.filter.shader.base.GammaShader;
import net.daum.mf.imagefilter.filter.shader.base.HueShader;
import net.daum.mf.imagefilter.filter.shader.base.InvertShader;
import net.daum.mf.imagefilter.filter.shader.base.LevelShader;
import net.daum.mf.imagefilter.filter.shader.base.LightnessShader;
import net.daum.mf.imagefilter.filter.shader.base.LookupShader;
import net.daum.mf.imagefilter.filter.shader.base.MonochromeShader;
import net.daum.mf.imagefilter.filter.shader.base.SaturationShader;
import net.daum.mf.imagefilter.filter.shader.base.VibranceShader;
import net.daum.mf.imagefilter.filter.shader.blend.AlphaBlendShader;
import net.daum.mf.imagefilter.filter.shader.blend.BasicBlendShader;
import net.daum.mf.imagefilter.filter.shader.blend.ColorBlendShader;
import net.daum.mf.imagefilter.filter.shader.blend.ColorBurnShader;
import net.daum.mf.imagefilter.filter.shader.blend.ColorDodgeShader;
import net.daum.mf.imagefilter.filter.shader.blend.ExclusionShader;
import net.daum.mf.imagefilter.filter.shader.blend.HueBlendingShader;
import net.daum.mf.imagefilter.filter.shader.blend.LightenShader;
import net.daum.mf.imagefilter.filter.shader.blend.MinusShader;
import net.daum.mf.imagefilter.filter.shader.blend.MultiplyShader;
import net.daum.mf.imagefilter.filter.shader.blend.OverlayShader;
import net.daum.mf.imagefilter.filter.shader.blend.PineLightShader;
import net.daum.mf.imagefilter.filter.shader.blend.ScreenShader;
import net.daum.mf.imagefilter.filter.shader.blend.SoftLightShader;
import net.daum.mf.imagefilter.filter.shader.blend.VividLightShader;
import net.daum.mf.imagefilter.filter.shader.edgedetector.EdgeShader;
import net.daum.mf.imagefilter.filter.shader.mask.GaussianBlurShader;
import net.daum.mf.imagefilter.filter.shader.mask.HighPassShader;
import net.daum.mf.imagefilter.filter.shader.mask.LensBlurShader;
import net.daum.mf.imagefilter.filter.shader.mask.MedianShader;
import net.daum.mf.imagefilter.filter.shader.mask.MosaicShader;
import net.daum.mf.imagefilter.filter.shader.mask.SeparableGaussianBlurShader;
import net.daum.mf.imagefilter.filter.shader.mask.SharpeningShader;
import net.daum.mf.imagefilter.filter.shader.mask.SurfaceBlurShader;
import net.daum.mf.imagefilter.filter.shader.special.kuwahara.AKuwaharaShader;
import net.daum.mf.imagefilter.filter.shader.special.kuwahara.DirectionInfoShader;
import net.daum.mf.imagefilter.filter.shader.special.kuwahara.GKuwaharaShader;
import net.daum.mf.imagefilter.filter.shader.special.kuwahara.KuwaharaShader;
import net.daum.mf.imagefilter.filter.shader.special.kuwahara.StructureTensorShader;
import net.daum.mf.imagefilter.gen.MobileImageFilterLibraryAndroidMeta;

public final class MobileImageFilterLibrary {

    /**
     * The same object every other MixFilterManager user sees, since that class keeps a single
     * instance.
     */
    private MixFilterManager mixFilterManager;
    /**
     * volatile so that a thread seeing a non-null value also sees a fully built object, which the
     * double-checked locking in getInstance relies on.
     */
    private static volatile MobileImageFilterLibrary _instance = null;

    /**
     * Static and usable before initializeLibrary. It reads the device's supported OpenGL ES
     * version through ActivityManager.
     */
    public static boolean canUseImageFilter(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor in the lower
        // 16, so 0x20000 means 2.0. A device reporting 0x30000 passes, and one reporting 0x10001
        // fails.
        if (info.reqGlEsVersion >= 0x20000) {
            return true;
        } else {
            return false;
        }
    }

    public static MobileImageFilterLibrary getInstance() {
        // The unsynchronized check skips locking once the instance exists. The second check inside
        // the lock stops two threads that both saw null from each creating an instance.
        if (_instance == null) {
            synchronized (MobileImageFilterLibrary.class) {
                if (_instance == null)
                    _instance = new MobileImageFilterLibrary();
            }
        }
        return _instance;
    }

    private MobileImageFilterLibrary() {
        // Only fetches the manager, whose maps stay null until initializeLibrary runs.
        mixFilterManager = MixFilterManager.getInstance();
    }

    public void initializeLibrary() {
        // initData must come before addShaders because it creates the map addShader writes into.
        // In the reverse order the first addShader throws NullPointerException. Calling this again
        // replaces every registration and lowers the cancel flag.
        mixFilterManager.initData();
        addShaders();
    }

    public void finalizeLibrary() {
        // Cancels queued filtering and drops the filter list and maps. After this,
        // initializeLibrary is needed before filtering works again.
        mixFilterManager.clearData();
        // Recycles the cached vignette bitmap, which clearData does not touch.
        mixFilterManager.clearImage();
    }

    public String getVersion() {
        return MobileImageFilterLibraryAndroidMeta.getVersion();
    }

    public void getAllFilterList(LoadFilterListDelegate loadFilterListDelegate) {
        // Passes no selection, so the full list is built unless a non-empty list is already
        // cached.
        mixFilterManager.loadImageFilterList(loadFilterListDelegate);
    }

    public void getSelectedFilterList(SelectedFilterList selectedFilterList, LoadFilterListDelegate loadFilterListDelegate) {
        // selectedFilterList must not be null. Its live list is handed over as it is, and it is
        // ignored if the manager already caches a non-empty list from an earlier load.
        mixFilterManager.loadImageFilterList(selectedFilterList.getSelectedList(), loadFilterListDelegate);
    }

    public Bitmap filterSyncWithImage(Bitmap renderBitmap, String filterId) {
        // The filter id is resolved to its details before rendering. An unknown id, or a call
        // before initializeLibrary, gives the renderer null details.
        return mixFilterManager.filterSyncWithImage(renderBitmap, filterId);
    }

    /**
     * When isGuarantee is false, the queued operation gets the lower PriorityUnguaranteed
     * priority. The filtered result comes back only through imageFilterDelegate.
     */
    public void filterAsyncWithImage(Bitmap renderBitmap, String filterId, boolean isGuarantee, ImageFilterDelegate imageFilterDelegate) {
        // 이미지 필터링 하는 메소드
        mixFilterManager.filterAsyncWithImage(renderBitmap, filterId, isGuarantee, imageFilterDelegate);
    }

    /**
     * Each key is "p:" plus the module name that getShaderByModule receives. Each value is a class
     * name the manager instantiates by reflection, so every listed class needs an accessible
     * no-argument constructor. Registering a key twice keeps the last class name, and the order of
     * calls has no effect on lookups.
     */
    private void addShaders() {
        mixFilterManager.addShader("p:basic", BasicShader.class.getName());
        mixFilterManager.addShader("p:brightness", BrightnessShader.class.getName());
        mixFilterManager.addShader("p:colorBalance", ColorBalanceShader.class.getName());
        mixFilterManager.addShader("p:contrast", ContrastShader.class.getName());
        mixFilterManager.addShader("p:curve", CurveShader.class.getName());
        mixFilterManager.addShader("p:hue", HueShader.class.getName());
        mixFilterManager.addShader("p:invert", InvertShader.class.getName());
        mixFilterManager.addShader("p:monochrome", MonochromeShader.class.getName());
        mixFilterManager.addShader("p:saturation", SaturationShader.class.getName());
        mixFilterManager.addShader("p:gamma", GammaShader.class.getName());
        mixFilterManager.addShader("p:level", LevelShader.class.getName());
        mixFilterManager.addShader("p:vibrance", VibranceShader.class.getName());
        mixFilterManager.addShader("p:lightness", LightnessShader.class.getName());
        mixFilterManager.addShader("p:lookup", LookupShader.class.getName());

        mixFilterManager.addShader("p:colorBurn", ColorBurnShader.class.getName());
        mixFilterManager.addShader("p:colorDodge", ColorDodgeShader.class.getName());
        mixFilterManager.addShader("p:exclusion", ExclusionShader.class.getName());
        mixFilterManager.addShader("p:hueBlending", HueBlendingShader.class.getName());
        mixFilterManager.addShader("p:lighten", LightenShader.class.getName());
        mixFilterManager.addShader("p:overlay", OverlayShader.class.getName());
        mixFilterManager.addShader("p:screen", ScreenShader.class.getName());
        mixFilterManager.addShader("p:minus", MinusShader.class.getName());
        mixFilterManager.addShader("p:basicBlend", BasicBlendShader.class.getName());
        mixFilterManager.addShader("p:multiply", MultiplyShader.class.getName());
        mixFilterManager.addShader("p:pineLight", PineLightShader.class.getName());
        mixFilterManager.addShader("p:vividLight", VividLightShader.class.getName());
        mixFilterManager.addShader("p:colorBlend", ColorBlendShader.class.getName());
        mixFilterManager.addShader("p:softLight", SoftLightShader.class.getName());
        mixFilterManager.addShader("p:alphaBlend", AlphaBlendShader.class.getName());

        mixFilterManager.addShader("p:gaussianBlur", GaussianBlurShader.class.getName());
        mixFilterManager.addShader("p:separableGaussianBlur", SeparableGaussianBlurShader.class.getName());
        mixFilterManager.addShader("p:highPass", HighPassShader.class.getName());
        mixFilterManager.addShader("p:lensBlur", LensBlurShader.class.getName());
        mixFilterManager.addShader("p:median", MedianShader.class.getName());
        mixFilterManager.addShader("p:mosaic", MosaicShader.class.getName());
        mixFilterManager.addShader("p:sharpening", SharpeningShader.class.getName());
        mixFilterManager.addShader("p:surfaceBlur", SurfaceBlurShader.class.getName());

        mixFilterManager.addShader("p:edge", EdgeShader.class.getName());
        mixFilterManager.addShader("p:kuwahara", KuwaharaShader.class.getName());
        // Keys are case-sensitive, so these two modules must be requested as "GKuwahara" and
        // "AKuwahara", with the capital letter, unlike the other keys.
        mixFilterManager.addShader("p:GKuwahara", GKuwaharaShader.class.getName());
        mixFilterManager.addShader("p:AKuwahara", AKuwaharaShader.class.getName());
        mixFilterManager.addShader("p:structureTensor", StructureTensorShader.class.getName());
        mixFilterManager.addShader("p:directionInfo", DirectionInfoShader.class.getName());

        // FragmentShader comes from the base package but is registered here. Since the registry is
        // a map, its place in the sequence changes nothing.
        mixFilterManager.addShader("p:fragment", FragmentShader.class.getName());
    }
}
