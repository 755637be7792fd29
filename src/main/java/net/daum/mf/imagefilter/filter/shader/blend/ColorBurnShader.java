/*
 * Builds a color-burn fragment shader. Each origin channel is darkened by dividing its distance
 * from white by the blend channel, and the result is faded in over the origin by alpha and written
 * opaque.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class ColorBurnShader extends BasicShader {
	/**
	 * Set to 0 for a null map, 1 when the map lacks the key, and the parsed value otherwise.
	 * getFragmentShader reads it, so initialize must run first.
	 */
	private float mAlpha;

	public void initialize(Map<String, String> paramMap, int hProgram,
			int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;
		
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
				+ "precision mediump float;                                                               \n"
				+ "uniform sampler2D texOrigin;                                                           \n"
				+ "uniform sampler2D texBlend;                                                            \n"
				+ "varying vec2 v_texCoord;                                                               \n"
				+ "                                                                                       \n"
				+ "void main()                                                                            \n"
				+ "{                                                                                      \n"
				+ "   vec4 origin = texture2D(texOrigin, v_texCoord);                                     \n"
				+ "   vec4 blend = texture2D(texBlend, v_texCoord);                                       \n"
				+ "   vec4 resultColor = vec4(1.0);                                                       \n"
				+ "   resultColor.r = (blend.r <= 0.0 ? origin.r : (1.0 - (1.0 - origin.r) / blend.r)) ;  \n"
				+ "   resultColor.g = (blend.g <= 0.0 ? origin.g : (1.0 - (1.0 - origin.g) / blend.g)) ;  \n"
				+ "   resultColor.b = (blend.b <= 0.0 ? origin.b : (1.0 - (1.0 - origin.b) / blend.b)) ;  \n"
				+ "  gl_FragColor = vec4(mix(origin.rgb,resultColor.rgb,%f), 1.0);                        \n"
				+ "}                                                                                      \n"
				+ "";
		// Example: origin 0.8 under blend 0.5 gives 1 - 0.2 / 0.5 = 0.6. A blend channel of 0 or
		// below skips the division and keeps the origin channel. The %f must stay the only format
		// specifier, so any literal percent sign added to the shader needs %%.
		return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
	}
}
