/*
 * Builds a new two-step preset: a highlight colour balance on the original, then a lightness lift
 * on that result.
 */
package net.daum.mf.imagefilter.filterChain.Portrait;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset P04. Rosy highlights with a touch of extra lightness.
 */
public class Portrait_04 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("5005", "P04");
		filterInfo.addAttributedFilter("1", FilterConstant.STR_COLORBALANCE, new String[]{"tone", "highlight", "red", "15", "green", "-5", "blue", "0"});
		// Lightness takes a small fractional value, 0.03, while the brightness presets use whole
		// numbers such as 10.
		filterInfo.addAttributedFilter("2", FilterConstant.STR_LIGHTNESS, new String[]{"lightness", "0.03"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
