/*
 * Builds a new three-step preset in one chain: saturation, then contrast, then sharpening on the
 * graded result.
 */
package net.daum.mf.imagefilter.filterChain.Scenery;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset S04. Vivid landscape: strong saturation and contrast, then sharpening.
 */
public class Scenery_04 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("5106", "S04");
		filterInfo.addAttributedFilter("1", FilterConstant.STR_SATURATION, new String[]{"saturation", "25"});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_CONTRAST, new String[]{"contrast", "20"});
		// Sharpening takes no parameters and runs after the colour steps, so the edges it works on
		// already carry the added contrast.
		filterInfo.addAttributedFilter("3", FilterConstant.STR_SHARPENING, new String[]{});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
