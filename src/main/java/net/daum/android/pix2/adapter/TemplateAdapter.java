/*
 * Builds each page of a vertical pager from the Template at that position, showing it in a
 * full-size TemplateView. instantiateItem runs the template through the TemplateGenerator
 * singleton and inflates the page layout. It tags that layout with the generated template and
 * keeps a weak reference to the view under the page's position. destroyItem reads the tag back to
 * release the template and drops the reference. Because getItemPosition always answers
 * POSITION_NONE, setTemplateList causes every page to be rebuilt, and listeners set on the adapter
 * reach only pages built after they are set.
 */
package net.daum.android.pix2.adapter;

import android.content.Context;
import android.support.v4.view.VerticalViewPagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.daum.android.pix2.R;
import net.daum.android.pix2.template.TemplateGenerator;
import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.widget.TemplateView;

public class TemplateAdapter extends VerticalViewPagerAdapter {

    /**
     * The adapter owns this list: setTemplateList clears and refills it rather than keeping the
     * caller's list.
     */
    private List<Template> mTemplateList = new ArrayList<Template>();
    private TemplateView.OnStickerClickListener onStickerClickListener;
    private TemplateView.OnTemplateDragListener mOnTemplateDragListener;

    private Context mContext;

    public TemplateAdapter(Context context, TemplateView.OnTemplateDragListener onTemplateDragListener) {
        mContext = context;
        mOnTemplateDragListener = onTemplateDragListener;
    }

    @Override
    public int getCount() {
        return mTemplateList.size();
    }

    /**
     * Lets removeTemplateEvent reach a page's view by position; weak references keep destroyed
     * views collectable, and destroyItem removes the entry.
     */
    private SparseArray<WeakReference<TemplateView>> templateViewSparseArray = new SparseArray<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Template template = mTemplateList.get(position);
        View layout = null;

        // If generateTemplate throws IllegalStateException, layout stays null and null is returned
        // as the page object, which destroyItem treats as a page with no template.
        try {
            template = TemplateGenerator.getInstance().generateTemplate(template);

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.item_template, container, false);
            // destroyItem releases this page's own template, as the list may be replaced by then.
            layout.setTag(template);

            final TemplateView templateView = (TemplateView) layout.findViewById(R.id.templateView);
            templateView.setOnStickerClickListener(onStickerClickListener);
            templateView.changeTemplate(template);
            templateView.setOnTemplateDragListener(mOnTemplateDragListener);

            // Any earlier entry for this position is overwritten, so only the newest view is
            // reachable.
            templateViewSparseArray.put(position, new WeakReference<TemplateView>(templateView));

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            container.addView(layout, lp);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The template the page was built with; none for a page that failed to build.
        Template template = object != null ? (Template) ((View) object).getTag() : null;
        templateViewSparseArray.remove(position);
        if(template != null){
            template.release();
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated on data change
        return POSITION_NONE;
    }

    /**
     * A null list empties the adapter, and the notification then rebuilds the pages.
     */
    public void setTemplateList(List<Template> templateList) {
        mTemplateList.clear();
        if (templateList != null)
            mTemplateList.addAll(templateList);
        notifyDataSetChanged();
    }

    public List<Template> getTemplateList() {
        return mTemplateList;
    }

    public Template getTemplate(int position) {
        // Out-of-range positions, negative included, yield null instead of throwing.
        return position < mTemplateList.size() && position >= 0 ? mTemplateList.get(position) : null;
    }

    /**
     * Does nothing if the page was never built, has been destroyed, or its view was already
     * collected.
     */
    public void removeTemplateEvent(int position) {
        final WeakReference<TemplateView> weakReference = templateViewSparseArray.get(position);
        if (weakReference != null) {
            TemplateView templateView = weakReference.get();
            if (templateView != null) {
                templateView.removeEvent();
            }
        }
    }

    public void setOnStickerClickListener(TemplateView.OnStickerClickListener onClickListener) {
        this.onStickerClickListener = onClickListener;
    }
}
