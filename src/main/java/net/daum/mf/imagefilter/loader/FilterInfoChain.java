/*
 * Base type for chains, tagged with an int type code that each subclass sets in its constructor.
 * The defaults here return a null filter id and a size of zero.
 */
package net.daum.mf.imagefilter.loader;

public class FilterInfoChain {

	protected static final int FILTER_INFO_CHAIN_TYPE_BASE_CHAIN = 0;
	protected static final int FILTER_INFO_CHAIN_TYPE_BLEND_CHAIN = 1;

	private int filterInfoChainType;
	protected String id;

	public FilterInfoChain() {
		// Defaults to the base type, so a plain FilterInfoChain reports isBaseChain true.
		this.filterInfoChainType = FILTER_INFO_CHAIN_TYPE_BASE_CHAIN;
	}

	protected void setFilterInfoChainType(int filterInfoChainType) {
		this.filterInfoChainType = filterInfoChainType;
	}

	public boolean isBaseChain() {
		return this.filterInfoChainType == FILTER_INFO_CHAIN_TYPE_BASE_CHAIN;
	}

	public boolean isBlendChain() {
		return this.filterInfoChainType == FILTER_INFO_CHAIN_TYPE_BLEND_CHAIN;
	}

	public String getFilterIdAtIndex(int index) {
		return null;
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getChainSize() {
		return 0;
	}
}
