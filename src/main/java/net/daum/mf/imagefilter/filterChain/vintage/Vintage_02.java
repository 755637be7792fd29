/*
 * Builds a new two-step preset: a monochrome filter turns the original gray, and a midtone colour
 * balance then tints the gray result.
 */
package net.daum.mf.imagefilter.filterChain.vintage;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

/**
 * Preset V02. Sepia: gray first, then a midtone balance toward red and away from blue.
 */
public class Vintage_02 {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("52021", "V02");
    // Monochrome takes no parameters; it must run first so the tint from step 2 lands on gray
    // tones.
    filterInfo.addAttributedFilter("1", FilterConstant.STR_MONOCHROME, new String[]{});
    filterInfo.addAttributedFilter("2", FilterConstant.STR_COLORBALANCE, new String[]{"tone", "mid", "red", "20", "green", "5", "blue", "-20"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT});
    return filterInfo;
  }
}
