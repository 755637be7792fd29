/*
 * Builds a new two-step preset: saturation is lowered on the original, then separate curves
 * reshape the red, green and blue of that result.
 */
package net.daum.mf.imagefilter.filterChain.vintage;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset V01. Faded print: desaturated, then per-channel curves that raise the blacks and warm the whites.
 */
public class Vintage_01 {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("5201", "V01");
    filterInfo.addAttributedFilter("1", FilterConstant.STR_SATURATION, new String[]{"saturation", "-40"});
    // Each channel name is followed by its points: red maps 0 to 20 and 255 to 240, and blue maps
    // 0 to 40 and 255 to 200.
    filterInfo.addAttributedFilter("2", FilterConstant.STR_CURVE, new String[]{"red", "0,20:255,240", "green", "0,10:255,235", "blue", "0,40:255,200"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT});
    return filterInfo;
  }
}
