/*
 * Builds a new three-step preset in one chain: lower saturation, lower contrast, then a shadow
 * colour balance, each reading the previous output.
 */
package net.daum.mf.imagefilter.filterChain.vintage;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset V03. Washed out with blue shadows: less colour and contrast, then a shadow balance toward blue.
 */
public class Vintage_03 {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("52031", "V03");
    filterInfo.addAttributedFilter("1", FilterConstant.STR_SATURATION, new String[]{"saturation", "-25"});
    filterInfo.addAttributedFilter("2", FilterConstant.STR_CONTRAST, new String[]{"contrast", "-15"});
    // Only the shadow range changes, with blue +20 and red and green at 0; the cast comes after
    // the colour cut, so the cut does not weaken it.
    filterInfo.addAttributedFilter("3", FilterConstant.STR_COLORBALANCE, new String[]{"tone", "shadow", "red", "0", "green", "0", "blue", "20"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT});
    return filterInfo;
  }
}
