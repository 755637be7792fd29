/*
 * Builds a new three-step preset run as one chain: surface blur, a contrast cut, then brightness,
 * each reading the previous result.
 */
package net.daum.mf.imagefilter.filterChain.Portrait;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset P05. Soft glow: a stronger skin blur, lower contrast and more brightness.
 */
public class Portrait_05 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("5006", "P05");
		// Radius 4 and threshold 12 are above the other portrait blur's 3 and 10; the negative
		// contrast, -10, flattens tones before brightening.
		filterInfo.addAttributedFilter("1", FilterConstant.STR_SURFACEBLUR, new String[]{"radius", "4", "threshold", "12"});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_CONTRAST, new String[]{"contrast", "-10"});
		filterInfo.addAttributedFilter("3", FilterConstant.STR_BRIGHTNESS, new String[]{"brightness", "12"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
