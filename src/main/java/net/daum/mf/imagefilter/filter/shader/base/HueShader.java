/*
 * Builds a fragment shader that turns every pixel's hue. initialize reads the angle from the
 * parameter map, and getFragmentShader writes it into the GLSL source as a literal. initialize
 * must therefore run first, and a new angle takes effect only in source generated after it is set.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * Turns the hue of every pixel by "hue" degrees, keeping luma. The colour is rotated around the
 * gray axis in YIQ space. Output alpha is 1.0.
 */
public class HueShader extends BasicShader {
	/**
	 * Degrees. A missing "hue" key leaves 0, which returns the colour unchanged.
	 */
	private float mHue;

	@Override
	public void initialize(Map<String, String> paramMap, int hProgram, int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;

		String hueStr = paramMap.get("hue");
		if (hueStr != null) {
			// Text that is not a number makes Float.parseFloat throw NumberFormatException.
			mHue = Float.parseFloat(hueStr);
		}
	}

	@Override
	public String getFragmentShader() {
		// I and Q are the chroma axes. Turning the (I, Q) vector by the angle changes the hue and
		// leaves Y (luma) and the chroma length alone. Example: hue 180 turns red toward cyan.
		final String FRAGMENT_SHADER = ""
				+ "precision mediump float;                                         \n"
				+ "uniform sampler2D texOrigin;                                     \n"
				+ "varying vec2 v_texCoord;                                         \n"
				+ "const mat3 toYIQ = mat3(0.299, 0.596, 0.211,                     \n"
				+ "                        0.587, -0.274, -0.523,                   \n"
				+ "                        0.114, -0.322, 0.312);                   \n"
				+ "const mat3 toRGB = mat3(1.0, 1.0, 1.0,                           \n"
				+ "                        0.956, -0.272, -1.106,                   \n"
				+ "                        0.621, -0.647, 1.703);                   \n"
				+ "void main()                                                      \n"
				+ "{                                                                \n"
				+ "   vec4 color = texture2D(texOrigin, v_texCoord);                \n"
				+ "   vec3 yiq = toYIQ * color.rgb;                                 \n"
				+ "   float angle = radians(%f);                                    \n"
				+ "   float c = cos(angle);                                         \n"
				+ "   float s = sin(angle);                                         \n"
				+ "   yiq.yz = vec2(yiq.y * c - yiq.z * s, yiq.y * s + yiq.z * c);  \n"
				+ "   gl_FragColor = vec4(clamp(toRGB * yiq, 0.0, 1.0), 1.0);       \n"
				+ "}                                                                \n";
		// Locale.US keeps '.' as the decimal separator in the GLSL literal.
		return String.format(Locale.US, FRAGMENT_SHADER, mHue);
	}
}
