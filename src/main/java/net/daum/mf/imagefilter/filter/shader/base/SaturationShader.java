/*
 * Builds a fragment shader that scales each pixel's distance from its gray luma. initialize reads
 * the amount and getFragmentShader bakes it into the source, so the two must run in that order.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * Moves each pixel away from or toward its own luma. "saturation" runs from -100 (gray) through 0
 * (unchanged) to 100 (twice as far from gray). Output alpha is 1.0.
 */
public class SaturationShader extends BasicShader {
	/**
	 * Stays 0 when "saturation" is absent, which leaves the image unchanged.
	 */
	private float mSaturation;

	@Override
	public void initialize(Map<String, String> paramMap, int hProgram, int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;

		String saturationStr = paramMap.get("saturation");
		if (saturationStr != null) {
			// Text that is not a number makes Float.parseFloat throw NumberFormatException.
			mSaturation = Float.parseFloat(saturationStr);
		}
	}

	/**
	 * The luma uses the weights 0.299, 0.587 and 0.114. A factor above 1 extrapolates: saturation
	 * 100 takes a channel of 0.8 over luma 0.5 to 1.1, which the clamp cuts to 1.0. %f always
	 * writes a decimal point, which the float arithmetic in GLSL ES needs.
	 */
	@Override
	public String getFragmentShader() {
		// Saturation -30 gives the factor 0.7: a channel 0.8 over luma 0.5 becomes 0.71.
		final String FRAGMENT_SHADER = ""
				+ "precision mediump float;                                         \n"
				+ "uniform sampler2D texOrigin;                                     \n"
				+ "varying vec2 v_texCoord;                                         \n"
				+ "const vec3 lumcoeff = vec3(0.299, 0.587, 0.114);                 \n"
				+ "void main()                                                      \n"
				+ "{                                                                \n"
				+ "   vec4 color = texture2D(texOrigin, v_texCoord);                \n"
				+ "   vec3 luma = vec3(dot(color.rgb, lumcoeff));                   \n"
				+ "   vec3 result = mix(luma, color.rgb, 1.0 + %f / 100.0);         \n"
				+ "   gl_FragColor = vec4(clamp(result, 0.0, 1.0), 1.0);            \n"
				+ "}                                                                \n";
		// Locale.US keeps '.' as the decimal separator in the GLSL literal.
		return String.format(Locale.US, FRAGMENT_SHADER, mSaturation);
	}
}
