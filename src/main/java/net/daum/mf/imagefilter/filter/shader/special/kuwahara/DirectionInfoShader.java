/*
 * Second half of the direction estimate. It reads the blurred, encoded tensor, decodes F, solves
 * the 2x2 eigenproblem for each pixel, and stores an angle and an anisotropy that both fit the
 * 0..1 range of a colour channel. It takes no parameters; initialize only hands its arguments to
 * BasicShader.
 */
package net.daum.mf.imagefilter.filter.shader.special.kuwahara;

import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * Turns the blurred structure tensor of StructureTensorShader into the direction info that
 * AKuwaharaShader reads on texBlend: x = the angle of the local edge direction, mapped from
 * [-π/2, π/2] to [0, 1] (KuwaharaUtils undoes it with rangeDenormalize), y = the anisotropy
 * A = (λ1 - λ2) / (λ1 + λ2) in [0, 1]. Alpha is 1.0.
 */
public class DirectionInfoShader extends BasicShader {

	@Override
	public void initialize(Map<String, String> params, int program, int width, int height) {
		super.initialize(params, program, width, height);
	}

	/**
	 * Worked cases: a pure x gradient (E 0.25, F 0, G 0) gives λ1 0.25, λ2 0 and v = (0, 0), so t
	 * falls back to (0, 1), phi is π/2 and the output is (1.0, 1.0). A pure y gradient (E 0, G
	 * 0.25) gives v = (0.25, 0), phi 0 and the output (0.5, 1.0). A diagonal with E = G = F = 0.1
	 * (stored g 0.55) gives phi -π/4 and output x 0.25. atan returns -π..π, which is why the fold
	 * is needed.
	 */
	@Override
	public String getFragmentShader() {
		// λ1 >= λ2 are the eigenvalues of [[E, F], [F, G]]. (λ1 - E, -F) is the eigenvector of λ2,
		// the direction along the edge, where the ellipse gets its long axis. A flat area has no
		// direction: t falls back to (0, 1) and A to 0, which gives a circle. An orientation is
		// the same turned by π, so the angle is folded into [-π/2, π/2].
		return "precision mediump float;                                            \n"
				+ "uniform sampler2D texOrigin;                                        \n"
				+ "varying vec2 v_texCoord;                                            \n"
				+ "const float M_PI = 3.14159265358979323846;                          \n"
				+ "void main()                                                         \n"
				+ "{                                                                   \n"
				+ "   vec3 tensor = texture2D(texOrigin, v_texCoord).rgb;              \n"
				+ "   float e = tensor.r;                                              \n"
				+ "   float f = tensor.g * 2.0 - 1.0;                                  \n"
				+ "   float g = tensor.b;                                              \n"
				+ "   float root = sqrt((e - g) * (e - g) + 4.0 * f * f);              \n"
				+ "   float lambda1 = 0.5 * (e + g + root);                            \n"
				+ "   float lambda2 = 0.5 * (e + g - root);                            \n"
				+ "   vec2 v = vec2(lambda1 - e, -f);                                  \n"
				+ "   vec2 t = length(v) > 0.0 ? normalize(v) : vec2(0.0, 1.0);        \n"
				+ "   float phi = atan(t.y, t.x);                                      \n"
				+ "   if (phi > 0.5 * M_PI) phi -= M_PI;                               \n"
				+ "   if (phi < -0.5 * M_PI) phi += M_PI;                              \n"
				+ "   float a = lambda1 + lambda2 > 0.0 ? (lambda1 - lambda2) / (lambda1 + lambda2) : 0.0; \n"
				+ "   gl_FragColor = vec4((phi + 0.5 * M_PI) / M_PI, a, 0.0, 1.0);     \n"
				+ "}                                                                   \n";
	}
}
