/*
 * Builds a classic Kuwahara smoothing shader. For each pixel it samples four square quadrants
 * around it and computes each one's mean color and summed per-channel variance. It then outputs
 * the mean of the least varied quadrant. initialize sets radius, defaulting to 5, and
 * getFragmentShader embeds it and the image size as literals.
 */
package net.daum.mf.imagefilter.filter.shader.special.kuwahara;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * Kuwahara 쉐이더
 * 
 *
 */
public class KuwaharaShader extends BasicShader {
	private int radius;
	
	@Override
	public void initialize(Map<String,String> params, int program, int width, int height) {
		super.initialize(params, program, width, height);
		
		// A null map or a missing "radius" key gives 5, and the value must be an integer string or
		// Integer.parseInt throws NumberFormatException.
		if (params != null) {
			String radiusValue = params.get("radius");
			if (radiusValue != null) {
				radius = Integer.parseInt(radiusValue);
			} else {
				radius = 5;
			}
		} else {
			radius = 5;
		}
	}
	
	@Override
	public String getFragmentShader() {
		// With radius 5 each quadrant is 6 by 6, so n is 36 and the shader does 144 fetches per
		// pixel, since the quadrants share the center row and column. Variance is E[c²] minus
		// mean², with abs against small negatives from rounding. The starting minimum of 100
		// exceeds any possible sum for colors in 0..1, so some quadrant is always picked, and ties
		// keep the earlier one. resolution holds width and height, so vec2(i,j)/resolution steps
		// whole pixels.
		return String.format(Locale.US,
"\n" +
"precision mediump float;   \n" +
"uniform sampler2D texOrigin;   \n" +
"varying vec2 v_texCoord;   \n" +
"   \n" +
"vec4 kuwahara(sampler2D tex, vec2 coord, vec2 resolution, int radius)  \n" +
"{  \n" +
"    float n = float((radius + 1) * (radius + 1));  \n" +
"       \n" +
"    vec3 m[4]; \n" +
"    vec3 s[4]; \n" +
"    for (int k = 0; k < 4; ++k) {  \n" +
"        m[k] = vec3(0.0);  \n" +
"        s[k] = vec3(0.0);  \n" +
"    }  \n" +
"       \n" +
"    for (int j = -radius; j <= 0; ++j)  {  \n" +
"        for (int i = -radius; i <= 0; ++i)  {  \n" +
"            vec3 c = texture2D(tex, coord + vec2(i,j) / resolution).rgb;   \n" +
"            m[0] += c; \n" +
"            s[0] += c * c; \n" +
"        }  \n" +
"    }  \n" +
"       \n" +
"    for (int j = -radius; j <= 0; ++j)  {  \n" +
"        for (int i = 0; i <= radius; ++i)  {   \n" +
"            vec3 c = texture2D(tex, coord + vec2(i,j) / resolution).rgb;   \n" +
"            m[1] += c; \n" +
"            s[1] += c * c; \n" +
"        }  \n" +
"    }  \n" +
"       \n" +
"    for (int j = 0; j <= radius; ++j)  {   \n" +
"        for (int i = 0; i <= radius; ++i)  {   \n" +
"            vec3 c = texture2D(tex, coord + vec2(i,j) / resolution).rgb;   \n" +
"            m[2] += c; \n" +
"            s[2] += c * c; \n" +
"        }  \n" +
"    }  \n" +
"       \n" +
"    for (int j = 0; j <= radius; ++j)  {   \n" +
"        for (int i = -radius; i <= 0; ++i)  {  \n" +
"            vec3 c = texture2D(tex, coord + vec2(i,j) / resolution).rgb;   \n" +
"            m[3] += c; \n" +
"            s[3] += c * c; \n" +
"        }  \n" +
"    }  \n" +
"       \n" +
"    vec4 result = vec4(0.0);   \n" +
"       \n" +
"    float min_sigma2 = 1e+2;   \n" +
"    for (int k = 0; k < 4; ++k) {  \n" +
"        vec3 mc = m[k] / n; \n" +
"        vec3 sc = abs(s[k] / n - mc * mc); \n" +
"           \n" +
"        float sigma2 = sc.r + sc.g + sc.b;   \n" +
"        if (sigma2 < min_sigma2) { \n" +
"            min_sigma2 = sigma2;   \n" +
"            result = vec4(mc, 1.0);  \n" +
"        }  \n" +
"    }  \n" +
"       \n" +
"    return result; \n" +
"}  \n" +
"   \n" +
"void main()    \n" +
"{  \n" +
"    vec2 resolution = vec2(%f, %f);    \n" +
"    int radius = %d;   \n" +
"    gl_FragColor = kuwahara(texOrigin, v_texCoord, resolution, radius);    \n" +
"}  \n"
		, width, height, radius);
	}
}
