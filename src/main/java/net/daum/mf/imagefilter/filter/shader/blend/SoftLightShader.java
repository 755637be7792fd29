/*
 * Builds a fragment shader that soft-light blends texOrigin with texBlend per colour channel, then
 * mixes that result back over the original by alpha. getFragmentShader writes the alpha set in
 * initialize into the source as a literal.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class SoftLightShader extends BasicShader {
    /**
     * Weight of the final mix: 0 keeps the original, 1 gives the full soft-light result, 0.5 lies
     * halfway. Defaults to 1.
     */
    private float alpha = 1.0f;

    @Override
    public void initialize(Map<String, String> params, int program,
                           int width, int height) {
        this.width = width;
        this.height = height;
        // Only the alpha key is read. A missing key keeps the current value, and text that is not
        // a number makes Float.parseFloat throw NumberFormatException.
        String value = params.get("alpha");
        if (value != null) {
            this.alpha = Float.parseFloat(value);
        }
    }

    @Override
    public String getFragmentShader() {
        // Locale.US keeps a dot as the decimal mark so the GLSL literal parses. %f prints six
        // decimals, so 1 becomes 1.000000.
        return String.format(Locale.US, FRAG_SRC, alpha);
    }

    /**
     * Both branches of getValue return ori unchanged at b = 0.5. Example for the first branch: ori
     * 0.25 and b 0.25 give 0.125 + 0.0625 − 0.03125 = 0.15625. Example for the second: ori 0.25
     * and b 0.75 use sqrt = 0.5 to give 0.75 − 0.5 + 0.5 − 0.375 = 0.375. Output alpha is fixed at
     * 1.0.
     */
    private static final String FRAG_SRC = "\n"
            + "precision mediump float;                                  \n"
            + "uniform sampler2D texOrigin;                              \n"
            + "uniform sampler2D texBlend;                               \n"
            + "varying vec2 v_texCoord;                                  \n"
            + "                                                          \n"
            + "float getValue(float ori, float b) {                      \n"
            + "  if (b < 0.5) {                                          \n"
            + "      return 2.0 * ori * b + ori*ori - 2.0 * ori*ori*b;   \n"
            + "  } else {                                                \n"
            + "      float sqori = sqrt(ori);                            \n"
            + "      return 2.0*sqori*b - sqori + 2.0*ori - 2.0*ori*b;   \n"
            + "  }                                                       \n"
            + "}                                                         \n"
            + "                                                          \n"
            + "void main()                                               \n"
            + "{                                                         \n"
            + "  vec4 original = texture2D(texOrigin, v_texCoord);       \n"
            + "  vec4 blend = texture2D(texBlend, v_texCoord);           \n"
            + "  vec4 result = vec4(1.0);                                \n"
            + "  result.r = getValue(original.x, blend.x);               \n"
            + "  result.g = getValue(original.y, blend.y);               \n"
            + "  result.b = getValue(original.z, blend.z);               \n"
            + "                                                          \n"
            + "  gl_FragColor = vec4(mix(original.rgb,result.rgb,%f),1.0);     \n"
            + "}                                                         \n";

}
