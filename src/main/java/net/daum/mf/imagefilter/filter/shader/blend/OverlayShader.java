/*
 * Builds an overlay fragment shader in which each origin channel decides, at the 0.5 threshold,
 * whether the blend channel multiplies it down or screens it up. The result is faded over the
 * origin by an alpha that initialize reads and getFragmentShader writes into the source.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class OverlayShader extends BasicShader {
	/**
	 * Stays 1.0 when the key is absent, and paramMap must be non-null.
	 */
	private float alpha = 1f;

	@Override
	public void initialize(Map<String, String> paramMap, int hProgram,
			int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;
		// Float.parseFloat throws NumberFormatException for text such as "abc", leaving alpha at
		// its previous value.
		String alphaStr = paramMap.get("alpha");
		if (alphaStr != null) {
			alpha = Float.parseFloat(alphaStr);
		}
	}

	@Override
	public String getFragmentShader() {
		final String FRAGMENT_SHADER = ""
				+ "\n"
				+ "precision mediump float;                              \t\t\t\t\n"
				+ "uniform sampler2D texOrigin;\t\t\t\t\t\t\t\t\t\t\n"
				+ "uniform sampler2D texBlend;                                    \t\n"
				+ "varying vec2 v_texCoord;                                       \t\n"
				+ "                                                               \t\n"
				+ "void main()                                                    \t\n"
				+ "{                                                              \t\n"
				+ "\tvec4 origin = texture2D(texOrigin, v_texCoord);              \t\n"
				+ "\tvec4 blend = texture2D(texBlend, v_texCoord);               \t\n"
				+ "\tvec3 result;\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "                                                               \t\n"
				+ "\tif (origin.r > 0.5) {                                        \t\n"
				+ "\t\tresult.r = 1.0-2.0*(1.0-origin.r)*(1.0-blend.r);   \t\t\t\n"
				+ "\t} else {                                                    \t\n"
				+ "\t\tresult.r = (2.0 * origin.r) * blend.r;                     \t\n"
				+ "\t}                                                           \t\n"
				+ "                                                               \t\n"
				+ "\tif (origin.g > 0.5) {                                        \t\n"
				+ "\t\tresult.g = 1.0-2.0*(1.0-origin.g)*(1.0-blend.g);   \t\t\t\n"
				+ "\t} else {                                                    \t\n"
				+ "\t\tresult.g = (2.0 * origin.g) * blend.g;                     \t\n"
				+ "\t}\t                                                        \t\n"
				+ "                                                               \t\n"
				+ "\tif (origin.b > 0.5) {                                        \t\n"
				+ "\t\tresult.b = 1.0-2.0*(1.0-origin.b)*(1.0-blend.b);   \t\t\t\n"
				+ "\t} else {                                                    \t\n"
				+ "\t\tresult.b = (2.0 * origin.b) * blend.b;                     \t\n"
				+ "\t}                                                           \t\n"
				+ "                                                               \t\n"
				+ "\tgl_FragColor = vec4( mix( origin.rgb, result.rgb, %f), 1.0); \t\n"
				+ "}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n"
				+ "";
		// Examples: origin 0.25 with blend 0.6 takes the lower branch, 2 * 0.25 * 0.6 = 0.3, while
		// origin 0.75 with blend 0.6 takes the upper, 1 - 2 * 0.25 * 0.4 = 0.8. At exactly 0.5 the
		// lower branch gives 2 * 0.5 * b = b, the value the upper formula would also give, so the
		// two halves meet without a jump. A blend of 0.5 leaves every origin unchanged. Output
		// alpha is 1.0.
		return String.format(Locale.US, FRAGMENT_SHADER, alpha);
	}
}
