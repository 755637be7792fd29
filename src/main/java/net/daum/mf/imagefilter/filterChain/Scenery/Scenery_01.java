/*
 * Builds a new two-step preset: vibrance on the original, then contrast on the vibrance result, in
 * one chain.
 */
package net.daum.mf.imagefilter.filterChain.Scenery;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset S01. Richer colour in the dull areas, then more contrast.
 */
public class Scenery_01 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("51011", "S01");
		// Vibrance takes a fractional value here, 0.6, while contrast uses a whole number, 15.
		filterInfo.addAttributedFilter("1", FilterConstant.STR_VIBRANCE, new String[]{"vibrance", "0.6"});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_CONTRAST, new String[]{"contrast", "15"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
