/*
 * Builds a new three-step preset run as one chain: blue is added to the highlights, then vibrance
 * and contrast each act on the step before.
 */
package net.daum.mf.imagefilter.filterChain.Gorgeous;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset G06. Cool and punchy: blue highlights, strong vibrance and more contrast.
 */
public class Gorgeous_06 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("5306", "G06");
		filterInfo.addAttributedFilter("1", FilterConstant.STR_COLORBALANCE, new String[]{"tone", "highlight", "red", "0", "green", "0", "blue", "25"});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_VIBRANCE, new String[]{"vibrance", "0.8"});
		// Contrast is step 3 and reads the vibrance result, so reordering the chain pairs changes
		// which adjustment sees the output of the others.
		filterInfo.addAttributedFilter("3", FilterConstant.STR_CONTRAST, new String[]{"contrast", "15"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
