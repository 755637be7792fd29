/*
 * A chain of filter references applied one after another. Each reference reads either the original
 * image or this chain's own previous result. The chain can also start from another chain's output,
 * named in chainDepends.
 */
package net.daum.mf.imagefilter.loader;

import java.util.ArrayList;

public class FilterInfoBaseChain extends FilterInfoChain {

	private String chainDepends;
	private ArrayList<FilterRef> filterRefList;

	public FilterInfoBaseChain(String chainId, String chainDepends) {
		super();
		setFilterInfoChainType(FILTER_INFO_CHAIN_TYPE_BASE_CHAIN);
		this.id = chainId;
		this.chainDepends = chainDepends;
		this.filterRefList = new ArrayList<FilterRef>();
	}

	public void addFilterRef(FilterRef filterRef) {
		filterRefList.add(filterRef);
	}

	@Override
	public String getFilterIdAtIndex(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getChainSize()-1.
		FilterRef filterRef = filterRefList.get(index);
		return filterRef.getFilterId();
	}

	public ArrayList<FilterRef> getFilterRef() {
		return filterRefList;
	}

	@Override
	public int getChainSize() {
		return filterRefList.size();
	}

	@Override
	public String getId() {
		return this.id;
	}

	public String getChainDepends() {
		return chainDepends;
	}
}
