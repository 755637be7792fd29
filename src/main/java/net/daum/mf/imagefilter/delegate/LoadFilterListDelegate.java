/*
 * Callback for loading the filter list: success passes the filters, failure passes a description.
 */
package net.daum.mf.imagefilter.delegate;

import java.util.List;

import net.daum.mf.imagefilter.loader.FilterListFilter;

public interface LoadFilterListDelegate {
	void onSuccessLoadFilterList(List<FilterListFilter> filterList);

	void onFailedFilterList(String description);
}
