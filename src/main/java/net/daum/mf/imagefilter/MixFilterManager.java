/*
 * Keeps one process-wide filter state: a registry that maps "p:"-prefixed shader keys to class
 * names, a cache of filter details by id, the loaded filter list, a cached vignette bitmap and a
 * cancel flag. initData must run before addShader or any filtering, because it creates the two
 * maps those calls read and write. clearData cancels queued work and drops that state again.
 * Filtering turns a filter id into a FilterInfo and wraps it with the bitmap in a RendererParam.
 * That parameter is either rendered at once through a new GLRenderer or queued on the shared
 * MixFilterOperationQueue, and shaders are built by reflection from the registered class names.
 */
package net.daum.mf.imagefilter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;
import net.daum.mf.imagefilter.delegate.LoadFilterListDelegate;
import net.daum.mf.imagefilter.filter.shader.BasicShader;
import net.daum.mf.imagefilter.filterChain.FilterListData;
import net.daum.mf.imagefilter.filterChain.VignettImage;
import net.daum.mf.imagefilter.loader.FilterInfo;
import net.daum.mf.imagefilter.loader.FilterInfoFilter;
import net.daum.mf.imagefilter.loader.FilterListFilter;
import net.daum.mf.imagefilter.renderer.ImageFilteringOperation;
import net.daum.mf.imagefilter.renderer.MixFilterOperationQueue;
import net.daum.mf.imagefilter.renderer.MixFilterProcess;
import net.daum.mf.imagefilter.renderer.RendererParam;
import net.daum.mf.imagefilter.renderer.gl.GLRenderer;
import net.daum.mf.imagefilter.util.ImageFilterUtil;

public final class MixFilterManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static MixFilterManager instance = new MixFilterManager();

    /**
     * Keys carry the "p:" prefix that getShaderByModule adds, and values are fully qualified class
     * names. The map is null before initData and after clearData.
     */
    private Map<String, String> shaderNameAndClassPackageMap;
    /**
     * Per-id cache filled lazily by loadDetailFilterInfo. While it is null, lookups fail and
     * return null.
     */
    private Map<String, FilterInfo> filterInfoMap;
    private List<FilterListFilter> filterList = null;
    private Bitmap vignettingImage;
    /**
     * Raised by clearData and lowered only by initData. While it is raised, loadImageFilterList
     * still builds the list but does not report it.
     */
    private AtomicBoolean isCanceled = new AtomicBoolean(false);

    public static MixFilterManager getInstance() {
        return instance;
    }

    private MixFilterManager() {
    }

    public void initData() {
        // Fresh maps replace any old ones instead of being cleared, and the cancel flag is lowered
        // so list loading reports results again.
        filterInfoMap = new Hashtable<String, FilterInfo>();
        shaderNameAndClassPackageMap = new Hashtable<String, String>();
        isCanceled.set(false);
    }

    public void clearData() {
        // Cancels first, so queued operations are dropped before the data they may read is
        // released.
        cancelImageFilter();
        if (filterList != null) {
            filterList.clear();
            shaderNameAndClassPackageMap.clear();
        }

        if (filterInfoMap != null) {
            filterInfoMap.clear();
        }

        // Once these are null, addShader throws and filter lookups yield null until initData runs
        // again.
        filterList = null;
        filterInfoMap = null;
        shaderNameAndClassPackageMap = null;
    }

    private boolean hasFilterList() {
        // An empty list counts as not loaded, so the next request builds it again.
        return (filterList != null && !filterList.isEmpty());
    }

    public void loadImageFilterList(LoadFilterListDelegate delegate) {
        loadImageFilterList(null, delegate);
    }

    public void loadImageFilterList(ArrayList<SelectedFilterList.AliasInfo> selectedList, LoadFilterListDelegate delegate) {

        if (delegate == null) {
            return;
        }

        // The cached list is returned whatever selectedList is passed, so the first load decides
        // the contents until clearData. For example, after a full-list load, a later selected
        // request still receives the full list.
        if (hasFilterList() && !isImageFilterCanceled()) {
            delegate.onSuccessLoadFilterList(filterList);
        } else {
            FilterListData filterListData = new FilterListData();
            if (selectedList == null) {
                filterList = filterListData.getAllFilterList();
            } else {
                filterList = filterListData.getSelectedFilterList(selectedList);
            }

            // Checked again because a cancel can arrive while the list is built. The list stays
            // cached either way.
            if(!isImageFilterCanceled()) {
                delegate.onSuccessLoadFilterList(filterList);
            }
        }
    }

    // 이미지 필터링 하는 메소드
    public Bitmap filterSyncWithImage(Bitmap bitmap, String finalFilterId) {

        // Null for an unknown id or before initData, and that null is passed on to the renderer
        // unchanged.
        FilterInfo filterInfo = loadDetailFilterInfo(finalFilterId);

        RendererParam rendererParam = new RendererParam();
        rendererParam.setOriginalImage(bitmap);
        rendererParam.setFilterInfo(filterInfo);

        // Builds a renderer and process for this call only and returns what imageFiltered
        // produces.
        GLRenderer renderer = new GLRenderer();
        MixFilterProcess mixFilterProcess = new MixFilterProcess();
        mixFilterProcess.setRenderWithParam(renderer, rendererParam);
        Bitmap resultBitmap = mixFilterProcess.imageFiltered();

        return resultBitmap;
    }

    // 이미지 필터링 하는 메소드
    public void filterAsyncWithImage(Bitmap bitmap, String finalFilterId, boolean isGuarantee, ImageFilterDelegate imageFilterDelegate) {

        ImageFilteringOperation imageOperation = new ImageFilteringOperation();
        // Only non-guaranteed requests are lowered to PriorityUnguaranteed, and guaranteed ones
        // keep the operation's default priority.
        if (!isGuarantee) {
            imageOperation.setPriority(ImageFilteringOperation.PriorityUnguaranteed);
        }

        FilterInfo filterInfo = loadDetailFilterInfo(finalFilterId);

        RendererParam rendererParam = new RendererParam();
        rendererParam.setOriginalImage(bitmap);
        rendererParam.setFilterInfo(filterInfo);
        // The delegate is the only route for a result here, since this method returns nothing.
        rendererParam.setImageFilterDelegate(imageFilterDelegate);

        imageOperation.setRendererParam(rendererParam);

        MixFilterOperationQueue.getInstance().addOperation(imageOperation);
    }

    public BasicShader getShaderByModule(String module) {

        if (shaderNameAndClassPackageMap == null) {
            return null;
        }

        // Registry keys are stored with the prefix, so "brightness" is looked up as
        // "p:brightness", which initializeLibrary maps to BrightnessShader's class name. The
        // lookup is case-sensitive.
        module = "p:" + module;
        String className = shaderNameAndClassPackageMap.get(module);
        if (className == null) {
            return null;
        }

        BasicShader shader = null;
        try {
            // Reflection needs an accessible no-argument constructor. Each of the caught failures
            // prints a stack trace and leaves shader null, and every successful call creates a new
            // instance.
            Class source = Class.forName(className);
            shader = (BasicShader) source.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return shader;
    }

    private FilterInfo loadDetailFilterInfo(String finalFilterId) {
        try {
            // Throws NullPointerException when initData has not run, and the catch below turns
            // that into a null result.
            FilterInfo filterInfo = filterInfoMap.get(finalFilterId);
            if (filterInfo == null) {
                // Falls back to the static table in FilterListData. Ids missing there return null
                // without being cached, so they are searched again next time.
                filterInfo = FilterListData.FILTER_LIST_DATA.get(finalFilterId);

                if (filterInfo == null) {
                    return null;
                }

                // Indexes each attributed filter by its id in the filter's own table. Because the
                // result is cached below, this runs once per id until the maps are replaced.
                for (FilterInfoFilter item : filterInfo.getAttributedFilters()) {
                    filterInfo.getFilterListTable().put(item.getId(), item);
                }
                filterInfoMap.put(finalFilterId, filterInfo);
            }

            return filterInfo;

        } catch (Exception e) {
            return null;
        }
    }

    private void cancelImageFilter() {
        isCanceled.set(true);
        MixFilterOperationQueue.getInstance().cancelAllOperations();
    }

    public boolean isImageFilterCanceled() {
        return isCanceled.get();
    }

    public void addShader(String key, String classPackageName) {
        // The map is null until initData, and Hashtable rejects null keys and values with
        // NullPointerException.
        shaderNameAndClassPackageMap.put(key, classPackageName);
    }

    public Bitmap getLocalBitmap(String filename, int width, int height, boolean isAdjust) {

        // A recycled bitmap is treated as absent and decoded again.
        if (vignettingImage == null || vignettingImage.isRecycled()) {

            String base64Str = new VignettImage().getData();

            if (base64Str == null) {
                return null;
            }

            // width, height and isAdjust only shape this decode. Later calls get the cached bitmap
            // at whatever size it was first decoded.
            Bitmap image = ImageFilterUtil.getBitmapWithBase64String(base64Str, width, height, isAdjust);

            // A failed decode is not cached, so the method falls through to return null and the
            // next call tries again.
            if (image != null) {
                vignettingImage = image;
                return vignettingImage;
            }
        } else {
            return vignettingImage;
        }
        return null;
    }

    public void clearImage() {
        if (vignettingImage != null) {
            // Recycling frees the pixels at once, so a caller still holding this bitmap can no
            // longer draw it. The next getLocalBitmap call decodes a new one.
            vignettingImage.recycle();
            vignettingImage = null;
        }
    }
}
