/*
 * Builds a preset in which chain "1" saturates the original and blend chain "2" lays an orange
 * overlay colour over that result.
 */
package net.daum.mf.imagefilter.filterChain.Gorgeous;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset G07. Saturated colour with a warm orange overlay.
 */
public class Gorgeous_07 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("5307", "G07");
		filterInfo.addAttributedFilter("1", FilterConstant.STR_SATURATION, new String[]{"saturation", "30"});
		// Same parameter layout as the screen preset, a 0xAARRGGBB colour string and a string
		// alpha, here 0.35; only the blend module differs.
		filterInfo.addAttributedFilter("2", FilterConstant.STR_OVERLAY, new String[]{"blendImagePattern", "0xFFFF8C28", "alpha", "0.35"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL});
		// The pattern colour is the second input of the blend; chain "1" is the first.
		filterInfo.addBlendChain("2", "2", new String[]{"1", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
