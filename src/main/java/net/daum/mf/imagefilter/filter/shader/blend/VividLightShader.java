/*
 * Builds a fragment shader that vivid-light blends texOrigin with texBlend, treating each colour
 * channel on its own. It then mixes the blended colour over the original by alpha. initialize
 * reads alpha from the params map, and getFragmentShader writes it into the GLSL source as a
 * literal, so the strength is fixed once the source is built.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class VividLightShader extends BasicShader {
    /**
     * Weight of the final mix between original and blended colour. 0 returns the original, 1 the
     * full vivid-light result. Defaults to 1.
     */
    private float alpha = 1.0f;

    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        this.width = width;
        this.height = height;
        // A missing alpha key leaves the current value. A value that Float.parseFloat cannot read
        // throws NumberFormatException before any field changes.
        String value = params.get("alpha");
        if (value != null) {
            this.alpha = Float.parseFloat(value);
        }
    }

    @Override
    public String getFragmentShader() {
        // Locale.US makes %f print a dot, for example 0.500000, which GLSL accepts as a float
        // literal.
        return String.format(Locale.US, FRAG_SRC, alpha);
    }

    /**
     * Above 0.5, the blend value divides origin by 1 − 2·(blend − 0.5) and the result is capped at
     * 1. For example, origin 0.3 with blend 0.75 gives 0.3 / 0.5 = 0.6. At or below 0.5, the
     * channel is 1 − (1 − origin) / (2·blend), floored at 0: origin 0.6 with blend 0.25 gives 1 −
     * 0.4 / 0.5 = 0.2. Because the test is a strict >, a blend of exactly 0.5 takes the second
     * branch and returns origin unchanged. Output alpha is fixed at 1.0.
     */
    private static final String FRAG_SRC = "\n"
            + "precision mediump float;                                                           \n"
            + "uniform sampler2D texOrigin;                                                       \n"
            + "uniform sampler2D texBlend;                                                        \n"
            + "varying vec2 v_texCoord;                                                           \n"
            + "void main()                                                                        \n"
            + "{                                                                                  \n"
            + "   vec4 origin = texture2D(texOrigin, v_texCoord);                                 \n"
            + "   vec4 blend = texture2D(texBlend, v_texCoord);                                   \n"
            + "   float mid = 0.5;                                                                \n"
            + "   float resultR, resultG, resultB, resultA;                                       \n"
            + "   if (blend.x > mid) {                                                            \n"
            + "    resultR = min(1.0, origin.x / (1.0 - ((blend.x - mid) * 2.0)));                \n"
            + "   } else {                                                                        \n"
            + "    resultR = max(0.0, 1.0 - (1.0 - origin.x) / (blend.x * 2.0));                  \n"
            + "   }                                                                               \n"
            + "                                                                                   \n"
            + "   if (blend.y > mid) {                                                            \n"
            + "    resultG = min(1.0, origin.y / (1.0 - ((blend.y - mid) * 2.0)));                \n"
            + "   } else {                                                                        \n"
            + "    resultG = max(0.0, 1.0 - (1.0 - origin.y) / (blend.y * 2.0));                  \n"
            + "   }                                                                               \n"
            + "                                                                                   \n"
            + "   if (blend.z > mid) {                                                            \n"
            + "    resultB = min(1.0, origin.z / (1.0 - ((blend.z - mid) * 2.0)));                \n"
            + "   } else {                                                                        \n"
            + "    resultB = max(0.0, 1.0 - (1.0 - origin.z) / (blend.z * 2.0));                  \n"
            + "   }                                                                               \n"
            + "   gl_FragColor = vec4(mix(origin.rgb, vec3(resultR, resultG, resultB), %f), 1.0); \n"
            + "}                                                                                  \n";
}
