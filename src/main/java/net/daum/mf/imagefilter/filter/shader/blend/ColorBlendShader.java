/*
 * Builds the fragment shader for a Color blend of two textures. texOrigin supplies the luminosity,
 * texBlend supplies hue and saturation, and mAlpha sets how much of the blended colour replaces
 * the origin. mAlpha is read in initialize and written into the GLSL text, so initialize must run
 * before getFragmentShader.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * Color blend: hue and saturation come from blend, luminosity from origin. The result is faded in
 * by mAlpha and written with alpha 1.0.
 */
public class ColorBlendShader extends BasicShader {

	/**
	 * The mix weight: 0 keeps the origin, 0.5 gives half of each, 1 gives the blended colour.
	 * Values outside 0..1 are passed on as they are.
	 */
	private float mAlpha;

	@Override
	public void initialize(Map<String, String> paramMap, int hProgram, int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;

		// A null paramMap gives 0 (origin unchanged). A map without "alpha" gives 1 (full blend).
		if (paramMap == null) {
			mAlpha = 0;
		} else {
			String alphaStr = paramMap.get("alpha");
			if (alphaStr == null) {
				mAlpha = 1;
			} else {
				// Text that is not a number makes Float.parseFloat throw NumberFormatException.
				mAlpha = Float.parseFloat(alphaStr);
			}
		}
	}

	/**
	 * Carrying the gray-under-red case through: (1.2, 0.2, 0.2) has luminosity 0.5 and maximum
	 * 1.2, so each channel becomes 0.5 + (c - 0.5)·0.5/0.7, giving (1.0, 0.286, 0.286) with
	 * luminosity still 0.5. The other branch: an origin of luminosity 0.1 under the same red gives
	 * (0.8, -0.2, -0.2), and the n < 0 step turns it into (0.333, 0, 0). The alpha of both inputs
	 * is ignored and the output alpha is 1.
	 */
	@Override
	public String getFragmentShader() {
		// setLum shifts the blend colour by the luminosity difference, then clipColor pulls any
		// channel that left 0..1 back toward the luminosity, keeping hue. Example: a gray origin
		// 0.5 under a pure red blend (luminosity 0.3) gives (1.2, 0.2, 0.2) before clipping.
		final String FRAGMENT_SHADER = ""
				+ "precision mediump float;                                               \n"
				+ "uniform sampler2D texOrigin;                                           \n"
				+ "uniform sampler2D texBlend;                                            \n"
				+ "varying vec2 v_texCoord;                                               \n"
				+ "                                                                       \n"
				+ "float lum(vec3 c) {                                                    \n"
				+ "   return dot(c, vec3(0.3, 0.59, 0.11));                               \n"
				+ "}                                                                      \n"
				+ "                                                                       \n"
				+ "vec3 clipColor(vec3 c) {                                               \n"
				+ "   float l = lum(c);                                                   \n"
				+ "   float n = min(min(c.r, c.g), c.b);                                  \n"
				+ "   float x = max(max(c.r, c.g), c.b);                                  \n"
				+ "   if (n < 0.0) {                                                      \n"
				+ "       c = l + ((c - l) * l) / (l - n);                                \n"
				+ "   }                                                                   \n"
				+ "   if (x > 1.0) {                                                      \n"
				+ "       c = l + ((c - l) * (1.0 - l)) / (x - l);                        \n"
				+ "   }                                                                   \n"
				+ "   return c;                                                           \n"
				+ "}                                                                      \n"
				+ "                                                                       \n"
				+ "void main()                                                            \n"
				+ "{                                                                      \n"
				+ "   vec4 origin = texture2D(texOrigin, v_texCoord);                     \n"
				+ "   vec4 blend = texture2D(texBlend, v_texCoord);                       \n"
				+ "   vec3 resultColor = clipColor(blend.rgb + (lum(origin.rgb) - lum(blend.rgb))); \n"
				+ "   gl_FragColor = vec4(mix(origin.rgb, resultColor, %f), 1.0);         \n"
				+ "}                                                                      \n";

		// Locale.US keeps '.' as the decimal separator in the GLSL literal.
		return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
	}

}
