/*
 * Builds filter description "11002" from a single attributed filter, which chain "1" applies once
 * to the original image, with radius, sharpness and sector count passed as name/value string
 * pairs.
 */
package net.daum.mf.imagefilter.filterChain.special;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

public class GKuwahara {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("11002", "GKuwahara");
    filterInfo.addAttributedFilter("1", FilterConstant.STR_GKUWAHARA, new String[]{"radius", "5", "sharpness", "8.0", "sectorCount", "8"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL
    });
    return filterInfo;
  }
}
