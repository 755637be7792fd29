/*
 * Builds a new two-step preset: per-channel curves on the original, then a saturation cut on the
 * curved result.
 */
package net.daum.mf.imagefilter.filterChain.vintage;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset V06. Cross-processed look: contrasty red, flattened blue, then slightly less colour.
 */
public class Vintage_06 {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("5206", "V06");
    // Only red and blue are given curves, so no green curve is passed; red gets an S shape, and
    // blue maps 0 to 30 and 255 to 210.
    filterInfo.addAttributedFilter("1", FilterConstant.STR_CURVE, new String[]{"red", "0,0:64,50:192,210:255,255", "blue", "0,30:255,210"});
    filterInfo.addAttributedFilter("2", FilterConstant.STR_SATURATION, new String[]{"saturation", "-15"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT});
    return filterInfo;
  }
}
