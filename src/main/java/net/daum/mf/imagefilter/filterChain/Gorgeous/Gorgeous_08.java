/*
 * Builds a new three-step preset run as a single chain, with the hue turn applied before
 * saturation and contrast.
 */
package net.daum.mf.imagefilter.filterChain.Gorgeous;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset G08. Hues turned by 15 degrees, then strong saturation and some contrast.
 */
public class Gorgeous_08 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("5308", "G08");
		// Hue runs first on the original, so saturation boosts the colours after they are turned,
		// and contrast acts last.
		filterInfo.addAttributedFilter("1", FilterConstant.STR_HUE, new String[]{"hue", "-15"});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_SATURATION, new String[]{"saturation", "35"});
		filterInfo.addAttributedFilter("3", FilterConstant.STR_CONTRAST, new String[]{"contrast", "10"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
