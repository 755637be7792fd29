/*
 * Callback contract covering fragment addition, a new-template flag, scroll changes, filter list
 * loading and filter selection with an amount, and template changes, plus a getter for the sticker
 * click listener used by TemplateView.
 */
package net.daum.android.pix2.fragment.base;

import android.support.v4.app.Fragment;

import java.util.List;

import net.daum.android.pix2.template.model.Template;
import net.daum.android.pix2.widget.TemplateView;
import net.daum.mf.imagefilter.loader.FilterListFilter;

public interface PixNavigateListener {

    void onFragmentAdded(Fragment fragment);

    public void displayTemplateNew(boolean isNew);

    void onScrollChanged(Fragment current, boolean isThisScroll);

    void onFilterListLoaded(List<FilterListFilter> filters);
    void onFilterChanged(FilterListFilter filter, int amount);

    TemplateView.OnStickerClickListener getOnStickerClickListener();

    void onTemplateChanged(Template template, boolean isPropertyChange);

}
