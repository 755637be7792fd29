/*
 * Builds a new three-step preset run as a single chain: brightness, then a midtone colour balance,
 * then a small saturation cut, each on the previous output.
 */
package net.daum.mf.imagefilter.filterChain.Portrait;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset P02. Warm skin tones: brighter, a red-leaning midtone balance and slightly calmer colour.
 */
public class Portrait_02 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("50031", "P02");
		filterInfo.addAttributedFilter("1", FilterConstant.STR_BRIGHTNESS, new String[]{"brightness", "8"});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_COLORBALANCE, new String[]{"tone", "mid", "red", "10", "green", "0", "blue", "-8"});
		// A negative saturation value lowers colour, so the red push from step 2 is toned down
		// slightly after it is applied.
		filterInfo.addAttributedFilter("3", FilterConstant.STR_SATURATION, new String[]{"saturation", "-10"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
