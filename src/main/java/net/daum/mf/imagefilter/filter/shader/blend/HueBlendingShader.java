/*
 * Builds a hue-blend fragment shader in which each pixel keeps the saturation and value of the
 * origin but takes its hue from the blend texture. The recolored pixel is then faded in over the
 * origin by alpha and written opaque. Two GLSL helper functions inside the source do the
 * color-space work. main converts both texels to HSV, splices the blend hue into the origin's HSV
 * and converts the result back. initialize reads alpha into a field, and getFragmentShader formats
 * that field into the source, so initialize must run before the source is built or the field's
 * default of 0 is used.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * Only the hue crosses over; the blend's saturation and value and both texels' alpha are dropped.
 * As a result, a blend that is gray everywhere still recolors: gray carries hue 0, so every
 * saturated origin pixel turns toward red, while gray origin pixels stay gray.
 */
public class HueBlendingShader extends BasicShader {

	/**
	 * Mix weight between origin and recolored pixel. 0 keeps the origin, 1 gives the full hue
	 * swap, and values between interpolate linearly, so 0.25 moves each channel a quarter of the
	 * way.
	 */
	private float mAlpha;

	/**
	 * Records the buffer size first, so width and height are set even when parsing alpha then
	 * throws NumberFormatException.
	 */
	@Override
	public void initialize(Map<String, String> paramMap, int hProgram, int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;

		// A null map means no parameters and gives alpha 0, so the output equals the origin's rgb.
		if (paramMap == null) {
			mAlpha = 0;
		} else {
			String alphaStr = paramMap.get("alpha");
			// A map without the alpha key gives 1, the full hue swap, unlike a null map.
			if (alphaStr == null) {
                mAlpha = 1;
			} else {
				// Float.parseFloat accepts forms such as "0.5" or "1e-1" and throws
				// NumberFormatException on text it cannot read. No range check follows, so values
				// above 1 extrapolate past the recolored pixel and negative ones away from it.
				mAlpha = Float.parseFloat(alphaStr);
			}
		}
	}

	/**
	 * Worked trace for an origin of (0.2, 0.6, 0.2) under a mid-gray blend (0.5, 0.5, 0.5). The
	 * origin has its max 0.6 in green and delta 0.4, so s is about 0.667 and h is (2 + 0) * 60 =
	 * 120. For the gray blend, red counts as the max and delta is 0, so its h is 0. The spliced
	 * (0, 0.667, 0.6) falls in sector 0 with f 0, giving p = t = 0.2 and the pixel (0.6, 0.2,
	 * 0.2). For a red-max origin such as (0.8, 0.2, 0.4), delta is 0.6 and h is (0.2 - 0.4) / 0.6
	 * * 60 = -20, which wraps to 340.
	 */
	@Override
	public String getFragmentShader() {
		// convertRGBtoHSV returns h in degrees, s and v in [0,1]. A pixel with v <= 0 returns
		// early as (-1, 0, 0). A hue that comes out below 0 is moved up by 360; a computed 0 (red,
		// or any gray) stays 0. convertHSVtoRGB scales h by 0.0166666667 (1/60) into a sector
		// index i = floor(h) and fraction f. Its "i <= k" chain picks sector k, with anything past
		// 4 landing in the last branch. Example: h 90, s 1, v 1 gives h 1.5, i 1, f 0.5, so r = q
		// = 0.5, g = v = 1, b = p = 0. An origin with zero saturation (gray or black) returns
		// (v,v,v), so its pixels keep their gray whatever the blend hue.
		String FRAGMENT_SHADER = ""
		        + "\n"
		        + "precision mediump float;                                               \n"
				+ "uniform sampler2D texOrigin;                                           \n" 
				+ "uniform sampler2D texBlend;                                            \n"
				+ "varying vec2 v_texCoord;                                               \n"
				+ "                                                                       \n"
				+ "vec3 convertRGBtoHSV(vec3 rgb) {                                       \n"
				+ "   float r = rgb.x;                                                    \n"
				+ "   float g = rgb.y;                                                    \n"
				+ "   float b = rgb.z;                                                    \n"
				+ "   float minValue = min(min(r, g), b);                                 \n"
				+ "   float maxValue = max(max(r, g), b);                                 \n"
				+ "   float h, s, v;                                                      \n"
				+ "                                                                       \n"
				+ "   v = maxValue;                                                       \n"
				+ "                                                                       \n"
				+ "   if (v <= 0.0) {                                                     \n"
				+ "       h = -1.0;                                                       \n"
				+ "       s = 0.0;                                                        \n"
				+ "       v = 0.0;                                                        \n"
				+ "                                                                       \n"
				+ "       return vec3(h,s,v);                                             \n"
				+ "   }                                                                   \n"
				+ "                                                                       \n"
				+ "   float delta = maxValue - minValue;                                  \n"
				+ "   s = delta / maxValue;                                               \n"
				+ "                                                                       \n"
				+ "   if (r >= maxValue) {                                                \n"
				+ "       h = delta <= 0.0 ? 0.0 : (g - b) / delta;                       \n"
				+ "   } else if (g >= maxValue) {                                         \n"
				+ "       h = delta <= 0.0 ? 2.0 : 2.0 + (b - r) / delta;                 \n"
				+ "   } else {                                                            \n"
				+ "       h = delta <= 0.0 ? 4.0 : 4.0 + (r - g) / delta;                 \n"
				+ "   }                                                                   \n"
				+ "                                                                       \n"
				+ "   h *= 60.0;                                                          \n"
				+ "   if (h < 0.0) {                                                      \n"
				+ "       h += 360.0;                                                     \n"
				+ "   }                                                                   \n"
				+ "   return vec3(h,s,v);                                                 \n"
				+ "}                                                                      \n"
				+ "                                                                       \n"
				+ "vec3 convertHSVtoRGB(vec3 hsv) {                                       \n"
				+ "   float h = hsv.x;                                                    \n"
				+ "   float s = hsv.y;                                                    \n"
				+ "   float v = hsv.z;                                                    \n"
				+ "   float r, g, b;                                                      \n"
				+ "   float i;                                                            \n"
				+ "   float f, p, q, t;                                                   \n"
				+ "                                                                       \n"
				+ "   if (s <= 0.0) {                                                     \n"
				+ "       return vec3(v, v, v);                                           \n"
				+ "   }                                                                   \n"
				+ "                                                                       \n"
				+ "   h *= 0.0166666667;                                                  \n"
				+ "   i = floor(h);                                                       \n"
				+ "   f = h - i;                                                          \n"
				+ "   p = (1.0 - s)*v;                                                    \n"
				+ "   q = (1.0 - s*f)*v;                                                  \n"
				+ "   t = (1.0 - s*(1.0-f))*v;                                            \n"
				+ "                                                                       \n"
				+ "   if (i <= 0.0) {                                                     \n"
				+ "       r = v;                                                          \n"
				+ "       g = t;                                                          \n"
				+ "       b = p;                                                          \n"
				+ "   } else if (i <= 1.0) {                                              \n"
				+ "       r = q;                                                          \n"
				+ "       g = v;                                                          \n"
				+ "       b = p;                                                          \n"
				+ "   } else if (i <= 2.0) {                                              \n"
				+ "       r = p;                                                          \n"
				+ "       g = v;                                                          \n"
				+ "       b = t;                                                          \n"
				+ "   } else if (i <= 3.0) {                                              \n"
				+ "       r = p;                                                          \n"
				+ "       g = q;                                                          \n"
				+ "       b = v;                                                          \n"
				+ "   } else if (i <= 4.0) {                                              \n"
				+ "       r = t;                                                          \n"
				+ "       g = p;                                                          \n"
				+ "       b = v;                                                          \n"
				+ "   } else {                                                            \n"
				+ "       r = v;                                                          \n"
				+ "       g = p;                                                          \n"
				+ "       b = q;                                                          \n"
				+ "   }                                                                   \n"
				+ "                                                                       \n"
				+ "   return vec3(r,g,b);                                                 \n"
				+ "}                                                                      \n"
				+ "                                                                       \n"
				+ "void main()                                                            \n"
				+ "{                                                                      \n"
				+ "   vec4 origin = texture2D(texOrigin, v_texCoord);                     \n"
				+ "   vec4 blend = texture2D(texBlend, v_texCoord);                       \n"
				+ "                                                                       \n"
				+ "   vec3 hsvOrigin = convertRGBtoHSV(origin.xyz);                       \n"
				+ "   vec3 hsvBlend = convertRGBtoHSV(blend.xyz);                         \n"
				+ "                                                                       \n"
				+ "   vec3 blendedHSV = vec3(hsvBlend.x, hsvOrigin.y, hsvOrigin.z);       \n"
				+ "   vec4 resultColor = vec4(convertHSVtoRGB(blendedHSV), 1.0);          \n"
				+ "                                                                       \n"
				+ "   gl_FragColor = vec4(mix( origin.rgb, resultColor.rgb, %f), 1.0);    \n"
				+ "}                                                                      \n"
				;

		// String.format with Locale.US writes alpha as, say, 0.500000, with a decimal point GLSL
		// can parse. The source holds a single %f, so any literal percent sign added to it would
		// need to be written %%.
		return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
	}

}
