/*
 * Pager adapter whose pages each preview one filter from the list on a source bitmap. A page first
 * shows the listener's per-position thumbnail, then loads the source bitmap on the thread pool.
 * For any filter except the original it draws the source as the background, applies the filter and
 * fades the thumbnail out when the result arrives. A strength per page lives in an internal array
 * that sets the filtered image's alpha and can be read, changed or copied out.
 */
package net.daum.android.pix2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import net.daum.android.pix2.R;
import net.daum.android.pix2.common.C;
import net.daum.android.pix2.fragment.FilterFragment;
import net.daum.mf.imagefilter.MobileImageFilterLibrary;
import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;
import net.daum.mf.imagefilter.loader.FilterListFilter;

public class FilterAdapter extends PagerAdapter {

    public static final String TAG = FilterAdapter.class.getSimpleName();

    /**
     * load(position) is called on the caller's thread while a page is built; load() is called on a
     * background thread for the full source bitmap.
     */
    public static interface LoadThumbnailListener {
        Bitmap load();
        Bitmap load(int position);
    }

    /**
     * Combined with the position, for example "original_view2" for page 2, so other code can find
     * a page's source view by tag.
     */
    public static final String ORIGINAL_VIEW_PREFIX = "original_view";

    private Context mContext;
    private List<FilterListFilter> mFilterList;
    private int[] mStrengthList;
    private LoadThumbnailListener mLoadThumbnailListener;

    public FilterAdapter(Context context, List<FilterListFilter> filterList, int[] strengthList, LoadThumbnailListener loadListener) {
        mContext = context.getApplicationContext();
        mFilterList = filterList;
        // Sized to the filter list; when a shorter array is passed in, the remaining entries keep
        // Java's default of 0.
        mStrengthList = new int[filterList.size()];
        mLoadThumbnailListener = loadListener;

        if (strengthList == null) {
            //강도 정보가 없는경우 비어있을 경우 모두 max값(255)으로 설정한다.
            for (int i=0;i<mStrengthList.length;i++) {
                mStrengthList[i] = FilterFragment.MAX_FILTER_STRENGTH;
            }
        } else {
            //들어온 강도 정보를 복사 한다.
            for (int i=0;i<strengthList.length;i++) {
                mStrengthList[i] = strengthList[i];
            }
        }

    }

    @Override
    public int getCount() {
        return mFilterList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 레이아웃 파일을 inflate 한다.

        final String filterId = mFilterList.get(position).getId();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View viewItem = inflater.inflate(R.layout.item_filter2, container, false);
        final ImageView srcView = (ImageView)viewItem.findViewById(R.id.item_filter_src2);
        final ImageView thumbView = (ImageView)viewItem.findViewById(R.id.item_filter_thumb2);

        //위치별로 원본 뷰를 찾을 수 있도록 태그를 설정한다.
        srcView.setTag(ORIGINAL_VIEW_PREFIX + position);

        // Runs synchronously, so the thumbnail is visible before the background load finishes.
        Bitmap thumbBitmap = mLoadThumbnailListener.load(position);
        thumbView.setImageBitmap(thumbBitmap);

        // The thread pool lets several pages load at once instead of queueing on AsyncTask's
        // serial executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return mLoadThumbnailListener.load();
            }

            @Override
            protected void onPostExecute(final Bitmap srcBitmap) {
                srcView.setImageBitmap(srcBitmap);
                if (C.FILTER_ORIGINAL_ID.equals(filterId)) {
                    //필터가 아닌 경우 썸네일을 보일 필요가 없음.
                    thumbView.setVisibility(View.GONE);
                } else {
                    thumbView.setVisibility(View.VISIBLE);
                    // Strength 0 to 255 becomes the alpha of the filtered image over the
                    // unfiltered background; for example 128 blends the two about evenly.
                    srcView.setImageAlpha(mStrengthList[position]);
                    srcView.setBackground(new BitmapDrawable(mContext.getResources(), srcBitmap));
                    // 필터 적용
                    MobileImageFilterLibrary.getInstance().filterAsyncWithImage(srcBitmap, filterId, true, new ImageFilterDelegate() {
                        @Override
                        public void imageFilterDidFinishWithResult(String filterId, final Bitmap image) {
                            srcView.setImageBitmap(image);
                            // The thumbnail drops to 0.8 alpha, then fades to invisible over 400
                            // ms once the filtered image is shown.
                            thumbView.setAlpha(0.8f);
                            thumbView.animate().alpha(0.0f).setDuration(400).start();
                        }
                    });
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(viewItem, params);

        return viewItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its own root view, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so new
        // strengths or thumbnails take effect.
        return POSITION_NONE;
    }

    public FilterListFilter getFilter(int position) {
        return mFilterList.get(position);
    }

    public int getFilterStrength(int position) {
        return mStrengthList[position];
    }

    public void setFilterStrength(int position, int strength) {
        mStrengthList[position] = strength;
    }

    public int[] getFilterStrengthList() {
        // Returns a copy, so callers cannot change the adapter's strengths through the array.
        int[] result = new int[mStrengthList.length];
        for(int i = 0; i < mStrengthList.length; i++) {
            result[i] = mStrengthList[i];
        }
        return result;
    }

}
