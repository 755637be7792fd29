/*
 * Builds a GLSL Kuwahara-style fragment shader that gives a painted look by flattening regions
 * while keeping edges. initialize reads the radius, and getFragmentShader formats it with the
 * image size into main, so initialize must run first. In the shader, four loops gather color sums
 * and squared sums over four overlapping square quadrants around the pixel. A final loop turns
 * each quadrant into a mean and a variance and keeps the mean with the lowest variance.
 */
package net.daum.mf.imagefilter.filter.shader.special;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class OilPaintShader extends BasicShader {

    /**
     * Quadrant size in pixels. The default 5 gives 6x6 = 36 samples per quadrant and 144 texture
     * reads per pixel, so cost grows with the square of the radius.
     */
    private int radius;

    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        super.initialize(params, program, width, height);

        // A null map or a missing key keeps 5; a non-integer string throws NumberFormatException.
        if (params != null && params.get("radius") != null)
            radius = Integer.parseInt(params.get("radius"));
        else
            radius = 5;
    }

    /**
     * Offsets are divided by the image size, so each step is one pixel. The quadrants share the
     * center row and column, which is why n is (radius+1)^2. Variance comes from E[c^2] - mean^2,
     * and abs guards against small negative rounding results. The start value 1e+2 exceeds the
     * largest possible sum of three channel variances for colors in 0..1 (at most 0.75), so a
     * quadrant is always chosen. On ties the strict comparison keeps the lower index. Alpha is set
     * to 1.0.
     */
    @Override
    public String getFragmentShader() {
        // Kuwahara filter: each pixel takes the mean of the least varying of its four quadrants
        return String.format(Locale.US,
                ""
                        + "\n"
                        + "precision mediump float;   \n"
                        + "uniform sampler2D texOrigin;   \n"
                        + "varying vec2 v_texCoord;   \n"
                        + "   \n"
                        + "vec4 kuwahara(sampler2D tex, vec2 coord, vec2 resolution, int radius)  \n"
                        + "{  \n"
                        + "    float n = float((radius + 1) * (radius + 1));  \n"
                        + "       \n"
                        + "    vec3 m[4]; \n"
                        + "    vec3 s[4]; \n"
                        + "    for (int k = 0; k < 4; ++k) {  \n"
                        + "        m[k] = vec3(0.0);  \n"
                        + "        s[k] = vec3(0.0);  \n"
                        + "    }  \n"
                        + "       \n"
                        + "    for (int j = -radius; j <= 0; ++j)  {  \n"
                        + "        for (int i = -radius; i <= 0; ++i)  {  \n"
                        + "            vec3 c = texture2D(tex, coord + vec2(i,j) / resolution).rgb;   \n"
                        + "            m[0] += c; \n"
                        + "            s[0] += c * c; \n"
                        + "        }  \n"
                        + "    }  \n"
                        + "       \n"
                        + "    for (int j = -radius; j <= 0; ++j)  {  \n"
                        + "        for (int i = 0; i <= radius; ++i)  {   \n"
                        + "            vec3 c = texture2D(tex, coord + vec2(i,j) / resolution).rgb;   \n"
                        + "            m[1] += c; \n"
                        + "            s[1] += c * c; \n"
                        + "        }  \n"
                        + "    }  \n"
                        + "       \n"
                        + "    for (int j = 0; j <= radius; ++j)  {   \n"
                        + "        for (int i = 0; i <= radius; ++i)  {   \n"
                        + "            vec3 c = texture2D(tex, coord + vec2(i,j) / resolution).rgb;   \n"
                        + "            m[2] += c; \n"
                        + "            s[2] += c * c; \n"
                        + "        }  \n"
                        + "    }  \n"
                        + "       \n"
                        + "    for (int j = 0; j <= radius; ++j)  {   \n"
                        + "        for (int i = -radius; i <= 0; ++i)  {  \n"
                        + "            vec3 c = texture2D(tex, coord + vec2(i,j) / resolution).rgb;   \n"
                        + "            m[3] += c; \n"
                        + "            s[3] += c * c; \n"
                        + "        }  \n"
                        + "    }  \n"
                        + "       \n"
                        + "    vec4 result = vec4(0.0);   \n"
                        + "       \n"
                        + "    float min_sigma2 = 1e+2;   \n"
                        + "    for (int k = 0; k < 4; ++k) {  \n"
                        + "        vec3 mc = m[k] / n; \n"
                        + "        vec3 sc = abs(s[k] / n - mc * mc); \n"
                        + "           \n"
                        + "        float sigma2 = sc.r + sc.g + sc.b;   \n"
                        + "        if (sigma2 < min_sigma2) { \n"
                        + "            min_sigma2 = sigma2;   \n"
                        + "            result = vec4(mc, 1.0);  \n"
                        + "        }  \n"
                        + "    }  \n"
                        + "       \n"
                        + "    return result; \n"
                        + "}  \n"
                        + "   \n"
                        + "void main()    \n"
                        + "{  \n"
                        + "    vec2 resolution = vec2(%f, %f);    \n"
                        + "    int radius = %d;   \n"
                        + "    gl_FragColor = kuwahara(texOrigin, v_texCoord, resolution, radius);    \n"
                        + "}  \n" + "", width, height, radius);

    }
}
