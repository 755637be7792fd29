/*
 * Builds a new three-step preset in one chain: sharpening first, then vibrance, then a curve on
 * all channels.
 */
package net.daum.mf.imagefilter.filterChain.Scenery;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset S02. Crisp detail, livelier colour and an S-shaped tone curve.
 */
public class Scenery_02 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("51031", "S02");
		// The empty array gives the sharpening filter no parameters.
		filterInfo.addAttributedFilter("1", FilterConstant.STR_SHARPENING, new String[]{});
		filterInfo.addAttributedFilter("2", FilterConstant.STR_VIBRANCE, new String[]{"vibrance", "0.4"});
		// Points 64,54 and 192,204 push darks down and lights up between the fixed ends 0,0 and
		// 255,255.
		filterInfo.addAttributedFilter("3", FilterConstant.STR_CURVE, new String[]{"all", "0,0:64,54:192,204:255,255"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
