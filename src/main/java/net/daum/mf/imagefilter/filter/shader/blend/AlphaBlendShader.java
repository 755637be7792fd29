/*
 * Builds a fragment shader that fades the blend texture over the origin, weighting each pixel by
 * the blend texel's own alpha times the alpha parameter, and keeps the origin's alpha.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class AlphaBlendShader extends BasicShader {
	/**
	 * Stays 1.0 when the key is absent; paramMap itself must be non-null.
	 */
	private float mAlpha = 1.0f;

	public void initialize(Map<String, String> paramMap, int hProgram,
			int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;
		
		String alphaStr = paramMap.get("alpha");
		if (alphaStr != null) {
			mAlpha = Float.parseFloat(alphaStr);
		}
	}

	@Override
	public String getFragmentShader() {
		String FRAGMENT_SHADER = "precision mediump float;"
				+ "                              \n"
				+ "uniform sampler2D texOrigin;\t \n"
				+ "uniform sampler2D texBlend;                                    \n"
				+ "varying vec2 v_texCoord;                                       \n"
				+ "void main()                                                    \n"
				+ "{                                                              \n"
				+ "\tvec4 origin = texture2D(texOrigin, v_texCoord);              \n"
				+ "\tvec4 blend = texture2D(texBlend, v_texCoord);               \n"
				+ "   gl_FragColor = vec4(mix(origin.xyz, blend.xyz, blend.w * %f), origin.w);}"
				+ "";
		// Example: blend alpha 0.5 and mAlpha 0.8 give a weight of 0.4, so origin 0.2 under blend
		// 0.7 becomes 0.4.
		return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
	}
}
