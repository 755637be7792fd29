/*
 * Builds filter description "5502". Chain "1" runs saturation, brightness, contrast and surface
 * blur on the original image in that order. Two blend chains follow, and each applies a screen
 * filter with a fixed pattern value. Chain "2" takes chain "1"'s result, and chain "3" takes chain
 * "2"'s result, so the two screens stack.
 */
package net.daum.mf.imagefilter.filterChain.surfaceBlur;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

public class Surfaceblur_02 {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("5502", "B02");
    filterInfo.addAttributedFilter("1", FilterConstant.STR_SATURATION, new String[]{"saturation", "-30"});
    filterInfo.addAttributedFilter("2", FilterConstant.STR_BRIGHTNESS, new String[]{"brightness", "20"});
    filterInfo.addAttributedFilter("3", FilterConstant.STR_CONTRAST, new String[]{"contrast", "10"});
    filterInfo.addAttributedFilter("4", FilterConstant.STR_SURFACEBLUR, new String[]{"radius", "3", "threshold", "14"});
    // Filters 5 and 6 take a blendImagePattern value rather than a blendImage input, and they
    // differ in pattern and alpha (0.2 and 0.5).
    filterInfo.addAttributedFilter("5", FilterConstant.STR_SCREEN, new String[]{"blendImagePattern", "0xFF643C0A", "alpha", "0.2"});
    filterInfo.addAttributedFilter("6", FilterConstant.STR_SCREEN, new String[]{"blendImagePattern", "0xFF192D73", "alpha", "0.5"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL
        , "2", FilterConstant.STR_FILTEREDRESULT        // filterId = "1"의 결과를 의미한다.
        , "3", FilterConstant.STR_FILTEREDRESULT
        , "4", FilterConstant.STR_FILTEREDRESULT
    });
    filterInfo.addBlendChain("2", "5", new String[]{"1", FilterConstant.STR_FILTEREDRESULT});
    filterInfo.addBlendChain("3", "6", new String[]{"2", FilterConstant.STR_FILTEREDRESULT});
    return filterInfo;
  }
}
