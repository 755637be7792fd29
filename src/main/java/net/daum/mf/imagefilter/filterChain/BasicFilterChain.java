/*
 * Builds the FilterInfo registered under id "0": one STR_BASIC filter with id "1" and one chain
 * entry naming "1" and STR_ORIGINAL.
 */
package net.daum.mf.imagefilter.filterChain;

import net.daum.mf.imagefilter.loader.FilterInfo;

public class BasicFilterChain {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("0", "Original");
		
		filterInfo.addAttributedFilter("1", FilterConstant.STR_BASIC, null);
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL});
		
		return filterInfo;
	}
}
