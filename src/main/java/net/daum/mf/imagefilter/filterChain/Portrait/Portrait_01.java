/*
 * Builds a new preset that smooths with a surface blur and then brightens the blurred result, as
 * one two-step chain.
 */
package net.daum.mf.imagefilter.filterChain.Portrait;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset P01. Smooths skin with an edge-keeping blur, then lifts the brightness a little.
 */
public class Portrait_01 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("50011", "P01");
		// Radius 3 and threshold 10 are passed as strings; the stronger portrait blur uses 4 and
		// 12.
		filterInfo.addAttributedFilter("1", FilterConstant.STR_SURFACEBLUR, new String[]{"radius", "3", "threshold", "10"});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_BRIGHTNESS, new String[]{"brightness", "10"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
