/*
 * Runs the main photo screen. It loads the image path from the launching intent, hosts a filter
 * fragment and a template fragment that register through the navigate callbacks, and builds a
 * strip of filter thumbnails plus a save and share panel. Filter, strength, template, sticker
 * colour and crop changes all go through changeData, which clears savedImagePath so the next save
 * or share renders a fresh file. A save runs prepareSendSaveImage, an optional filter pass
 * answered by filterReadDelegate, then save on a background task and BitmapUtils.saveBitmap, whose
 * scan result arrives in onScanCompleted. A share asked for before a file exists waits in
 * onScanCompleteByShare and is replayed from there.
 */
package net.daum.android.pix2.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.kskkbys.rate.RateThisApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.daum.android.pix2.MainApplication;
import net.daum.android.pix2.R;
import net.daum.android.pix2.activity.base.BaseActivity;
import net.daum.android.pix2.adapter.FilterAdapter;
import net.daum.android.pix2.adapter.ShareListAdapter;
import net.daum.android.pix2.animation.ResizeWidthAnimation;
import net.daum.android.pix2.common.C;
import net.daum.android.pix2.common.GA;
import net.daum.android.pix2.fragment.FilterFragment;
import net.daum.android.pix2.fragment.TemplateFragment;
import net.daum.android.pix2.fragment.base.PixNavigateListener;
import net.daum.android.pix2.share.ShareManager;
import net.daum.android.pix2.template.TemplateGenerator;
import net.daum.android.pix2.template.model.Sticker;
import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.util.ActivityUtils;
import net.daum.android.pix2.util.BitmapUtils;
import net.daum.android.pix2.util.MediaUtils;
import net.daum.android.pix2.util.PreferenceUtils;
import net.daum.android.pix2.util.UIUtils;
import net.daum.android.pix2.widget.ColorPicker;
import net.daum.android.pix2.widget.GuideView;
import net.daum.android.pix2.widget.StickerView;
import net.daum.android.pix2.widget.TemplateView;
import net.daum.android.pix2.widget.ThumbnailView;
import net.daum.android.pix2.widget.TouchView;
import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;
import net.daum.mf.imagefilter.loader.FilterListFilter;

/**
 * Serves as the navigate listener for both fragments and as the scan callback for its own saves,
 * so every file written by saveImage reports back through onScanCompleted on this instance.
 */
public class PixActivity extends BaseActivity implements PixNavigateListener, MediaUtils.OnScanComplete {
    private static final String TAG = PixActivity.class.getSimpleName();

    // image size related
    private static final float DISPLAY_DIVIDE_VALUE = 1.5f;
    /**
     * Thumbnail side is the stage size divided by this, e.g. 1080 / 6 = 180 px in
     * onFilterListLoaded.
     */
    private static final float THUMB_DIVIDE_VALUE = 6f;

    // instance state related keys
    private static final String KEY_FILTER_ID = "filter_id";
    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate; the rect and matrix are
     * restored together through changeRegion, which keeps them only when the matrix is present.
     */
    private static final String KEY_IMAGE_RECT = "image_rect";
    private static final String KEY_IMAGE_MATRIX = "image_matrix";
    /**
     * True when the intent asks for an image to hand back to Messenger; the save button is then
     * hidden, the send button shown, and shareFacebookMessenger returns a result and finishes
     * instead of sharing.
     */
    private boolean mIsFBMPicking = false;
    /**
     * Dimming overlay shown behind the save panel; tapping it closes the panel unless a save is
     * still running.
     */
    View blind;
    private View bottomSave;
    private View bottomWrap;
    private HorizontalScrollView scrollView;
    private SeekBar mFilterStrengthSeekBar;
    private ColorPicker colorPicker;
    /**
     * Sticker the colour picker edits; toggleTemplateColorView(false) resets it to null, and the
     * picker callbacks do nothing while it is null.
     */
    private StickerView currentSelectedStickerView;
    /**
     * Fragments implementing OnImageChangeListener, collected in onFragmentAdded and notified
     * after a new crop arrives from the edit screen.
     */
    private List<OnImageChangeListener> mImageChangeObserver;

    private View mFBMSendButton;
    private View saveBtn;
    private TextView itemFilterNameText;
    private TextView itemTemplateNameText;
    private LinearLayout _effectScrollView;
    /**
     * Small copy of the current crop that every filter thumbnail is rendered from; rebuilt each
     * time onFilterListLoaded runs.
     */
    private Bitmap _thumbnailOrg;

    /**
     * Path of the source image from the intent; it is not reassigned after initIntent, and every
     * render re-reads this file.
     */
    private String imagePath;

    /**
     * Path of the last output file. It starts equal to imagePath so an unedited photo can be
     * shared directly, changeData and failed scans clear it, and isSaved only tests it for
     * emptiness.
     */
    private String savedImagePath;

    // fragments
    FilterFragment filterF;
    /**
     * Assigned in onFragmentAdded and again in onScrollChanged; sharing, saving and isEdited
     * dereference them without null checks, so both fragments must be attached first.
     */
    TemplateFragment templateF;

    // ui touch related
    TouchView touchView;

    /**
     * Full-size filtered result stored by filterReadDelegate and consumed by save, which releases
     * it and sets it back to null.
     */
    private Bitmap mFilteredImage;
    /**
     * Unfiltered full-size render kept so save can draw it under the filtered image when strength
     * is partial; save releases it on every path.
     */
    private Bitmap saveImage;

    private ShareListAdapter shareListAdapter;
    private ShareManager shareManager;

    // save status & additional
    boolean isVisibleFilterThumbnail = false;
    /**
     * Track which bottom panel is open; toggleFilterThumbnails and toggleSaveLayer write them, and
     * back handling and click handling read them.
     */
    boolean isVisibleSaveLayer = false;
    /**
     * Set last in initialize; until then makeNewImage returns null and onFilterChanged and
     * onTemplateChanged ignore their calls.
     */
    private boolean isInitialized;

    // actual pixel size related
    private int screenFixedSize;
    private int imageFixedSize;
    /**
     * Filter id highlighted in the thumbnail strip, kept across recreation; onFilterListLoaded
     * falls back to C.FILTER_ORIGINAL_ID when it is empty.
     */
    private String selectedFilterId;

    // image status
    Rect savedRect;
    /**
     * Crop region and matrix values from the edit screen; a non-null matrix alone makes isEdited
     * true, and both are passed on to goEdit and goTemplateGrid.
     */
    float[] savedEditMatrixValues;

    /**
     * Action waiting for a save to finish before it shares; onScanCompleted runs it once, and both
     * that path and failSave reset it to null.
     */
    MediaUtils.OnScanComplete onScanCompleteByShare;

    /**
     * One handler for the header buttons, bottom bar, save button, overlay and Messenger send
     * button, dispatched on the view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId) {
                case R.id.btn_title:
                    ActivityUtils.openInstagramPix2Page(PixActivity.this);
                    break;
                case R.id.btn_list:
                    // isEdited lets goHome know whether leaving would discard changes.
                    ActivityUtils.goHome(PixActivity.this, PixActivity.this.isEdited());
                    break;
                case R.id.btn_edit:
                    ActivityUtils.goEdit(PixActivity.this, imagePath, savedEditMatrixValues);
                    // Opening the edit screen collapses the filter strip at once, without
                    // animation.
                    if (isVisibleFilterThumbnail) {
                        toggleFilterThumbnails(false, false);
                    }
                    break;
                case R.id.bottom_filter:
                    toggleFilterThumbnails();
                    break;
                case R.id.bottom_template:
                    goTemplateGrid();
                    break;
                case R.id.btn_save:
                    toggleSaveLayer(true);
                    break;
                case R.id.blind:
                    // Taps on the overlay are ignored while shareManager reports a save in
                    // progress, so the panel stays open until the save finishes.
                    if (shareManager.isSaving() == false)
                        toggleSaveLayer(false);
                    break;
                case R.id.messenger_send_button:
                    shareFacebookMessenger();
                    break;
            }
        }
    };
    /**
     * Maps filter id to its thumbnail view; being a Hashtable it rejects null ids, and it is
     * emptied when a new crop arrives so the strip can be rebuilt.
     */
    private Map<String, ThumbnailView> _filterMap = new Hashtable<>();
    /**
     * Ids currently highlighted; setThumbnailSelected switches these off and then leaves exactly
     * one entry, the new id.
     */
    private ArrayList<String> selectedFilterIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageChangeObserver = new ArrayList<OnImageChangeListener>();

        // Restoring runs before setContentView and only fills fields; the views and renders read
        // them later.
        if (savedInstanceState != null) {
            selectedFilterId = savedInstanceState.getString(KEY_FILTER_ID);

            // restore image editing rect and matrix information
            Rect restoredRect = savedInstanceState.getParcelable(KEY_IMAGE_RECT);
            float[] restoredMatrix = savedInstanceState.getFloatArray(KEY_IMAGE_MATRIX);
            changeRegion(restoredRect, restoredMatrix);
        }

        // The square size drives the stage size, the bottom button widths and, divided by 1.5, the
        // working image size, e.g. 1080 gives 720.
        screenFixedSize = UIUtils.getSquareSize(this);
        imageFixedSize = (int) (screenFixedSize / DISPLAY_DIVIDE_VALUE);

        // An image whose bounds cannot be read goes to invalidImage and skips layout, so
        // touchView, the panels and shareManager stay unset on that path.
        if (!initIntent()) {
            invalidImage();
        } else {
            setContentView(R.layout.activity_pix);
            touchView = (TouchView) findViewById(R.id.touch_view);
            // initialize sets isInitialized, which makeNewImage and the fragment callbacks need;
            // makeShareManager follows it, before any share row or overlay tap can reach
            // shareManager.
            initialize();
            makeShareManager();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GA ga = GA.getInstance(this);
        ga.eventUX();
        ga.resetEventUxCount();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the filter id and crop are written; the template choice and savedImagePath are not
        // stored here.
        outState.putString(KEY_FILTER_ID, selectedFilterId);
        outState.putParcelable(KEY_IMAGE_RECT, savedRect);
        outState.putFloatArray(KEY_IMAGE_MATRIX, savedEditMatrixValues);
    }

    /**
     * Reads the image path and the Messenger picking flag, then decodes only the file's bounds; a
     * non-positive width or height means the file is not a usable image and false is returned.
     */
    private boolean initIntent() {
        boolean isValid = true;

        Intent intent = getIntent();
        imagePath = null;
        if (intent.hasExtra(C.REQUEST_KEY_IMAGE_PATH)) {
            imagePath = intent.getStringExtra(C.REQUEST_KEY_IMAGE_PATH);
        }
        // The untouched source counts as already saved, so isSaved is true until the first change
        // clears this.
        savedImagePath = imagePath;
        mIsFBMPicking = intent.getBooleanExtra(C.REQUEST_KEY_IS_FACEBOOK_MESSENGER_PICK, false);

        // check if image path is valid
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Sizes the stage to the square screen size, wires the header buttons, hides the edit guide
     * and builds the bottom bar and save panel; isInitialized is set only after all of that.
     */
    private void initialize() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                findViewById(R.id.view_stage).getLayoutParams();
        layoutParams.width = screenFixedSize;
        layoutParams.height = screenFixedSize;
        // 상단 버튼들
        findViewById(R.id.btn_title).setOnClickListener(onClickListener);
        findViewById(R.id.btn_list).setOnClickListener(onClickListener);
        findViewById(R.id.btn_edit).setOnClickListener(onClickListener);

        // The guide starts hidden; checkGuideForEdit shows it once after a template is chosen, and
        // a tap on it hides it again.
        final View guide = findViewById(R.id.pix_guide_for_edit);
        guide.setVisibility(View.GONE);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guide.setVisibility(View.GONE);
            }
        });

        blind = findViewById(R.id.blind);
        blind.setOnClickListener(onClickListener);
        initializeBottom();
        initializeBottomSave();

        isInitialized = true;
    }

    /**
     * Stores the region only when matrix values come with it; a null matrix keeps the previous
     * crop, whatever rect is passed.
     */
    private void changeRegion(final Rect srcRegionRect, final float[] matrixValues) {
        if (matrixValues != null) {
            savedRect = srcRegionRect;
            savedEditMatrixValues = matrixValues;
        }
    }

    /**
     * Renders the current crop at the preview size imageFixedSize, which is what thumbnails and
     * the filter fragment's loader receive.
     */
    private Bitmap getSrcImage() {
        return makeNewImage(savedRect, imageFixedSize, false);
    }

    /**
     * Returns null before initialize has finished; otherwise re-reads imagePath and builds a
     * fixedSize image from srcRegionRect, passing isOriginal through to BitmapUtils.
     */
    private Bitmap makeNewImage(Rect srcRegionRect, int fixedSize, boolean isOriginal) {
        return !isInitialized ? null : BitmapUtils.makeNewImage(imagePath, srcRegionRect, fixedSize, isOriginal);
    }

    private void initializeBottom() {
        // 하단 필터 & 템플릿 버튼
        View bottomTemplate = findViewById(R.id.bottom_template);
        View bottomFilter = findViewById(R.id.bottom_filter);

        bottomTemplate.setOnClickListener(onClickListener);
        bottomFilter.setOnClickListener(onClickListener);

        // Each bottom button takes half the stage width, e.g. 540 px of 1080;
        // toggleFilterThumbnails animates between this width and a collapsed one.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                bottomFilter.getLayoutParams();
        layoutParams.width = screenFixedSize / 2;

        layoutParams = (RelativeLayout.LayoutParams)
                bottomTemplate.getLayoutParams();
        layoutParams.width = screenFixedSize / 2;

        bottomWrap = findViewById(R.id.view_bottom);
        itemFilterNameText = (TextView) findViewById(R.id.bottom_filter_name);
        scrollView = (HorizontalScrollView) findViewById(R.id.filter_thumbnail_scrollview_filter);
        itemTemplateNameText = (TextView) findViewById(R.id.item_name_template);
        findViewById(R.id.btn_save).setOnClickListener(onClickListener);
        colorPicker = (ColorPicker) findViewById(R.id.color_picker);
        // Colour and opacity changes apply only while a sticker is selected, and each one calls
        // changeData so the previously saved file is no longer reused.
        colorPicker.setOnColorChangeListener(new ColorPicker.OnColorChangeListener() {
            @Override
            public void onChange(int color) {
                if (currentSelectedStickerView != null) {
                    currentSelectedStickerView.changeColor(color);
                    changeData();
                }
            }
        });
        colorPicker.setOnOpacityChangeListener(new ColorPicker.OnOpacityChangeListener() {
            @Override
            public void onChange(float opacity) {
                if (currentSelectedStickerView != null) {
                    currentSelectedStickerView.changeOpacity(opacity);
                    changeData();
                }
            }
        });

        mFilterStrengthSeekBar = (SeekBar) findViewById(R.id.filter_strength_seekbar);
        // The bar starts at full strength and disabled; onFilterChanged enables it for any filter
        // other than the original.
        mFilterStrengthSeekBar.setMax(FilterFragment.MAX_FILTER_STRENGTH);
        mFilterStrengthSeekBar.setProgress(FilterFragment.MAX_FILTER_STRENGTH);
        mFilterStrengthSeekBar.setEnabled(false);
        mFilterStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser screens out the setProgress call made in onFilterChanged, so a
                // programmatic update neither writes back to the fragment nor clears the saved
                // file.
                if (fromUser && filterF != null) {
                    filterF.setStrength(progress);
                    changeData();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Sets up the save panel: in picking mode only the send button, otherwise the share list, with
     * the panel height fitted to the number of rows.
     */
    public void initializeBottomSave() {
        bottomSave = findViewById(R.id.bottom_save);
        saveBtn = findViewById(R.id.btn_save);
        mFBMSendButton = findViewById(R.id.messenger_send_button);

        final View fBMSendButtonWrap = findViewById(R.id.messenger_send_button_wrap);
        bottomSave.setClickable(true);

        // In picking mode the share list is never built, so shareListAdapter stays null on this
        // path.
        if (mIsFBMPicking) {
            saveBtn.setVisibility(View.GONE);
            fBMSendButtonWrap.setVisibility(View.VISIBLE);
            mFBMSendButton.setOnClickListener(onClickListener);
        } else {

            fBMSendButtonWrap.setVisibility(View.GONE);

            initShareListView();

            // 리스트 갯수에 따라 리스트 높이값을 재조정 해준다.
            int count = Math.min(shareListAdapter.getCount(), C.MAX_VISIBLE_BOTTOM_LIST_SIZE);
            int headerHeight = getResources().getDimensionPixelSize(R.dimen.list_header_height);
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.list_content_height);
            int itemDividerHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_height);

            int listHeight = headerHeight + itemHeight * count + (count - 1) * itemDividerHeight;
            // The panel is never made shorter than the bottom bar's current height.
            if (listHeight < bottomWrap.getHeight()) {
                listHeight = bottomWrap.getHeight();
            }

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) bottomSave.getLayoutParams();
            param.height = listHeight;
        }
    }

    /**
     * Each tapped position is compared with ShareManager's SHARE_TYPE constants, so the adapter's
     * row order has to match those values.
     */
    private void initShareListView() {
        ListView shareListView = (ListView) findViewById(R.id.bottom_share_list);
        shareListAdapter = new ShareListAdapter(getApplicationContext());
        shareListView.setAdapter(shareListAdapter);

        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 처리 중이면 무시
                if (shareManager.getStatusCode() == ShareManager.STATUS_PROGRESS)
                    return;

                String action = null;
                // The share text is built for every row, including save and new-select, so both
                // fragments must already be attached.
                final String text = getShareText();

                switch (position) {
                    case ShareManager.SHARE_TYPE_SAVE:
                        prepareSendSaveImage();
                        action = GA.ACTION_SHARE_SAVE;
                        break;
                    case ShareManager.SHARE_TYPE_FACEBOOK_MESSENGER:
                        shareFacebookMessenger();
                        action = GA.ACTION_SHARE_FACEBOOK;
                        break;
                    case ShareManager.SHARE_TYPE_FACEBOOK:
                        shareFacebook();
                        action = GA.ACTION_SHARE_FACEBOOK;
                        break;
                    case ShareManager.SHARE_TYPE_TWITTER:
                        shareToApp(C.PACKAGE_NAME_TWITTER, text);
                        action = GA.ACTION_SHARE_TWITTER;
                        break;
                    case ShareManager.SHARE_TYPE_INSTAGRAM:
                        shareToApp(C.PACKAGE_NAME_INSTAGRAM, text);
                        action = GA.ACTION_SHARE_INSTAGRAM;
                        break;
                    case ShareManager.SHARE_TYPE_ETC:
                        shareToApp(null, text);
                        action = GA.ACTION_SHARE_ETC;
                        break;
                    case ShareManager.SHARE_TYPE_NEW_SELECT:
                        ActivityUtils.goHome(PixActivity.this, isEdited());
                        break;
                }
                // Rows that set an action report it to GA.eventShare with the current filter and
                // template names, using empty strings when none is selected; new-select leaves
                // action null and reports nothing.
                if (!TextUtils.isEmpty(action)) {
                    Template template = templateF.getCurrentTemplate();
                    FilterListFilter filter = filterF.getCurrentFilter();
                    String filterName = filter != null ? filter.getText() : "";
                    String templateName = template != null ? template.getName() : "";
                    GA.getInstance(getApplicationContext()).eventShare(action, filterName, templateName);
                }
            }
        });
    }

    public boolean isVisibleSaveLayer() {
        return isVisibleSaveLayer;
    }

    // =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // 이미지 변경
    // =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    private void toggleFilterThumbnails() {
        // Flips between showing and hiding the thumbnail strip, with animation.
        toggleFilterThumbnails(!isVisibleFilterThumbnail);
    }

    private void changeFilter(int index) {
        // The fragment applies the filter and then reports back through onFilterChanged, which
        // updates the strip, name and strength bar.
        filterF.changeFilter(index);
    }

    private void clearTemplate() {
        // Tolerates a missing template fragment, unlike most other callers here.
        if (templateF != null) {
            templateF.clearTemplate();
        }
    }

    /**
     * Thumbnails are appended in list order, so the child index inside _effectScrollView equals
     * index; load(int) in onFragmentAdded fetches a cached bitmap by that position.
     */
    private void setEffectThumbnail(final FilterListFilter filter, final int index) {
        ThumbnailView thumb = new ThumbnailView(this);
        thumb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _filterMap.put(filter.getId(), thumb);
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A thumbnail tap counts a UX click before switching the filter by position.
                GA.getInstance(PixActivity.this).incrEventUxCount(GA.ACTION_UX_CLICK, GA.LABEL_FILTER);
                changeFilter(index);
            }
        });

        _effectScrollView.addView(thumb);
        // Every thumbnail renders from the shared _thumbnailOrg, which onFilterListLoaded builds
        // before adding any of them.
        thumb.setContentsWithFiltering(_thumbnailOrg, filter, _effectScrollView);
    }

    public void setThumbnailSelected(String selectedFilterId) {
        // Before the strip exists this returns without recording the id; onFilterListLoaded later
        // highlights selectedFilterId or the original filter.
        if( _filterMap.size() == 0 ) return; // 썸네일이 아직 없으면 무시

        this.selectedFilterId = selectedFilterId;
        ThumbnailView thumb = _filterMap.get(selectedFilterId);

        // Switches off every previously highlighted thumbnail, skipping ids that no longer have a
        // view after the map was rebuilt.
        for (String oldFilterID : selectedFilterIdList) {
            if (_filterMap.get(oldFilterID) != null)
                _filterMap.get(oldFilterID).setFilterEnabled(false);
        }

        selectedFilterIdList.clear();
        selectedFilterIdList.add(selectedFilterId);

        thumb.setFilterEnabled(true);

        scrollSelectedThumbnail();
    }

    /**
     * Centres the highlighted thumbnail: for a 1080 px scroll view and a 180 px thumbnail whose
     * left edge is at 900, the target is 900 - (1080 - 180) / 2 = 450.
     */
    public void scrollSelectedThumbnail() {
        if (!TextUtils.isEmpty(selectedFilterId)) {
            ThumbnailView thumb = _filterMap.get(selectedFilterId);
            if (scrollView != null && thumb != null) {
                // 선택된 썸네일을 가운데로 스크롤
                int scroll = scrollView.getWidth();
                scroll = (scroll - thumb.getWidth()) / 2;
                scroll = thumb.getLeft() - scroll;
                scrollView.setSmoothScrollingEnabled(true);
                scrollView.smoothScrollTo(scroll, 0);
            }
        }
    }

    /**
     * Animated variant used by taps on the filter button.
     */
    private void toggleFilterThumbnails(boolean isVisibleNew) {
        toggleFilterThumbnails(isVisibleNew, true);
    }

    /**
     * Swaps the bottom bar between the two buttons and the thumbnail strip with the strength bar;
     * isAniOn false gives zero-length animations, so the panels reach their end sizes without a
     * visible transition.
     */
    private void toggleFilterThumbnails(boolean isVisibleNew, boolean isAniOn) {
        // 사이즈 애니메이션 조정을 위해...
        ViewSwitcher bottomFilter = (ViewSwitcher) findViewById(R.id.bottom_filter);
        View bottomTemplate = findViewById(R.id.bottom_template);
        final View strengthWrap = findViewById(R.id.filter_strength_wrap);

        isVisibleFilterThumbnail = isVisibleNew;

        int maxSize = screenFixedSize / 2;
        int minSize = UIUtils.convertDipToPx(this, 48);
        int duration = isAniOn == true ? 200 : 0;

        if (isVisibleNew) {
            strengthWrap.setVisibility(View.VISIBLE);
            // Showing: the filter button shrinks to 48 dp, the template button to zero width, and
            // the strength bar slides up from one bar height below its place.
            Animation inAnimation1 = new ResizeWidthAnimation(bottomFilter, minSize);
            Animation inAnimation2 = new ResizeWidthAnimation(bottomTemplate, 0);
            Animation inAnimation3 = new TranslateAnimation(0, 0, strengthWrap.getHeight(), 0);

            inAnimation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Centring waits until the resize has ended so the scroll view has its final
                    // width.
                    scrollSelectedThumbnail();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            inAnimation1.setDuration(duration);
            inAnimation2.setDuration(duration);
            inAnimation3.setDuration(duration);

            bottomFilter.startAnimation(inAnimation1);
            bottomTemplate.startAnimation(inAnimation2);
            strengthWrap.startAnimation(inAnimation3);

            // The switcher moves to its next child here; the hide branch moves it back with
            // showPrevious.
            bottomFilter.showNext();
        } else {
            // Hiding: both buttons return to half the stage width and the strength bar slides down
            // by its own height.
            Animation inAnimation1 = new ResizeWidthAnimation(bottomFilter, maxSize);
            Animation inAnimation2 = new ResizeWidthAnimation(bottomTemplate, maxSize);
            Animation inAnimation3 = new TranslateAnimation(0, 0, 0, strengthWrap.getHeight());

            inAnimation1.setDuration(duration);
            inAnimation2.setDuration(duration);
            inAnimation3.setDuration(duration);

            inAnimation3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After sliding out the bar becomes INVISIBLE rather than GONE, so it keeps
                    // the height the next slide-in reads.
                    strengthWrap.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            bottomFilter.startAnimation(inAnimation1);
            bottomTemplate.startAnimation(inAnimation2);
            strengthWrap.startAnimation(inAnimation3);
            bottomFilter.showPrevious();
        }
    }

    /**
     * Hiding the picker also drops the selected sticker, so later colour or opacity events are
     * ignored.
     */
    private void toggleTemplateColorView(boolean visible) {
        if (visible == false) {
            currentSelectedStickerView = null;
        }
        colorPicker.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The grid counts templates from zero without the no-template slot, so the fragment's index is
     * passed minus one, e.g. fragment index 3 becomes grid index 2; onActivityResult adds the one
     * back.
     */
    private void goTemplateGrid() {
        int selected = 0;
        String selectedFilterId = C.FILTER_ORIGINAL_ID;
        if (templateF != null) {
            selected = templateF.getCurrentIndex();
        }
        if (filterF != null) {
            selectedFilterId = filterF.getCurrentFilter().getId();
        }
        ActivityUtils.goTemplateGrid(this, imagePath, savedRect, selectedFilterId, selected - 1);
    }


    public interface OnImageChangeListener {
        void onChange();
    }

    /**
     * Slides the save panel over the bar by the difference of the two heights, e.g. a 332 px panel
     * and a 48 px save button start the panel 284 px lower; the overlay fades in over 150 ms on
     * open and is removed at once on close.
     */
    private void toggleSaveLayer(boolean isOpen) {
        final int beforeHeight = saveBtn.getHeight();
        final int afterHeight = bottomSave.getHeight();
        isVisibleSaveLayer = isOpen;

        if (isOpen) {
            AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.3f, 1.0f);
            inAlphaAnimation.setDuration(150);
            blind.setVisibility(View.VISIBLE);
            blind.startAnimation(inAlphaAnimation);
            bottomSave.setVisibility(View.VISIBLE);
            TranslateAnimation inTranslateAnimation = new TranslateAnimation(0, 0, afterHeight - beforeHeight, 0);
            inTranslateAnimation.setDuration(200);
            bottomSave.startAnimation(inTranslateAnimation);
        } else {
            blind.setVisibility(View.GONE);
            TranslateAnimation outTranslateAnimation = new TranslateAnimation(0, 0, 0, afterHeight - beforeHeight);
            outTranslateAnimation.setDuration(200);
            outTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is removed only after sliding out, so it stays visible during the
                    // animation.
                    bottomSave.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomSave.startAnimation(outTranslateAnimation);
        }
    }

    /**
     * A non-empty path means an output file exists for the current edits.
     */
    private boolean isSaved() {
        Log.d(TAG, "isSaved: " + savedImagePath);
        return !TextUtils.isEmpty(savedImagePath);
    }

    private void makeShareManager() {
        shareManager = new ShareManager(this);
        // Status text for saves and shares is shown in the save panel's header view.
        shareManager.setStatusDisplay(findViewById(R.id.bottom_save_header));
    }

    /**
     * Builds the share text from the fragments' share names, e.g. both empty gives "#PIX2
     * #only_filters ", and a filter part X with no template gives "#PIX2.X #only_filters "; with a
     * template the second tag is its hashtag.
     */
    private String getShareText() {
        String templateName = templateF.getTemplateNameForShare();
        String filterName = filterF.getFilterNameForShare();

        String holder = ".";
        if (templateName.length() == 0 && filterName.length() == 0) {
            holder = "";
        }

        return "#PIX2" + holder + filterName + templateName + " #" +
                (templateName.length() == 0 ? "only_filters" : templateF.getCurrentTemplate().getHashtag()) + " ";
    }

    private void shareFacebook() {
        // The Facebook post starts with an empty text.
        shareSNS(ShareManager.SHARE_TYPE_FACEBOOK, "");
    }

    /**
     * Shares the saved PNG through the Messenger SDK, or in picking mode returns its file uri as
     * the activity result and finishes.
     */
    private void shareFacebookMessenger() {

        if (isSaved() == true) {

            String mimeType = "image/png";
            Uri externalUri = Uri.fromFile(new File(savedImagePath));
            ShareToMessengerParams shareToMessengerParams =
                    ShareToMessengerParams.newBuilder(externalUri, mimeType).build();

            if (mIsFBMPicking) {
                // picking된 이미지의 uri를 FBM SDK 내부로 반환.
                Intent intent = new Intent();
                intent.setData(externalUri);
                setResult(RESULT_OK, intent);
                finish();

            } else {
                MessengerUtils.shareToMessenger(this, C.REQUEST_CODE_SHARE_TO_FACEBOOK_MESSENGER, shareToMessengerParams);
                toggleSaveLayer(false);
            }

        } else {
            prepareSendSaveImage();
            // Without a saved file it starts a save and retries this method from onScanCompleted;
            // by then savedImagePath is set, so the retry takes the first branch.
            onScanCompleteByShare = new MediaUtils.OnScanComplete() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (isFinishing() == false) {
                        shareFacebookMessenger();
                    }
                    onScanCompleteByShare = null;
                }
            };
        }

    }

    /**
     * Opens shareManager's comment dialog for the saved file, saving first when needed; the dialog
     * is kept in alertDialog.
     */
    private void shareSNS(final int type, final String text) {
        if (isSaved() == true) {
            alertDialog = shareManager.showCommentDialog(this, savedImagePath, type, text);
        } else {
            prepareSendSaveImage();
            onScanCompleteByShare = new MediaUtils.OnScanComplete() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (isFinishing() == false) {
                        alertDialog = shareManager.showCommentDialog(PixActivity.this, savedImagePath, type, text);
                    }
                    onScanCompleteByShare = null;
                }
            };
        }
    }

    /**
     * A named app that is not installed opens its store page instead; a null package name goes
     * straight to the generic share through shareEtc.
     */
    private void shareToApp(final String packageName, final String text) {
        if (!TextUtils.isEmpty(packageName) && !ActivityUtils.isInstalled(this, packageName)) {
            ActivityUtils.goGooglePlay(this, packageName);
        } else if (isSaved() == true) {
            ShareManager.shareEtc(this, packageName, savedImagePath, text);
        } else {
            prepareSendSaveImage();
            onScanCompleteByShare = new MediaUtils.OnScanComplete() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // The pending share uses the scanned path, which onScanCompleted has already
                    // copied into savedImagePath.
                    ShareManager.shareEtc(PixActivity.this, packageName, path, text);
                    onScanCompleteByShare = null;
                }
            };
        }
    }

    /**
     * Starts a save only when no current file exists. The output side is the template's base pixel
     * size or C.TEMPLATE_SIZE, and the original or no filter goes straight to save.
     */
    private void prepareSendSaveImage() {
        if (isSaved() == false) {
            final Template tt = templateF.getCurrentTemplate();
            final FilterListFilter tf = filterF.getCurrentFilter();

            shareManager.updateStart(ShareManager.SHARE_TYPE_SAVE, getString(R.string.save_status_ing));

            int fixSize;
            if (tt == null) {
                fixSize = C.TEMPLATE_SIZE;
            } else {
                fixSize = tt.getBase_pixel();
            }

            if (tf == null || C.FILTER_ORIGINAL_ID.equals(tf.getId())) {
                save();
            } else {
                // 필터링 전에 새로운 SrcImage를 만든다.
                try {
                    // For a real filter the crop is rendered at full output size first, then
                    // filtered asynchronously with the result delivered to filterReadDelegate,
                    // which calls save.
                    saveImage = makeNewImage(savedRect, fixSize, true);
                } catch (OutOfMemoryError oom) {
                    // 메모리 부족시 더 작은 사이즈로 새로 만듬
                    int newSize = (int) (fixSize / DISPLAY_DIVIDE_VALUE);
                    // Out of memory retries at the size divided by 1.5, e.g. 1080 becomes 720;
                    // save then scales the smaller image up to the output size.
                    saveImage = makeNewImage(savedRect, newSize, true);
                }
                // 컬러 필터를 사용하는 경우
                filterF.getOriginalFilteredImage(saveImage, filterReadDelegate);
            }
        }
    }

    /**
     * Composes the final image on an AsyncTask: the filtered image is blended over the unfiltered
     * one by strength, the template is drawn on top, and onPostExecute hands the result to
     * saveImage.
     */
    private void save() {
        // Strength is read on the UI thread before the task starts.
        final int alpha = filterF.getStrength();

        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {

                // Creating the new bitmap
                Bitmap bitmap = null;
                // The background step reads the current template, mFilteredImage and saveImage
                // directly, so these must not change until the task ends.
                final Template template = templateF.getCurrentTemplate();
                try {
                    // Setting up the paint for smooth filter
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);

                    int size;
                    // An original template uses C.TEMPLATE_SIZE as well, even though getBase_pixel
                    // exists for it.
                    if (template == null || template.isOriginal()) {
                        size = C.TEMPLATE_SIZE;
                    } else {
                        size = template.getBase_pixel();
                    }

                    // Without a filtered image, as on the original-filter path, the unfiltered
                    // crop is rendered here at the output size.
                    if (!BitmapUtils.isUsableBitmap(mFilteredImage)) {
                        // 필터링 없이 savedRect를 통해 새 이미지를 만든다.
                        mFilteredImage = makeNewImage(savedRect, size, true);
                    }

                    if (BitmapUtils.isUsableBitmap(mFilteredImage)) {
                        final int width = mFilteredImage.getWidth();
                        final int height = mFilteredImage.getHeight();

                        bitmap = Bitmap.createBitmap(size, size, BitmapUtils.getCommonImageConfig());
                        Canvas canvas = new Canvas(bitmap);
                        Matrix m = new Matrix();
                        // Scales by width only, e.g. a 720 px image into a 1080 px canvas gives
                        // ratio 1.5 on both axes, so the image is taken to be square.
                        if (width != size || height != size) {
                            float ratio = (float) size / width;
                            m.setScale(ratio, ratio, 0F, 0F);
                        }

                        // Drawing the bitmap
                        if (alpha == 0) {
                            // Zero strength draws only the unfiltered render and full strength
                            // only the filtered one; values between draw the unfiltered image and
                            // then the filtered one on top with reduced alpha.
                            canvas.drawBitmap(saveImage, m, null);
                        } else if (alpha == FilterFragment.MAX_FILTER_STRENGTH) {
                            canvas.drawBitmap(mFilteredImage, m, paint);
                        } else {
                            // filterStrength2Alpha turns the bar value into a paint alpha for the
                            // top layer.
                            paint.setAlpha(FilterFragment.filterStrength2Alpha(alpha));
                            canvas.drawBitmap(saveImage, m, null);
                            canvas.drawBitmap(mFilteredImage, m, paint);
                        }

                        // Add template to the image
                        if (template != null) {
                            // The template goes last so it sits over the photo.
                            TemplateGenerator.getInstance().drawTemplate(canvas, template);
                        }
                    } else {
                        throw new IllegalStateException("input image is invalid");
                    }
                } catch (Throwable th) {
                    // 메모리 부족이나 기타 오류
                    Log.e(TAG, "fail to save..", th);
                    // A partly drawn image is not saved; onPostExecute then reports the failure.
                    BitmapUtils.release(bitmap);
                    bitmap = null;
                } finally {
                    // 사용한 비트맵의 자원들을 초기화 한다.(메모리 감소를 위해)
                    BitmapUtils.release(mFilteredImage);
                    BitmapUtils.release(saveImage);

                    // Both working bitmaps are released and cleared on every path, so each save
                    // renders them again.
                    mFilteredImage = null;
                    saveImage = null;
                }

                return bitmap;
            }

            // Runs on the UI thread; a null bitmap from a failed render reaches failSave through
            // saveImage, and the composed bitmap is released once saveImage returns.
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                Template tt = templateF.getCurrentTemplate();
                FilterListFilter tf = filterF.getCurrentFilter();

                saveImage(bitmap, tf, tt);
                BitmapUtils.release(bitmap);
            }

        }.execute();
    }

    /**
     * Completes a save: a missing path or uri fails it, otherwise the path is stored and the media
     * id checked before any waiting share runs and the success status is shown.
     */
    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        // Scan results can arrive off the UI thread, so all handling is moved onto it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(path) || uri == null) {
                    failSave();
                    return;
                }

                savedImagePath = path;

                // 저장된 미디어의 id가 0이면 저장 실패로 본다.
                String saveStr = uri.getLastPathSegment();
                // The id is the uri's last segment, e.g. a uri ending in 42 gives 42; a
                // non-numeric segment leaves 0 and counts as failure.
                int saveId = 0;
                try {
                    saveId = Integer.parseInt(saveStr);
                } catch (NumberFormatException e) {
                    // Intentionally empty
                }

                if (MainApplication.getInstance().isDebug()) {
                    Log.d(TAG, "onScanCompleted saveId >" + saveId);
                }

                if (saveId != 0) {
                    // A pending share runs once the file exists and has a media id; only a plain
                    // save asks for a rating.
                    if (onScanCompleteByShare != null) {
                        onScanCompleteByShare.onScanCompleted(path, uri);
                    } else {
                        RateThisApp.showRateDialogIfNeeded(PixActivity.this);
                    }
                    // Cleared after it runs so a later plain save does not repeat the share.
                    onScanCompleteByShare = null;

                    shareManager.updateFinish(ShareManager.SHARE_TYPE_SAVE, true, getString(R.string.save_status_success));
                } else {
                    // Failure clears the path so isSaved stays false and the next share saves
                    // again.
                    savedImagePath = null;
                    failSave();
                }
            }
        });
    }

    /**
     * Receives the filtered full-size image from the fragment; a null result ends the save as
     * failed, otherwise the image is kept for save to blend.
     */
    ImageFilterDelegate filterReadDelegate = new ImageFilterDelegate() {
        @Override
        public void imageFilterDidFinishWithResult(String filterId, Bitmap bitmap) {
            if (bitmap == null) {
                final Template tt = templateF.getCurrentTemplate();
                final FilterListFilter tf = filterF.getCurrentFilter();
                saveImage(null, tf, tt);
            } else {
                // 필터링된 이미지로 저장을 진행한다.
                mFilteredImage = bitmap;
                save();
            }
        }
    };

    /**
     * Only a usable bitmap is written; saveBitmap gets this activity as the scan listener, so the
     * outcome arrives in onScanCompleted.
     */
    private void saveImage(Bitmap bitmap, FilterListFilter tf, Template template) {
        // Saving
        if (BitmapUtils.isUsableBitmap(bitmap)) {
            BitmapUtils.saveBitmap(this, bitmap, this);
        } else {
            failSave();
        }
    }

    /**
     * Drops any waiting share, shows a short failure toast and resets the panel status.
     */
    private void failSave() {
        onScanCompleteByShare = null;
        Toast.makeText(getApplicationContext(), R.string.save_status_fail, Toast.LENGTH_SHORT).show();
        shareManager.resetStatus("");
    }

    // =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    // onActivityResult 처리
    // =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 공유 결과 처리
        if (shareManager != null) {
            // Every result goes to shareManager first, whatever its request code.
            shareManager.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK) {
            // A crop result from the edit screen needs the region extra; the rect and matrix are
            // applied together through changeRegion.
            if ((requestCode == C.REQUEST_CODE_EDIT_SIZE) && data != null &&
                    data.getParcelableExtra(C.REQUEST_KEY_IMAGE_REGION) != null) {
                // ActivityUtils.goEdit 에서 데이터를 받기 위함
                if (data.hasExtra(C.REQUEST_KEY_IMAGE_REGION)) {
                    Rect region = (Rect) data.getParcelableExtra(C.REQUEST_KEY_IMAGE_REGION);
                    float[] matrixValues = data.getFloatArrayExtra(C.REQUEST_KEY_IMAGE_MATRIX);

                    if (MainApplication.getInstance().isDebug())
                        Log.d(TAG, "resize result > " + region + ":" + region.width() + "x" + region.height() + ":" + savedEditMatrixValues);
                    changeRegion(region, matrixValues);
                }

                // The strip is rebuilt from the fragment's filter list because its thumbnails were
                // rendered from the old crop.
                if (_effectScrollView != null) {
                    if (_filterMap != null)
                        _filterMap.clear();

                    _effectScrollView.removeAllViews();
                    if (filterF != null) {
                        onFilterListLoaded(filterF.getFilterList());
                    }
                }

                // The new crop makes any saved file stale.
                changeData();

                // Listening fragments re-read the image after the region has been applied.
                for (OnImageChangeListener item : mImageChangeObserver) {
                    item.onChange();
                }
                // Returning here skips super.onActivityResult for the crop result.
                return;

            } else if ((requestCode == C.REQUEST_CODE_TEMPLATE_GRID) && data != null &&
                    data.hasExtra(C.REQUEST_KEY_SELECTED_TEMPLATE_INDEX) && templateF != null) {
                GA.getInstance(this).incrEventUxCount(GA.ACTION_UX_CLICK, GA.LABEL_TEMPLATE);

                // A missing index reads as -1 and is treated like a cleared selection.
                int selectedIndex = data.getIntExtra(C.REQUEST_KEY_SELECTED_TEMPLATE_INDEX, -1);
                // Adding one undoes the shift made in goTemplateGrid, so -1 becomes fragment index
                // 0, the no-template slot, which is then cleared.
                templateF.changeTemplate(selectedIndex + 1);
                if (selectedIndex == -1) {
                    this.clearTemplate();
                } else {
                    checkGuideForEdit();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the edit guide only the first time: the never-show flag is written as soon as the
     * guide is shown.
     */
    private void checkGuideForEdit() {
        boolean neverShow = PreferenceUtils.getBooleanSharedPreference(
                this,
                C.GUIDE_PREF,
                C.GUIDE_PREF_KEY_EDIT_NEVER_SHOW,
                false);
        if (!neverShow) {
            final View guide = findViewById(R.id.pix_guide_for_edit);
            guide.setVisibility(View.VISIBLE);
            PreferenceUtils.putSharedPreference(this,
                    C.GUIDE_PREF,
                    C.GUIDE_PREF_KEY_EDIT_NEVER_SHOW,
                    true);
        }
    }

    /**
     * Back first lets an open guide close, then closes the save panel, then asks for confirmation
     * if there are edits, and only otherwise leaves.
     */
    @Override
    public void onBackPressed() {
        // 백버튼 누를 경우 action
        boolean isBackPressed = false;

        GuideView gv = (GuideView) findViewById(R.id.guide_wrap);
        if (gv != null) {
            // needClose returns true when the guide consumed the back press.
            isBackPressed = gv.needClose();
        }

        if (!isBackPressed) {
            if (isVisibleSaveLayer()) {
                toggleSaveLayer(false);
            } else {
                if (isEdited()) {
                    new AlertDialog.Builder(this)
                            .setMessage(R.string.alert_message_go_home)
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Calling the superclass directly skips this override, so the
                                    // dialog is not shown again.
                                    PixActivity.super.onBackPressed();
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, null)
                            .show();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Marks the current output as stale: savedImagePath is cleared so the next share saves again,
     * and the panel status is reset.
     */
    private void changeData() {
        savedImagePath = null;
        shareManager.resetStatus("");
    }

    /**
     * Edited means a template other than index 0, a selected filter, or any crop from the edit
     * screen; false before initialize finishes.
     */
    private boolean isEdited() {
        return isInitialized && ((templateF.getCurrentIndex() != 0) || filterF.isFilterSelected() || (savedEditMatrixValues != null));
    }

    // =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    //  PixNavigateListener callback related
    // =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=
    @Override
    public void onFilterChanged(FilterListFilter filterInfo, int alpha) {
        // Changes before initialization are ignored; afterwards the bar is enabled for any filter
        // except the original, the saved file is invalidated and the strip highlight follows the
        // filter.
        if (isInitialized) {
            mFilterStrengthSeekBar.setEnabled(!C.FILTER_ORIGINAL_ID.equals(filterInfo.getId()));
            mFilterStrengthSeekBar.setProgress(alpha);
            changeData();
            itemFilterNameText.setText(filterInfo.getText());
            setThumbnailSelected(filterInfo.getId());
        }
    }

    /**
     * A property change, such as a sticker recolour, keeps the colour picker open; switching
     * templates closes it and clears the selected sticker.
     */
    @Override
    public void onTemplateChanged(Template template, boolean isPropertyChange) {
        if (isInitialized) {
            if (isPropertyChange == false) {
                toggleTemplateColorView(false);
            }
            changeData();
            itemTemplateNameText.setText(template.getName());
        }
    }

    /**
     * Records each fragment as it attaches, links its view to touchView and installs the filter
     * fragment's thumbnail loader.
     */
    @Override
    public void onFragmentAdded(Fragment f) {
        if (f instanceof OnImageChangeListener) {
            mImageChangeObserver.add((OnImageChangeListener) f);
        }

        if (f instanceof FilterFragment) {
            filterF = (FilterFragment) f;
            if (touchView != null) {
                // Taps on the touch view close the colour picker.
                touchView.setEventMapping1(filterF.getView());
                touchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleTemplateColorView(false);
                    }
                });
            }

            // The loader gives the filter fragment source bitmaps: the preview crop, or for an
            // index a copy of that strip thumbnail's bitmap, falling back to the preview crop.
            filterF.setLoadThumbnailListener(new FilterAdapter.LoadThumbnailListener() {
                @Override
                public Bitmap load() {
                    return getSrcImage();
                }

                @Override
                public Bitmap load(int index) {
                    Bitmap result = null;
                    if (_effectScrollView != null) {
                        // Relies on strip children being in the same order as the filter list, as
                        // setEffectThumbnail adds them.
                        ThumbnailView thumbnailView = (ThumbnailView) _effectScrollView.getChildAt(index);
                        if (thumbnailView != null) {
                            result = thumbnailView.getBitmap();
                            if (result != null) {
                                // Copied so the caller gets its own bitmap rather than the one the
                                // thumbnail view shows.
                                result = result.copy(BitmapUtils.getCommonImageConfig(), false);
                            }
                        }
                    }

                    if (result == null) {
                        result = getSrcImage();
                    }
                    return result;
                }
            });
        } else if (f instanceof TemplateFragment) {
            templateF = (TemplateFragment) f;
            if (touchView != null) {
                // Scrolls driven by the filter side make the template fragment drop its current
                // touch handling.
                touchView.setEventMapping2(templateF.getView());
                touchView.setOnScrollChangeByFilterListener(new TouchView.OnScrollChangeByFilterListener() {
                    @Override
                    public void onChange() {
                        templateF.removeEvent();
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the strip: makes a thumbnail of the current crop, e.g. 1080 / 6 = 180 px, adds one
     * view per filter in order and highlights the stored or original filter.
     */
    @Override
    public void onFilterListLoaded(List<FilterListFilter> filterList) {
        int copySize = (int) (screenFixedSize / THUMB_DIVIDE_VALUE);
        _thumbnailOrg = BitmapUtils.getThumbnail(getSrcImage(), copySize);

        if (_effectScrollView == null) {
            _effectScrollView = (LinearLayout) findViewById(R.id.filter_effect_scrollview_filter);
            _effectScrollView.setBackgroundColor(0x80000000);
        }

        // Positions start at 0 and follow the list order, which changeFilter and load(int) use.
        int index = 0;
        if (filterList != null) {
            for (FilterListFilter filter : filterList) {
                setEffectThumbnail(filter, index);
                index++;
            }
        }

        if (TextUtils.isEmpty(selectedFilterId)) {
            selectedFilterId = C.FILTER_ORIGINAL_ID; //default 필터
        }

        setThumbnailSelected(selectedFilterId);
    }

    /**
     * Keeps the fragment references current and forwards each scroll to touchView with whether it
     * came from that fragment.
     */
    @Override
    public void onScrollChanged(Fragment f, boolean isThisScroll) {
        if (f instanceof FilterFragment) {
            filterF = (FilterFragment) f;
            if (touchView != null) {
                touchView.scrollChange(filterF, isThisScroll);
            }
        } else if (f instanceof TemplateFragment) {
            templateF = (TemplateFragment) f;
            if (touchView != null) {
                touchView.scrollChange(templateF, isThisScroll);
            }
        }
    }

    @Override
    public void displayTemplateNew(boolean isExist) {
        View btn = findViewById(R.id.bottom_template_button_new);
        if (btn != null) {
            btn.setVisibility(isExist ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The template fragment reads this listener to route sticker taps here.
     */
    @Override
    public TemplateView.OnStickerClickListener getOnStickerClickListener() {
        return onStickerClickListener;
    }

    /**
     * Tapping a different sticker selects it and opens the picker with its colour and opacity;
     * tapping the same sticker again, or a null one, closes the picker.
     */
    TemplateView.OnStickerClickListener onStickerClickListener = new TemplateView.OnStickerClickListener() {
        @Override
        public void onClick(StickerView stickerView) {
            // get stickcolor and opacity for colorpicker
            if (stickerView != null && currentSelectedStickerView != stickerView) {
                currentSelectedStickerView = stickerView;
                Sticker sticker = stickerView.getSticker();
                colorPicker.changeValue(sticker.getColor(), sticker.getOpacity());

                // The strip is collapsed without animation so the picker has the bottom area.
                if (isVisibleFilterThumbnail) {
                    toggleFilterThumbnails(false, false);
                }
                toggleTemplateColorView(true);
            } else {
                toggleTemplateColorView(false);
                // If the strip is open after the picker closes, it is toggled and so hides with
                // animation.
                if (isVisibleFilterThumbnail) {
                    toggleFilterThumbnails();
                }
            }
        }
    };
}
