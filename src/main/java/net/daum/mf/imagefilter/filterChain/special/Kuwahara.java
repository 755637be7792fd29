/*
 * Builds filter description "11001" from one attributed filter with radius "5", which chain "1"
 * applies directly to the original image with no intermediate steps.
 */
package net.daum.mf.imagefilter.filterChain.special;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

public class Kuwahara {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("11001", "Kuwahara");
    filterInfo.addAttributedFilter("1", FilterConstant.STR_KUWAHARA, new String[]{"radius", "5"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL
    });
    return filterInfo;
  }
}
