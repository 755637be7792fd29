/*
 * Builds a fragment shader that lets each blend channel either raise or lower the matching origin
 * channel. Above 0.5, the blend is stretched from (0.5,1] onto (0,1] and acts as a floor. At or
 * below 0.5, the blend is doubled and acts as a ceiling. The result is faded over the origin by an
 * alpha read in initialize and written opaque.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class PineLightShader extends BasicShader {
	/**
	 * Stays 1.0 when the key is absent; paramMap must be non-null.
	 */
	private float mAlpha = 1.0f;

	public void initialize(Map<String, String> paramMap, int hProgram,
			int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;
		// A parse failure throws NumberFormatException after width and height are already set.
		String alphaStr = paramMap.get("alpha");
		if (alphaStr != null) {
			mAlpha = Float.parseFloat(alphaStr);
		}
	}

	@Override
	public String getFragmentShader() {
		final String FRAGMENT_SHADER = ""
				+ "\n"
				+ "precision mediump float;                                                           \n"
				+ "uniform sampler2D texOrigin;                                                       \n"
				+ "uniform sampler2D texBlend;                                                        \n"
				+ "varying vec2 v_texCoord;                                                           \n"
				+ "                                                                                   \n"
				+ "void main()                                                                        \n"
				+ "{                                                                                  \n"
				+ "   vec4 origin = texture2D(texOrigin, v_texCoord);                                 \n"
				+ "   vec4 blend = texture2D(texBlend, v_texCoord);                                   \n"
				+ "                                                                                   \n"
				+ "   float mid = 0.5;                                                                \n"
				+ "   float resultR, resultG, resultB, resultA;                                       \n"
				+ "   if (blend.x > mid) {                                                            \n"
				+ "       resultR = max((blend.x - mid) * 2.0, origin.x);                             \n"
				+ "   } else {                                                                        \n"
				+ "       resultR = min(blend.x * 2.0, origin.x);                                     \n"
				+ "   }                                                                               \n"
				+ "                                                                                   \n"
				+ "   if (blend.y > mid) {                                                            \n"
				+ "       resultG = max((blend.y - mid) * 2.0, origin.y);                             \n"
				+ "   } else {                                                                        \n"
				+ "       resultG = min(blend.y * 2.0, origin.y);                                     \n"
				+ "   }                                                                               \n"
				+ "                                                                                   \n"
				+ "   if (blend.z > mid) {                                                            \n"
				+ "       resultB = max((blend.z - mid) * 2.0, origin.z);                             \n"
				+ "   } else {                                                                        \n"
				+ "       resultB = min(blend.z * 2.0, origin.z);                                     \n"
				+ "   }                                                                               \n"
				+ "   gl_FragColor = vec4(mix(origin.rgb, vec3(resultR, resultG, resultB), %f), 1.0); \n"
				+ "}                                                                                  \n"
				+ "";
		// Examples: blend 0.8 with origin 0.4 gives max(0.6, 0.4) = 0.6, but with origin 0.7 it
		// keeps 0.7. Blend 0.3 with origin 0.7 gives min(0.6, 0.7) = 0.6. A blend of exactly 0.5
		// takes the lower branch, min(1.0, origin), so mid-gray leaves the origin as is, while
		// blend 1 forces 1 and blend 0 forces 0. Channels are handled independently, and neither
		// texel's alpha is used.
		return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
	}
}
