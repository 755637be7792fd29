/*
 * Builds a fragment shader that linearly mixes origin and blend RGB by a fixed alpha and writes an
 * opaque result. initialize reads the alpha, and getFragmentShader writes it into the source text.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class BasicBlendShader extends BasicShader {
	private float mAlpha;

	public void initialize(Map<String, String> paramMap, int hProgram,
			int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;
		
		// A null map gives 0, so the output is the origin's color. A map without the key gives 1,
		// so the output is the blend texture's color.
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
				+ "precision mediump float;                                    \n"
				+ "uniform sampler2D texOrigin;                                \n"
				+ "uniform sampler2D texBlend;                                 \n"
				+ "varying vec2 v_texCoord;                                    \n"
				+ "                                                            \n"
				+ "void main()                                                 \n"
				+ "{                                                           \n"
				+ "  vec4 origin = texture2D(texOrigin, v_texCoord);           \n"
				+ "  vec4 blend = texture2D(texBlend, v_texCoord);             \n"
				+ "                                                            \n"
				+ "  gl_FragColor = vec4(mix(origin.rgb, blend.rgb, %f), 1.0); \n"
				+ "}                                                           \n" + "";
		// Locale.US writes the %f literal as, say, 0.500000 rather than 0,500000, which GLSL would
		// not parse.
		return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
	}

}
