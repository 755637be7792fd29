/*
 * Builds a fragment shader that subtracts a 5×5 weighted blur of texOrigin from the original pixel
 * and adds 0.5. Flat areas therefore come out near mid-grey, and only local detail moves a pixel
 * up or down. initialize stores the image size, which getFragmentShader writes into the source as
 * the one-texel step.
 */
package net.daum.mf.imagefilter.filter.shader.mask;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class HighPassShader extends BasicShader {

    /**
     * params and program are not read; only the size matters to this filter.
     */
    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String getFragmentShader() {
        // Width fills the first %f and height the second. Locale.US keeps the decimal dot, giving
        // a line such as 1.0 / 1080.000000.
        return String.format(Locale.US, FRAGMENT_SHADER, Float.valueOf(width), Float.valueOf(height));
    }

    /**
     * The loops fill c with x as the outer index, so c[k] holds offset (k / 5 − 2, k % 5 − 2). The
     * mask equals its own transpose, so this order gives the same sum as row-major. Sample
     * coordinates are clamped to [0, 1], so border pixels repeat edge texels. The 25 weights sum
     * to 0.987, so a flat area of value v gives v − 0.987v + 0.5 = 0.5 + 0.013v; for example v = 1
     * gives 0.513. The final clamp keeps every component in [0, 1].
     */
    private static final String FRAGMENT_SHADER = ""
            + "\n"
            + "precision highp float;             \n"
            + "uniform sampler2D texOrigin;       \n"
            + "varying vec2 v_texCoord;           \n"
            + "                                   \n"
            + "void main() {                      \n"
            + "                                   \n"
            + "   float pixelOffsetX = 1.0 / %f;  \n"
            + "   float pixelOffsetY = 1.0 / %f;  \n"
            + "   float masks[25];                \n"
            + "   masks[0] = 0.003;               \n"
            + "   masks[1] = 0.013;               \n"
            + "   masks[2] = 0.022;               \n"
            + "   masks[3] = 0.013;               \n"
            + "   masks[4] = 0.003;               \n"
            + "   masks[5] = 0.013;               \n"
            + "   masks[6] = 0.059;               \n"
            + "   masks[7] = 0.097;               \n"
            + "   masks[8] = 0.059;               \n"
            + "   masks[9] = 0.013;               \n"
            + "   masks[10] = 0.022;              \n"
            + "   masks[11] = 0.097;              \n"
            + "   masks[12] = 0.159;              \n"
            + "   masks[13] = 0.097;              \n"
            + "   masks[14] = 0.022;              \n"
            + "   masks[15] = 0.013;              \n"
            + "   masks[16] = 0.059;              \n"
            + "   masks[17] = 0.097;              \n"
            + "   masks[18] = 0.059;              \n"
            + "   masks[19] = 0.013;              \n"
            + "   masks[20] = 0.003;              \n"
            + "   masks[21] = 0.013;              \n"
            + "   masks[22] = 0.022;              \n"
            + "   masks[23] = 0.013;              \n"
            + "   masks[24] = 0.003;              \n"
            + "                                   \n"
            + "   vec4 color;                                                         \n"
            + "   vec4 c[25];                                                         \n"
            + "   vec2 coord;                                                         \n"
            + "   int count = 0;                                                      \n"
            + "   vec4 resultColor = vec4(0.0);                                       \n"
            + "   for (float i=-2.0; i<3.0; i++) {                                    \n"
            + "       for (float j=-2.0; j<3.0; j++) {                                \n"
            + "           coord = v_texCoord + vec2(pixelOffsetX * i, pixelOffsetY * j);\n"
            + "           coord = clamp(coord, 0.0, 1.0);                             \n"
            + "           c[count]= vec4(texture2D(texOrigin, coord));                \n"
            + "           count++;                                                    \n"
            + "       }                                                               \n"
            + "   }                                                                   \n"
            + "   for ( int i = 0; i < 25; i++ ) { resultColor += c[i] * masks[i]; }  \n"
            + "       vec4 origin = texture2D( texOrigin, v_texCoord );               \n"
            + "       resultColor = origin - resultColor + 0.5;                       \n"
            + "       gl_FragColor = clamp( resultColor, 0.0, 1.0);                   \n"
            + "   }                                                                   \n";

}
