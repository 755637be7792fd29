/*
 * Builds a fragment shader that pushes each origin color away from its luma. The push is set by
 * the vibrance parameter and weakened for pixels whose channels already stand above their luma.
 * getFragmentShader writes the current field value into the source as a literal, so initialize
 * must run first.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class VibranceShader extends BasicShader {

	/**
	 * Stays 0 when the key is absent, which makes the mix factor 1.0 and returns the color
	 * unchanged. Negative values pull the color toward gray.
	 */
	private float mVibrance;
	
	@Override
	public void initialize(Map<String, String> paramMap, int hProgram, int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;
		
		// paramMap must be non-null, because get is called on it directly.
		String vibranceStr= paramMap.get("vibrance");
		if (vibranceStr != null) {
			mVibrance = Float.parseFloat(vibranceStr);
		}
	}

	@Override
	public String getFragmentShader() {
		final String FRAGMENT_SHADER = "" +
	            "precision mediump float;                                         \n" +
	            "varying vec2 v_texCoord;                                         \n" +
	            "uniform sampler2D texOrigin;                                     \n" +
	            "const vec4 lumcoeff = vec4(0.299,0.587,0.114, 0.0);              \n" + 
	            "void main()                                                      \n" +
	            "{                                                                \n" +
	            "    vec4 color = texture2D(texOrigin, v_texCoord);               \n" +
	            "    float luma = dot(color, lumcoeff);                           \n" +
	            "    vec4 mask = (color - vec4(luma));                            \n" +
	            "    mask = clamp(mask, 0.0, 1.0);                                \n" +
	            "   float lumaMask = dot(lumcoeff, mask);                         \n" +
	            "   lumaMask = 1.0 - lumaMask;                                    \n" +
	            "    vec4 vibrance = vec4(mix(vec3(luma), color.rgb, 1.0 + %f * lumaMask), color.a); \n" +
	            "    gl_FragColor = vibrance;                                     \n" +
	            "}                                                                \n";
	    // Locale.US keeps a decimal point in the %f literal, where a comma would not parse as
	    // GLSL. Example with vibrance 0.5 and color (0.6, 0.4, 0.4): luma is about 0.46, lumaMask
	    // about 0.958 and the factor about 1.479, so red rises to about 0.667 and green falls to
	    // about 0.371.
	    return String.format(Locale.US, FRAGMENT_SHADER, mVibrance);
	}

}
