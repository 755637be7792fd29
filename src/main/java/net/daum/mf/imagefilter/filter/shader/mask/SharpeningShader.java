/*
 * Builds a fragment shader that sharpens with a 3x3 kernel: the centre pixel is weighted 1.8, and
 * each of its eight neighbours subtracts 0.1. initialize stores only the image size, which
 * getFragmentShader writes into the text to set the one-texel neighbour spacing.
 */
package net.daum.mf.imagefilter.filter.shader.mask;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class SharpeningShader extends BasicShader {

    /**
     * Ignores params and programId and skips the base initialize; only the inherited width and
     * height are set.
     */
    @Override
    public void initialize(Map<String, String> params, int programId, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String getFragmentShader() {
        // The kernel sums to 1.8 - 8 * 0.1 = 1.0, so flat areas keep their value: a uniform 0.5
        // gives 0.9 - 0.4 = 0.5. Edges are pushed apart: a centre of 0.6 among neighbours of 0.4
        // gives 1.08 - 0.32 = 0.76. Results are clamped to [0, 1] per channel, and alpha is set to
        // 1.0, so the sampled alpha is discarded.
        String shaderScript = "\n" +
                "precision highp float;                                                                      \n" +
                "varying vec2 v_texCoord;                                                            \n" +
                "uniform sampler2D texOrigin;                                                                \n" +
                "                                                                                            \n" +
                "                                                                                            \n" +
                "                                                                                            \n" +
                "                                                                                            \n" +
                "void main()                                                                                 \n" +
                "{                                                                                           \n" +
                "    vec4 color = texture2D(texOrigin, v_texCoord);                                  \n" +
                "    float offX = 1.0 / %f; float offY = 1.0 / %f;                                           \n" +
                "    vec4 sample[9];                                                                         \n" +
                "    sample[0] = texture2D( texOrigin, v_texCoord + vec2(offX * -1.0, offY * -1.0) ); \n" +
                "    sample[1] = texture2D( texOrigin, v_texCoord + vec2(offX *  0.0, offY * -1.0) ); \n" +
                "    sample[2] = texture2D( texOrigin, v_texCoord + vec2(offX *  1.0, offY * -1.0) ); \n" +
                "    sample[3] = texture2D( texOrigin, v_texCoord + vec2(offX * -1.0, offY *  0.0) ); \n" +
                "    sample[4] = texture2D( texOrigin, v_texCoord + vec2(offX *  0.0, offY *  0.0) ); \n" +
                "    sample[5] = texture2D( texOrigin, v_texCoord + vec2(offX *  1.0, offY *  0.0) ); \n" +
                "    sample[6] = texture2D( texOrigin, v_texCoord + vec2(offX * -1.0, offY *  1.0) ); \n" +
                "    sample[7] = texture2D( texOrigin, v_texCoord + vec2(offX *  0.0, offY *  1.0) ); \n" +
                "    sample[8] = texture2D( texOrigin, v_texCoord + vec2(offX *  1.0, offY *  1.0) ); \n" +
                "    vec4 resColor = (sample[4] * 1.8)                                                       \n" +
                "                    - (sample[0] * 0.1 + sample[1] * 0.1 + sample[2] * 0.1                  \n" +
                "                    + sample[3] * 0.1 + sample[5] * 0.1 + sample[6] * 0.1                   \n" +
                "                    + sample[7] * 0.1 + sample[8] * 0.1);                                   \n" +
                "                                                                                            \n" +
                "    resColor = clamp(resColor, 0.0, 1.0);                                                   \n" +
                "                                                                                            \n" +
                "    gl_FragColor = vec4(resColor.rgb, 1.0 );                                                \n" +
                "}                                                                                           \n";
        // width fills the first %f and height the second, making offX and offY one texel each; a
        // 400 by 300 image gives 0.0025 and about 0.00333.
        return String.format(Locale.US, shaderScript, width, height);
    }
}
