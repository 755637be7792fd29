/*
 * Builds a new three-step preset run as a single chain: a midtone colour balance, then contrast,
 * then saturation, each on the prior result.
 */
package net.daum.mf.imagefilter.filterChain.Scenery;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset S03. Cool skies: a blue-leaning midtone balance, more contrast and saturation.
 */
public class Scenery_03 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("51051", "S03");
		// Midtones move toward blue, +15, and away from red, -5; green stays at 0.
		filterInfo.addAttributedFilter("1", FilterConstant.STR_COLORBALANCE, new String[]{"tone", "mid", "red", "-5", "green", "0", "blue", "15"});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_CONTRAST, new String[]{"contrast", "10"});
		// Saturation runs last, so it also strengthens the blue cast added in step 1.
		filterInfo.addAttributedFilter("3", FilterConstant.STR_SATURATION, new String[]{"saturation", "15"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
