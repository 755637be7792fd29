/*
 * Builds a new preset on each call that raises vibrance and then moves the midtones toward red and
 * away from blue, as one chain of two steps.
 */
package net.daum.mf.imagefilter.filterChain.Gorgeous;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset G04. Warm and vivid: full vibrance, then a red-leaning midtone balance.
 */
public class Gorgeous_04 {

	public static FilterInfo getFilterInfo() {
		FilterInfo filterInfo = new FilterInfo("5304", "G04");
		filterInfo.addAttributedFilter("1", FilterConstant.STR_VIBRANCE, new String[]{"vibrance", "1.0"});
		// Parameters alternate name and value; only the midtone range is changed here, with red
		// +20, green 0 and blue -10.
		filterInfo.addAttributedFilter("2", FilterConstant.STR_COLORBALANCE, new String[]{"tone", "mid", "red", "20", "green", "0", "blue", "-10"});

		//               FilterId  Filter Input
		filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT});
		return filterInfo;
	}
}
