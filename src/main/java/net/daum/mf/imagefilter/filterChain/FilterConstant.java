/*
 * Holds the string names of filter kinds, grouped as color adjustment, blend, detail enhancement
 * and general names, for chain builders to pass when they describe a filter. BasicFilterChain, for
 * example, passes STR_BASIC as the kind of its single filter and puts STR_ORIGINAL in its chain
 * array next to that filter's id.
 */
package net.daum.mf.imagefilter.filterChain;

/**
 * The fields are static but not final, so assigning one at runtime changes the name that every
 * later reader sees; nothing shown here reassigns them.
 */
public class FilterConstant {
	
	// Color Adjustment
	public static String STR_BASIC= "basic";
	public static String STR_BRIGHTNESS= "brightness";
	public static String STR_COLORBALANCE= "colorBalance";
	public static String STR_CONTRAST= "contrast";
	public static String STR_HUE= "hue";
	public static String STR_INVERT= "invert";
	public static String STR_MEANSHIFT= "meanShift";
	public static String STR_MONOCHROME= "monochrome";
	public static String STR_SATURATION= "saturation";
	public static String STR_GAMMA= "gamma";
	public static String STR_GRADIENTMAP= "gradientMap";
	public static String STR_VIBRANCE= "vibrance";
	public static String STR_LIGHTNESS = "lightness";
	public static String STR_LEVEL= "level";
	public static String STR_FRAGMENT= "fragment";
	public static String STR_CURVE= "curve";
	public static String STR_LOOKUP= "lookup";

	// Blend
	public static String STR_COLORBURN= "colorBurn";
	public static String STR_COLORDODGE= "colorDodge";
	public static String STR_EXCLUSION= "exclusion";
	public static String STR_HUEBLENDING= "hueBlending";
	public static String STR_LIGHTEN= "lighten";
	public static String STR_OVERLAY= "overlay";
	public static String STR_SCREEN= "screen";
	public static String STR_MINUS= "minus";
	public static String STR_BASICBLEND= "basicBlend";
	public static String STR_MULTIPLY= "multiply";
	public static String STR_PINELIGHT= "pineLight";
	public static String STR_VIVIDLIGHT= "vividLight";
	public static String STR_COLORBLEND = "colorBlend";
	public static String STR_SOFTLIGHT = "softLight";
	public static String STR_ALPHABLEND = "alphaBlend";
	
	// detailEnhance
	public static String STR_EDGE = "edge";
	public static String STR_GAUSSIANBLUR = "gaussianBlur";
	public static String STR_SURFACEBLUR = "surfaceBlur";
	public static String STR_SEPARABLEGAUSSIANBLUR = "separableGaussianBlur";
	public static String STR_SHARPENING = "sharpening";
	public static String STR_MOSAIC = "mosaic";
	public static String STR_LENSBLUR = "lensBlur";
	public static String STR_HIGHPASS = "highPass";
	public static String STR_MEDIAN = "median";
	public static String STR_KUWAHARA = "kuwahara";
	/**
	 * This value and STR_AKUWAHARA begin with a capital letter while the other names here begin in
	 * lower case, so a string written by hand to match one of them must copy that case exactly,
	 * since Java string equality is case-sensitive.
	 */
	public static String STR_GKUWAHARA = "GKuwahara";
	public static String STR_AKUWAHARA = "AKuwahara";
	public static String STR_STRUCTURETENSOR = "structureTensor";
	public static String STR_DIRECTIONINFO = "directionInfo";
	
	// General
	public static String STR_ORIGINAL= "original";
	public static String STR_FILTEREDRESULT= "filteredResult";
}
