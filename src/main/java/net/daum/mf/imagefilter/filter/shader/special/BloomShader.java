/*
 * Builds a GLSL fragment shader that adds a glow. It sums a 7x7 neighborhood with weights that
 * fall off with distance, scales the sum by the intensity parameter, squares it and adds it to the
 * original color. initialize must run before getFragmentShader, which formats the intensity field
 * into the source.
 */
package net.daum.mf.imagefilter.filter.shader.special;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class BloomShader extends BasicShader {

    /**
     * Scales the neighborhood sum before squaring, so doubling it quadruples the added glow;
     * default 0.18. A non-numeric string throws NumberFormatException.
     */
    private double intensity;

    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        super.initialize(params, program, width, height);

        if (params != null && params.get("intensity") != null)
            intensity = Double.parseDouble(params.get("intensity"));
        else
            intensity = 0.18;
    }

    @Override
    public String getFragmentShader() {
        // Neighbors are 0.004 apart in texture coordinates, whatever the image size. The active
        // weight is (1.1 - smoothstep(...)) * 2.4: the center tap gets 2.64, and the corner (3,3),
        // at length about 4.243, gets 0.24. The added term also depends on the red channel: its
        // factor -0.0045*r + 0.012 falls from 0.012 at r=0 to 0.0075 at r=1.
        return String.format(Locale.US,
                ""
                        + "\n"
                        + "// http://shaderblog.example/2008/09/04/glsl-bloom-shader/    \n"
                        + "precision mediump float;   \n"
                        + "uniform sampler2D texOrigin;   \n"
                        + "varying vec2 v_texCoord;   \n"
                        + "   \n"
                        + "vec4 bloom(sampler2D tex, vec2 coord, float intensity) \n"
                        + "{  \n"
                        + "    vec4 sum = vec4(0.0);  \n"
                        + "    for (int y = -3; y <= 3; y++) {    \n"
                        + "        for (int x = -3; x <= 3; x++) {    \n"
                        + "            vec2 offset = vec2(x, y);  \n"
                        + "            /* \n"
                        + "            float weight = (4.4 - length(offset)) * 0.6;   \n"
                        + "            /*/    \n"
                        + "            float weight = (1.1 - smoothstep(0.0, 4.24264, length(offset))) * 2.4; \n"
                        + "            //*/   \n"
                        + "            sum += texture2D(tex, coord + offset * 0.004) * weight;    \n"
                        + "        }  \n"
                        + "    }  \n"
                        + "    sum *= intensity;  \n"
                        + "       \n"
                        + "    vec4 texColor = texture2D(tex, coord); \n"
                        + "    vec4 result = texColor + sum * sum * (-0.0045 * texColor.r + 0.012);   \n"
                        + "       \n"
                        + "    return result; \n"
                        + "}  \n"
                        + "   \n"
                        + "void main()    \n"
                        + "{  \n"
                        + "    float intensity = %f;  \n"
                        + "    gl_FragColor = bloom(texOrigin, v_texCoord, intensity);    \n"
                        + "}  \n" + "", intensity);
    }
}
