/*
 * Builds an exclusion-blend fragment shader, b + o - 2bo per channel. The result is faded in over
 * the origin by an alpha that initialize reads and getFragmentShader writes into the source as a
 * literal.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class ExclusionShader extends BasicShader {
	private float mAlpha;

	public void initialize(Map<String, String> paramMap, int hProgram,
			int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;
		
		// A null map gives 0, so the shader returns the origin; a map without the key gives 1, the
		// full exclusion.
		if (paramMap == null) {
			mAlpha = 0.0f;
		} else {
			String alphaStr = paramMap.get("alpha");
			if (alphaStr == null) {
				mAlpha = 1.0f;
			} else {
				mAlpha = Float.parseFloat(alphaStr);
			}
		}
	}

	@Override
	public String getFragmentShader() {
		final String FRAGMENT_SHADER = ""
				+ "precision mediump float;                                                                       \n"
				+ "uniform sampler2D texOrigin;                                                                   \n"
				+ "uniform sampler2D texBlend;                                                                    \n"
				+ "varying vec2 v_texCoord;                                                                       \n"
				+ "                                                                                               \n"
				+ "void main()                                                                                    \n"
				+ "{                                                                                              \n"
				+ "  vec4 origin = texture2D(texOrigin, v_texCoord);                                              \n"
				+ "  vec4 blend = texture2D(texBlend, v_texCoord);                                                \n"
				+ "                                                                                               \n"
				+ "  vec4 resultColor = vec4((blend.rgb + origin.rgb - 2.0 * blend.rgb * origin.rgb), origin.a);  \n"
				+ "  gl_FragColor = vec4(mix( origin.rgb, resultColor.rgb, %f), 1.0);                             \n"
				+ "}                                                                                              \n"
				+ "";
		// Examples: an origin channel of 0.5 stays 0.5 for any blend, origin 1 with blend 1 gives
		// 0, and origin 0 with blend 0.7 gives 0.7. resultColor keeps origin.a, but only its rgb
		// is used and the output alpha is 1.0.
		return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
	}
}
