/*
 * Builds a GLSL ES fragment shader that turns each origin pixel into an opaque gray. It takes no
 * parameters: initialize only records the buffer size in the inherited width and height fields,
 * and getFragmentShader returns fixed source text.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class MonochromeShader extends BasicShader {

	/**
	 * Never reads paramMap, so a null map is accepted here.
	 */
	@Override
	public void initialize(Map<String, String> paramMap, int hProgram, int bufferWidth, int bufferHeight) {
		width = bufferWidth;
		height = bufferHeight;
	}

	public String getFragmentShader() {
		// Converts the origin texture to grayscale using luma weights
    final String FRAGMENT_SHADER="\n"+
          "precision mediump float;                                              \n"+
          "uniform sampler2D texOrigin; uniform sampler2D texBlend;              \n"+
          "varying vec2 v_texCoord;                                              \n"+
          "void main() {                                                         \n"+
          "  vec4 color = texture2D(texOrigin, v_texCoord);                      \n"+
          "  float gray = 0.299 * color.x + 0.587 * color.y + 0.114 * color.z;   \n"+
          "  gray = min(1.0, max(0.0, gray));                                    \n"+
          "  gl_FragColor = vec4(gray, gray, gray, 1.0);                         \n"+
          "}                                                                     \n"+
          "";
    
		// Pure red (1,0,0) gives gray 0.299 and white gives 1.0. The min/max clamp keeps a
		// weighted sum that lands slightly outside [0,1] in range.
		return FRAGMENT_SHADER;
	}
}
