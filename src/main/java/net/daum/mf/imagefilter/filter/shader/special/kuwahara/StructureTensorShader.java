/*
 * For each pixel, samples the 3x3 neighbourhood of texOrigin, takes the horizontal and vertical
 * Sobel derivatives of each colour channel, and writes their averaged products as an encoded
 * tensor. The texel step comes from the inherited width and height, which are written into the
 * source as literals.
 */
package net.daum.mf.imagefilter.filter.shader.special.kuwahara;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * First step of the anisotropic Kuwahara chain: the structure tensor of texOrigin from Sobel
 * derivatives. Output r = E = gx·gx, g = F = gx·gy mapped from [-1, 1] to [0, 1], b = G = gy·gy,
 * alpha 1.0. The encoding is affine, so the Gaussian blur passes that follow act on the tensor
 * itself; DirectionInfoShader undoes it.
 */
public class StructureTensorShader extends BasicShader {

	/**
	 * Nothing is read from params; all setup is left to BasicShader.
	 */
	@Override
	public void initialize(Map<String, String> params, int program, int width, int height) {
		super.initialize(params, program, width, height);
	}

	/**
	 * d is one texel, so a buffer 1024 wide gives d.x ≈ 0.000977. Example: a left column of 0 and
	 * a right column of 1 in every channel gives gx = (1 + 2 + 1)/4 = 1 and gy = 0, so E = 1, F =
	 * 0 and G = 0, written as (1.0, 0.5, 0.0, 1.0). A flat area gives (0, 0.5, 0, 1). The F
	 * mapping sends -1 to 0 and 1 to 1.
	 */
	@Override
	public String getFragmentShader() {
		// The Sobel sums are divided by 4, so each channel's derivative lies in [-1, 1], and the dot
		// products are averaged over r, g and b, which keeps E and G in [0, 1] and F in [-1, 1].
		// gy is taken toward -t (the row above minus the row below): KuwaharaUtils reads texels at
		// +y and evaluates its kernel at (x, -y), so its angle lives in a frame whose y axis points
		// against the texture's t axis.
		final String FRAGMENT_SHADER = ""
				+ "precision mediump float;                                              \n"
				+ "uniform sampler2D texOrigin;                                          \n"
				+ "varying vec2 v_texCoord;                                              \n"
				+ "void main()                                                           \n"
				+ "{                                                                     \n"
				+ "   vec2 d = vec2(1.0 / %f, 1.0 / %f);                                 \n"
				+ "   vec3 tl = texture2D(texOrigin, v_texCoord + vec2(-d.x, -d.y)).rgb; \n"
				+ "   vec3 tc = texture2D(texOrigin, v_texCoord + vec2(0.0, -d.y)).rgb;  \n"
				+ "   vec3 tr = texture2D(texOrigin, v_texCoord + vec2(d.x, -d.y)).rgb;  \n"
				+ "   vec3 ml = texture2D(texOrigin, v_texCoord + vec2(-d.x, 0.0)).rgb;  \n"
				+ "   vec3 mr = texture2D(texOrigin, v_texCoord + vec2(d.x, 0.0)).rgb;   \n"
				+ "   vec3 bl = texture2D(texOrigin, v_texCoord + vec2(-d.x, d.y)).rgb;  \n"
				+ "   vec3 bc = texture2D(texOrigin, v_texCoord + vec2(0.0, d.y)).rgb;   \n"
				+ "   vec3 br = texture2D(texOrigin, v_texCoord + vec2(d.x, d.y)).rgb;   \n"
				+ "   vec3 gx = ((tr + 2.0 * mr + br) - (tl + 2.0 * ml + bl)) / 4.0;     \n"
				+ "   vec3 gy = ((tl + 2.0 * tc + tr) - (bl + 2.0 * bc + br)) / 4.0;     \n"
				+ "   float e = dot(gx, gx) / 3.0;                                       \n"
				+ "   float f = dot(gx, gy) / 3.0;                                       \n"
				+ "   float g = dot(gy, gy) / 3.0;                                       \n"
				+ "   gl_FragColor = vec4(e, f * 0.5 + 0.5, g, 1.0);                     \n"
				+ "}                                                                     \n";
		// Locale.US keeps '.' as the decimal separator in the GLSL literals.
		return String.format(Locale.US, FRAGMENT_SHADER, width, height);
	}
}
