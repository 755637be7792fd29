/*
 * Builds a new two-step preset on each call: saturation on the original image, then contrast on
 * the saturated result, run as a single chain.
 */
package net.daum.mf.imagefilter.filterChain.Gorgeous;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset G03. Bold colour: strong saturation and contrast.
 */
public class Gorgeous_03 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("5303", "G03");
		// Filter ids "1" and "2" are what the chain refers to; it lists them in run order, with
		// "1" reading the original and "2" reading the output of "1".
		filterInfo.addAttributedFilter("1", FilterConstant.STR_SATURATION, new String[]{"saturation", "40"});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_CONTRAST, new String[]{"contrast", "20"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
