/*
 * Builds filter description "5501" from six attributed filters and four chains. Chains "1" and "2"
 * list the same four-step sequence, from the original image through filters 1 to 4. Blend chain
 * "3" gives filter 5 the results of both chains. Chain "4" then applies filter 6 to the result of
 * chain "3".
 */
package net.daum.mf.imagefilter.filterChain.surfaceBlur;

import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.loader.FilterInfo;

public class Surfaceblur_01 {

  public static FilterInfo getFilterInfo() {
    FilterInfo filterInfo = new FilterInfo("5501", "B01");
    filterInfo.addAttributedFilter("1", FilterConstant.STR_BRIGHTNESS, new String[]{"brightness", "10"});
    filterInfo.addAttributedFilter("2", FilterConstant.STR_CONTRAST, new String[]{"contrast", "10"});
    // Only the "mid" tone is shifted, by red -40, green -10 and blue 15.
    filterInfo.addAttributedFilter("3", FilterConstant.STR_COLORBALANCE, new String[]{"tone", "mid", "red", "-40", "green", "-10", "blue", "15"});
    filterInfo.addAttributedFilter("4", FilterConstant.STR_SURFACEBLUR, new String[]{"radius", "3", "threshold", "5"});
    filterInfo.addAttributedFilter("5", FilterConstant.STR_SOFTLIGHT, new String[]{"blendImage", "blendImage", "alpha", "0.3"});
    filterInfo.addAttributedFilter("6", FilterConstant.STR_SATURATION, new String[]{"saturation", "-10"});

    //               FilterId  Filter Input
    filterInfo.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL
        , "2", FilterConstant.STR_FILTEREDRESULT        // filterId = "1"의 결과를 의미한다.
        , "3", FilterConstant.STR_FILTEREDRESULT
        , "4", FilterConstant.STR_FILTEREDRESULT
    });
    // Written on one line, this repeats chain "1"'s input list exactly, so the two inputs of blend
    // chain "3" come from identical step sequences.
    filterInfo.addFilterChain("2", null, new String[]{"1", FilterConstant.STR_ORIGINAL, "2", FilterConstant.STR_FILTEREDRESULT, "3", FilterConstant.STR_FILTEREDRESULT, "4", FilterConstant.STR_FILTEREDRESULT});
    filterInfo.addBlendChain("3", "5", new String[]{"1", FilterConstant.STR_FILTEREDRESULT, "2", FilterConstant.STR_FILTEREDRESULT});
    // This is the only chain here that passes a chain id ("3") rather than null as its second
    // argument, which matches the blend chain whose filtered result filter 6 takes.
    filterInfo.addFilterChain("4", "3", new String[]{"6", FilterConstant.STR_FILTEREDRESULT});
    return filterInfo;
  }
}
