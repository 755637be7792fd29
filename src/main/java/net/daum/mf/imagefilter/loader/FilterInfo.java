/*
 * Holds one named filter definition: its attributed filters with name/value parameters, and an
 * ordered list of chains that MixFilterProcess runs in insertion order. A chain is either a base
 * chain or a blend chain. Each add method takes a flat string array read in pairs, so element 2k
 * is a key and element 2k+1 its value; an odd trailing element is dropped. The filter lookup table
 * is kept apart from the attributed filter list and is created empty on first get unless a caller
 * sets it.
 */
package net.daum.mf.imagefilter.loader;

import java.util.ArrayList;
import java.util.Hashtable;

public class FilterInfo {

	private String id;
	private String text;
	private ArrayList<FilterInfoFilter> attributedFilters;
	private ArrayList<FilterInfoChain> filterChains;
	private Hashtable<String, FilterInfoFilter> filterListTable;

	public FilterInfo(String id, String text) {
		this.id = id;
		this.text = text;

		this.attributedFilters = new ArrayList<FilterInfoFilter>();
		this.filterChains = new ArrayList<FilterInfoChain>();
	}

	public void addAttributedFilter(String id, String module, String[] params) {
		ArrayList<FilterInfoParam> _params = new ArrayList<FilterInfoParam>();
		if (params != null) {
			// A null params gives a filter with an empty parameter list; for example {"a","1","b"}
			// has length 3, so 3/2 = 1 pair and only a=1 is kept.
			for (int i = 0; i < params.length / 2; i++) {
				String name = params[i * 2 + 0];
				String value = params[i * 2 + 1];
				FilterInfoParam param = new FilterInfoParam(name, value);
				_params.add(param);
			}
		}
		FilterInfoFilter filterInfoFilter = new FilterInfoFilter(id, module, _params);
		attributedFilters.add(filterInfoFilter);
	}

	public void addFilterChain(String id, String chainDepends, String[] filterRefs) {
		FilterInfoBaseChain filterChain = new FilterInfoBaseChain(id, chainDepends);

		// Unlike params above, filterRefs must not be null; each pair is a filter id followed by
		// its input source.
		for (int i = 0; i < filterRefs.length / 2; i++) {
			String _id = filterRefs[i * 2 + 0];
			String _input = filterRefs[i * 2 + 1];
			FilterRef filterRef = new FilterRef(_id, _input);
			filterChain.addFilterRef(filterRef);
		}

		filterChains.add(filterChain);
	}

	public void addBlendChain(String id, String filterId, String[] blends) {
		FilterInfoBlendChain blendChain = new FilterInfoBlendChain(id, filterId);

		// Each pair is the id of a chain to read from, followed by that entry's input kind.
		for (int i = 0; i < blends.length / 2; i++) {
			String _chainDepends = blends[i * 2 + 0];
			String _input = blends[i * 2 + 1];
			FilterInfoBlend blend = new FilterInfoBlend(_chainDepends, _input);
			blendChain.addBlend(blend);
		}

		filterChains.add(blendChain);
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public ArrayList<FilterInfoFilter> getAttributedFilters() {
		return attributedFilters;
	}

	public ArrayList<FilterInfoChain> getFilterChains() {
		return filterChains;
	}

	public Hashtable<String, FilterInfoFilter> getFilterListTable() {
		// This table is never filled from attributedFilters here; its entries come from callers or
		// from setFilterListTable.
		if (filterListTable == null) {
			filterListTable = new Hashtable<String, FilterInfoFilter>();
		}
		return filterListTable;
	}

	public void setFilterListTable( Hashtable<String, FilterInfoFilter> filterListTable ) {
		this.filterListTable = filterListTable;
	}
}
