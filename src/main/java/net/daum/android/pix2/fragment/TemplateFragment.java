/*
 * Shows templates in a vertical pager and reports selection, drags and scrolling to the hosting
 * activity. On activity creation it restores the saved index, builds an empty adapter and pager,
 * and starts a loader; when the loader delivers categories, their templates are flattened into one
 * list in category order, the adapter gets it and the pager returns to the saved index. Page
 * selection and the end of a template drag send onTemplateChanged, with true only for drags.
 * Swipes are counted for analytics the same way as in the filter pager, and every template is
 * released when the view is destroyed.
 */
package net.daum.android.pix2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.VerticalViewPager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.daum.android.pix2.R;
import net.daum.android.pix2.adapter.TemplateAdapter;
import net.daum.android.pix2.common.GA;
import net.daum.android.pix2.fragment.base.BaseFragment;
import net.daum.android.pix2.fragment.base.PixNavigateListener;
import net.daum.android.pix2.template.TemplateLoader;
import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.template.model.TemplateCategories;
import net.daum.android.pix2.template.model.TemplateCategory;
import net.daum.android.pix2.widget.TemplateView;

public class TemplateFragment extends BaseFragment implements TemplateView.OnTemplateDragListener,
        LoaderManager.LoaderCallbacks<TemplateCategories>, VerticalViewPager.OnPageChangeListener {

    private static final String TAG = TemplateFragment.class.getSimpleName();

    private static final int ID_TEMPLATE_LOADER = 0;

    private TemplateAdapter mAdapter;
    private VerticalViewPager mPager;
    private PixNavigateListener mPixNavigateListener;
    private int mCurrentTemplateIndex = 0;

    private static final String KEY_TEMPLATE_INDEX = "key_template_index";
    /**
     * Last pager scroll state, or -1 after a swipe has been counted.
     */
    private int pagerScrollState = -1; // 스크롤 종료를 체크하기 위해 정의함

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PixNavigateListener) {
            mPixNavigateListener = (PixNavigateListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != mPixNavigateListener) {
            mPixNavigateListener.onFragmentAdded(this);
        }
        if (null != savedInstanceState) {
            // Used only once the loader delivers, because the pager is empty until then.
            mCurrentTemplateIndex = savedInstanceState.getInt(KEY_TEMPLATE_INDEX, 0);
        }

        mAdapter = new TemplateAdapter(getActivity().getApplicationContext(), this);
        mAdapter.setOnStickerClickListener(mPixNavigateListener.getOnStickerClickListener());
        mPager = (VerticalViewPager) findViewById(R.id.template_pager);
        mPager.setOnPageChangeListener(this);
        mPager.setAdapter(mAdapter);
        // With an existing loader for this ID, the loader manager reuses it rather than making a
        // new one.
        getLoaderManager().initLoader(ID_TEMPLATE_LOADER, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pager's live position, which can differ from mCurrentTemplateIndex before the
        // loader has delivered.
        outState.putInt(KEY_TEMPLATE_INDEX, mPager.getCurrentItem());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each template gets release() once the view is gone.
        for (Iterator<Template> it = mAdapter.getTemplateList().iterator(); it.hasNext(); ) {
            Template template = it.next();
            template.release();
        }
    }

    private void onTouchWorking(boolean isTouchWorking) {
        if (null != mPixNavigateListener) {
            mPixNavigateListener.onScrollChanged(this, isTouchWorking);
        }

    }

    public void changeTemplate(int index) {
        mPager.setCurrentItem(index, false);
    }

    public int getCurrentIndex() {
        return mPager.getCurrentItem();
    }

    public Template getCurrentTemplate() {
        return mAdapter.getTemplate(mPager.getCurrentItem());
    }

    public String getTemplateNameForShare() {
        int idx = mPager.getCurrentItem();
        Template template = mAdapter.getTemplate(idx);
        // Any other index gives the upper-cased template name.
        return 0 == idx ? "" : template.getName().toUpperCase(); // Note: 1st one is original, template.getName() may be "Word".
    }

    public void removeEvent() {
        if (null != mAdapter) {
            mAdapter.removeTemplateEvent(mPager.getCurrentItem());
        }
    }

    /**
     * Returns to position 0, the entry getTemplateNameForShare treats as having no shareable name.
     */
    public void clearTemplate() {
        mPager.setCurrentItem(0, false);
    }

    @Override
    public void onDrag(int dragStatus) {
        // Scrolling is reported as active only at DRAG_START; every other status reports it
        // inactive.
        onTouchWorking(DRAG_START == dragStatus);
        if (DRAG_END == dragStatus) {
            Template template = mAdapter.getTemplate(mPager.getCurrentItem());

            if (null != mPixNavigateListener) {
                mPixNavigateListener.onTemplateChanged(template, true);
            }

            // The edit-move event is sent once per finished drag.
            GA.getInstance(this.getContext()).eventEditTemplateMove(template.getName());
        }
    }

    @Override
    public Loader<TemplateCategories> onCreateLoader(int id, Bundle args) {
        if (ID_TEMPLATE_LOADER == id) {
            return new TemplateLoader(getActivity());
        }
        // Any other loader ID gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<TemplateCategories> loader, TemplateCategories data) {
        // A null result leaves the adapter and pager as they were.
        if (null != data) {
            List<Template> templateList = new ArrayList<Template>();
            for (TemplateCategory category : data) {
                for (Template template : category.getTemplates()) {
                    templateList.add(template);
                }
            }

            mAdapter.setTemplateList(templateList);
            mPager.setCurrentItem(mCurrentTemplateIndex);
            if (mPixNavigateListener != null) {
                // The host is told whether to show the new-template marker, as decided by the
                // loaded categories.
                mPixNavigateListener.displayTemplateNew(data.displayNew(getActivity()));
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<TemplateCategories> loader) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A selection made while settling counts as one swipe, and -1 stops it being counted
        // again.
        if (pagerScrollState == ViewPager.SCROLL_STATE_SETTLING) {
            GA.getInstance(this.getContext()).incrEventUxCount(GA.ACTION_UX_SWIPE, GA.LABEL_TEMPLATE);
            pagerScrollState = -1; // 스크롤 GA전용 플래그 초기화
        }
        mCurrentTemplateIndex = position;
        if (mPixNavigateListener != null) {
            // false marks a change by paging, unlike the true sent at the end of a drag.
            mPixNavigateListener.onTemplateChanged(mAdapter.getTemplate(position), false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        pagerScrollState = state; // 스와이프 GA처리를 위해 스크롤 종료여부를 체크하기 위함
        // The host sees touch activity only while the user is dragging.
        onTouchWorking(ViewPager.SCROLL_STATE_DRAGGING == state);
    }
}
