/*
 * Builds the filter description registered under id "11003" by declaring attributed filters 1 to 5
 * with their parameters and then wiring them into one filter chain and one blend chain. Chain "1"
 * runs filters 1 to 4 in order, with each step fed by the previous result. Blend chain "2" then
 * passes filter 5 two inputs taken from chain "1".
 */
package net.daum.mf.imagefilter.filterChain.special;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

public class AKuwahara {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("11003", "AKuwahara");
    filterInfo.addAttributedFilter("1", FilterConstant.STR_STRUCTURETENSOR, new String[]{});
    // Filters 2 and 3 both use radius 6.0 and differ only in their offset multipliers, (1,0) here
    // and (0,1) next.
    filterInfo.addAttributedFilter("2", FilterConstant.STR_SEPARABLEGAUSSIANBLUR, new String[]{"radius", "6.0", "offsetMultiplierX", "1.0", "offsetMultiplierY", "0.0"});
    filterInfo.addAttributedFilter("3", FilterConstant.STR_SEPARABLEGAUSSIANBLUR, new String[]{"radius", "6.0", "offsetMultiplierX", "0.0", "offsetMultiplierY", "1.0"});
    filterInfo.addAttributedFilter("4", FilterConstant.STR_DIRECTIONINFO, new String[]{});
    filterInfo.addAttributedFilter("5", FilterConstant.STR_AKUWAHARA, new String[]{"blendImage", "blendImage", "radius", "5.0", "sharpness", "8.0", "sectorCount", "8"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL
        , "2", FilterConstant.STR_FILTEREDRESULT        // filterId = "1"의 결과를 의미한다.
        , "3", FilterConstant.STR_FILTEREDRESULT
        , "4", FilterConstant.STR_FILTEREDRESULT
    });
    // Both inputs refer to chain "1": its original image and its filtered result.
    filterInfo.addBlendChain("2", "5", new String[]{"1", FilterConstant.STR_ORIGINAL, "1", FilterConstant.STR_FILTEREDRESULT});
    return filterInfo;
  }
}
