/*
 * A chain that applies one filter to a list of blend inputs. MixFilterProcess treats the first
 * entry as the target and the second, when present, as the blend source.
 */
package net.daum.mf.imagefilter.loader;

import java.util.ArrayList;

public class FilterInfoBlendChain extends FilterInfoChain {

	private String filterId;
	private ArrayList<FilterInfoBlend> blends;

	public FilterInfoBlendChain(String chainId, String filterId) {
		super();
		setFilterInfoChainType(FILTER_INFO_CHAIN_TYPE_BLEND_CHAIN);
		this.id = chainId;
		this.filterId = filterId;
		blends = new ArrayList<FilterInfoBlend>();
	}

	public void addBlend(FilterInfoBlend blend) {
		blends.add(blend);
	}

	@Override
	public String getFilterIdAtIndex(int index) {
		// Every index maps to the same single filter, so the index is ignored.
		return this.filterId;
	}

	public String getFilterId() {
		return this.filterId;
	}

	public ArrayList<FilterInfoBlend> getBlend() {
		return blends;
	}

	@Override
	public int getChainSize() {
		return blends.size();
	}

	@Override
	public String getId() {
		return this.id;
	}
}
