/*
 * Builds a new preset that lowers saturation and then applies one curve to all channels of the
 * desaturated image.
 */
package net.daum.mf.imagefilter.filterChain.Portrait;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset P03. Soft and pale: softer colour, then a curve that lifts the shadows and midtones.
 */
public class Portrait_03 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("50041", "P03");
		filterInfo.addAttributedFilter("1", FilterConstant.STR_SATURATION, new String[]{"saturation", "-20"});
		// Curve points are input,output pairs split by colons: 0 maps to 20, 128 to 142, and 255
		// stays 255.
		filterInfo.addAttributedFilter("2", FilterConstant.STR_CURVE, new String[]{"all", "0,20:128,142:255,255"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
