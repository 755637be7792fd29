/*
 * Shows the image-filter choices in a horizontal pager and reports the chosen filter and its
 * strength to the hosting activity. On activity creation it restores the saved index and
 * per-filter strengths, asks the filter library for a fixed list of filters, and only in the
 * success callback builds the adapter, selects the saved page and sets isInitialized. Page
 * selection, scroll state and strength changes flow out through PixNavigateListener, while
 * thumbnails come in through a listener set from outside. Swipes are counted for analytics by
 * pairing the last scroll state with the next page selection.
 */
package net.daum.android.pix2.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.daum.android.pix2.MainApplication;
import net.daum.android.pix2.R;
import net.daum.android.pix2.activity.PixActivity;
import net.daum.android.pix2.adapter.FilterAdapter;
import net.daum.android.pix2.adapter.FilterAdapter.LoadThumbnailListener;
import net.daum.android.pix2.common.GA;
import net.daum.android.pix2.fragment.base.BaseFragment;
import net.daum.android.pix2.fragment.base.PixNavigateListener;
import net.daum.mf.imagefilter.MobileImageFilterLibrary;
import net.daum.mf.imagefilter.SelectedFilterList;
import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;
import net.daum.mf.imagefilter.delegate.LoadFilterListDelegate;
import net.daum.mf.imagefilter.loader.FilterListFilter;

public class FilterFragment extends BaseFragment implements LoadFilterListDelegate, ViewPager.OnPageChangeListener, PixActivity.OnImageChangeListener {

  private static final String TAG = FilterFragment.class.getSimpleName();

  /**
   * Pager positions index this list, and position 0 is the unfiltered "Original" entry.
   */
  private List<FilterListFilter> mFilterList;

  private int mCurrentFilterIndex;

  private static final String KEY_FILTER_STRENGTH_LIST = "key_filter_strength_list";
  private static final String KEY_FILTER_INDEX = "key_filter_index";
  /**
   * Strengths restored from saved state; handed to the adapter once the list loads.
   */
  private int[] mSavedStrengthList = null;

  private ViewPager mPager;
  private FilterAdapter mAdapter;

  private PixNavigateListener mPixNavigateListener;
  private LoadThumbnailListener pixLoadThumbnailListener;
  private boolean isInitialized;

  /**
   * Holds the last pager scroll state, or -1 once a swipe has been counted.
   */
  private int pagerScrollState = -1; // 스크롤 종료를 체크하기 위해 정의함

  /**
   * Upper bound of a filter strength, which maps one-to-one to an image alpha of 0 to 255.
   */
  public static final int MAX_FILTER_STRENGTH = 255;
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    if (activity instanceof PixNavigateListener) {
      mPixNavigateListener = (PixNavigateListener) activity;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    return inflater.inflate(R.layout.fragment_filter, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    mPager = (ViewPager) findViewById(R.id.filter_pager);
    if (null != mPixNavigateListener) {
      mPixNavigateListener.onFragmentAdded(this);
    }
    // Restored values are applied later in onSuccessLoadFilterList, since the pager has no adapter
    // until then.
    if (null != savedInstanceState) {
      mSavedStrengthList = savedInstanceState.getIntArray(KEY_FILTER_STRENGTH_LIST);
      mCurrentFilterIndex = savedInstanceState.getInt(KEY_FILTER_INDEX, 0);
    }

    // 필터 목록 로딩
    loadFilterList();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Until the filter list has loaded there is no adapter; the strengths restored earlier are kept.
    outState.putIntArray(KEY_FILTER_STRENGTH_LIST, null != mAdapter ? mAdapter.getFilterStrengthList() : mSavedStrengthList);
    outState.putInt(KEY_FILTER_INDEX, mCurrentFilterIndex);
  }

  @Override
  public void onSuccessLoadFilterList(List<FilterListFilter> filterList) {
    mFilterList = filterList;

    mAdapter = new FilterAdapter(getContext(), mFilterList, mSavedStrengthList, loadThumbnailListener);
    mPager.setAdapter(mAdapter);
    mPager.setOnPageChangeListener(this);
    // Reselects the page from before recreation, or 0 on a fresh start.
    mPager.setCurrentItem(mCurrentFilterIndex);
    mPixNavigateListener.onFilterListLoaded(mFilterList);
    isInitialized = true;
  }

  @Override
  public void onFailedFilterList(String description) {
    if (MainApplication.getInstance().isDebug()) {
      Log.e(TAG, "onFailedLoadFilterList > " + description);
    }
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Only a selection that arrives while the pager is settling is counted as a swipe; resetting
    // to -1 keeps one swipe from being counted twice.
    if (pagerScrollState == ViewPager.SCROLL_STATE_SETTLING) {
      GA.getInstance(this.getContext()).incrEventUxCount(GA.ACTION_UX_SWIPE, GA.LABEL_FILTER);
      pagerScrollState = -1; // 스크롤 GA전용 플래그 초기화
    }
    int strength = mAdapter.getFilterStrength(position);
    mCurrentFilterIndex = position;
    if (mPixNavigateListener != null) {
      FilterListFilter filter = mAdapter.getFilter(position);
      mPixNavigateListener.onFilterChanged(filter, strength);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    pagerScrollState = state;
    if (mPixNavigateListener != null) {
      // The host is told scrolling is active only while the user drags.
      mPixNavigateListener.onScrollChanged(this, ViewPager.SCROLL_STATE_DRAGGING == state);
    }
  }

  @Override
  public void onChange() {
    if (this.isInitialized) {
      mAdapter.notifyDataSetChanged();
    }
  }

  /**
   * The order added here becomes the pager order, and "Original" must stay first because index 0
   * is treated as no filter elsewhere in this class.
   */
  private void loadFilterList() {
    SelectedFilterList filterList = new SelectedFilterList();

    filterList.addFilter("Original");
    filterList.addFilter("G01");
    filterList.addFilter("G02");
    filterList.addFilter("G03");
    filterList.addFilter("G04");
    filterList.addFilter("G05");
    filterList.addFilter("G06");
    filterList.addFilter("G07");
    filterList.addFilter("G08");
    filterList.addFilter("P02");
    filterList.addFilter("P03");
    filterList.addFilter("S04");
    filterList.addFilter("V01");
    filterList.addFilter("V02");
    filterList.addFilter("V04");
    filterList.addFilter("V05");
    filterList.addFilter("V06");

    MobileImageFilterLibrary.getInstance().getSelectedFilterList(filterList, this);
  }

  public void changeFilter(int index) {
    if(this.isInitialized) {
      // Jumps without animation; before the list loads the call is dropped.
      mPager.setCurrentItem(index, false);
    }
  }
  
  public void setLoadThumbnailListener(LoadThumbnailListener listener) {
    this.pixLoadThumbnailListener = listener;
  }

  /**
   * The delegate always gets a callback: with null results when the list has not loaded or the
   * image is null, otherwise from the library's asynchronous filter run using the current filter's
   * ID.
   */
  public void getOriginalFilteredImage(Bitmap image, ImageFilterDelegate delegate) {
    if (this.isInitialized && image != null) {
      FilterListFilter filter = mFilterList.get(mCurrentFilterIndex);
      MobileImageFilterLibrary.getInstance().filterAsyncWithImage(image, filter.getId(), true, delegate);
    } else {
      delegate.imageFilterDidFinishWithResult(null, null);
    }
  }

  /**
   * Forwards to whatever listener is set at call time, so the adapter can be built before
   * setLoadThumbnailListener and still see a later one; with none set it returns null.
   */
  private LoadThumbnailListener loadThumbnailListener = new LoadThumbnailListener() {

    @Override
    public Bitmap load() {
      return null != pixLoadThumbnailListener ? pixLoadThumbnailListener.load() : null;
    }

    @Override
    public Bitmap load(int position) {
      return null != pixLoadThumbnailListener ? pixLoadThumbnailListener.load(position) : null;
    }
  };

  public List<FilterListFilter> getFilterList() {
    return mFilterList;
  }

  /**
   * Needs the loaded list, since mAdapter is created only in onSuccessLoadFilterList.
   */
  public FilterListFilter getCurrentFilter() {
    return mAdapter.getFilter(mCurrentFilterIndex);
  }

  public String getFilterNameForShare() {
    FilterListFilter f = mFilterList.get(mCurrentFilterIndex);
    // Returns the upper-cased filter text for any other index.
    return 0 == mCurrentFilterIndex ? "" : f.getText().toUpperCase(); // Note: 1st one is original, f.getText() may be "Original".
  }
  
  public boolean isFilterSelected() {
    return 0 != mCurrentFilterIndex;
  }

  /**
   * Accepts 0 to MAX_FILTER_STRENGTH inclusive and throws otherwise. The strength is stored in the
   * adapter, then the on-screen view tagged with ORIGINAL_VIEW_PREFIX plus the index, if it exists
   * and is an ImageView, gets the matching alpha; index 0 keeps its alpha. If that page's view has
   * not been created, only the stored value changes.
   */
  public void setStrength(int strength) {
    if (strength < 0 || strength > MAX_FILTER_STRENGTH) {
      throw new IllegalArgumentException("strength is between 0 and " + MAX_FILTER_STRENGTH);
    }
    
    mAdapter.setFilterStrength(mCurrentFilterIndex, strength);
    View originalView = mPager.findViewWithTag(FilterAdapter.ORIGINAL_VIEW_PREFIX + mCurrentFilterIndex);
    if (null != originalView && originalView instanceof ImageView) {
      ImageView originalImageView = (ImageView) originalView;
      if (0 != mCurrentFilterIndex) {
        originalImageView.setImageAlpha(filterStrength2Alpha(strength));
      }
    }
  }

  public int getStrength() {
    return mAdapter.getFilterStrength(mCurrentFilterIndex);
  }

  /**
   * Identity mapping: strength 128 gives alpha 128.
   */
  public static int filterStrength2Alpha(int s) {
    return s;
  }
}
