/*
 * Builds a preset with two chains: chain "1" saturates the original, and blend chain "2" runs the
 * screen filter on the result of chain "1", with a fixed colour as its other input.
 */
package net.daum.mf.imagefilter.filterChain.Gorgeous;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset G05. Saturated colour under a purple screen layer.
 */
public class Gorgeous_05 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("5305", "G05");
		filterInfo.addAttributedFilter("1", FilterConstant.STR_SATURATION, new String[]{"saturation", "30"});
		// The colour is written as 0xAARRGGBB, and alpha is passed as a string, like every other
		// parameter value.
		filterInfo.addAttributedFilter("2", FilterConstant.STR_SCREEN, new String[]{"blendImagePattern", "0xFF3C1E64", "alpha", "0.3"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL});
		// The pattern colour is the second input of the blend; chain "1" is the first.
		filterInfo.addBlendChain("2", "2", new String[]{"1", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
