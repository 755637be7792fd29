/*
 * Builds a new three-step preset in one chain: a curve on all channels of the original, then a
 * saturation cut, then a highlight colour balance.
 */
package net.daum.mf.imagefilter.filterChain.vintage;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset V05. Matte film: a curve that lifts black and dims white, less colour, yellow highlights.
 */
public class Vintage_05 {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("5205", "V05");
    // The curve maps 0 to 30, 128 to 130 and 255 to 225, so black is raised and white is lowered.
    filterInfo.addAttributedFilter("1", FilterConstant.STR_CURVE, new String[]{"all", "0,30:128,130:255,225"});
    filterInfo.addAttributedFilter("2", FilterConstant.STR_SATURATION, new String[]{"saturation", "-20"});
    // Equal red and green, +10 each, add yellow to the highlights.
    filterInfo.addAttributedFilter("3", FilterConstant.STR_COLORBALANCE, new String[]{"tone", "highlight", "red", "10", "green", "10", "blue", "0"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT});
    return filterInfo;
  }
}
