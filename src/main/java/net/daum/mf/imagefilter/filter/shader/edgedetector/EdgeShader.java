/*
 * Builds a fragment shader that marks edges in texOrigin with a 3×3 Sobel operator.
 * getFragmentShader writes the width and height stored by initialize into the source, so the
 * shader can step exactly one texel per sample. Per channel, the shader combines the two gradient
 * sums into a magnitude, drops faint responses, boosts the rest and writes an opaque colour.
 */
package net.daum.mf.imagefilter.filter.shader.edgedetector;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class EdgeShader extends BasicShader {

    /**
     * Only the size is stored. params and program are not read, so this filter takes no options.
     */
    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Each call formats the current width and height into a new string, so a size change made
     * through initialize shows up in the next source returned.
     */
    @Override
    public String getFragmentShader() {
        // Both sizes are boxed as Float so the two %f slots accept them, width first and then
        // height. Width 640 becomes 640.000000, giving a step of 1.0 / 640 ≈ 0.0015625, one texel
        // in texture coordinates.
        return String.format(Locale.US, FRAGMENT_SHADER, Float.valueOf(width), Float.valueOf(height));
    }

    /**
     * calcPropSum adds an offset and clamps each coordinate to [0, 1], so border pixels reuse edge
     * texels. Offsets run row by row with x fastest, so sobel_v weights the x difference and
     * sobel_h the y difference. Example: across a step where only the right column is white,
     * colorV = 1 + 2 + 1 = 4 and colorH = 0, giving 4 / 8 = 0.5. Components at or below 1/255
     * become 0; the rest are multiplied by 4 and clamped, so 0.5 becomes 1.0. Alpha is always 1.0.
     */
    private static final String FRAGMENT_SHADER = ""
            + "\n"
            + "precision mediump float;                                       \n"
            + "uniform sampler2D texOrigin; " +
            "uniform sampler2D texBlend;       \n"
            + "varying vec2 v_texCoord;                                       \n"
            + "vec2 calcPropSum(vec2 c1, vec2 c2) {                           \n"
            + "   float x = c1.x + c2.x;                                      \n"
            + "   if (x < 0.0) x = 0.0;       if (x > 1.0) x = 1.0;           \n"
            + "   float y = c1.y + c2.y;                                      \n"
            + "   if (y < 0.0) y = 0.0;       if (y > 1.0) y = 1.0;           \n"
            + "   return vec2(x, y);                                          \n"
            + "}                                                              \n"
            + "void main() {                                                  \n"
            + "float pixelOffsetX = 1.0 / %f;                                 \n"
            + "float pixelOffsetY = 1.0 / %f;                                 \n"
            + "                                                               \n"
            + "vec2 offset[9];                                                \n"
            + "offset[0] = vec2(-pixelOffsetX,        -pixelOffsetY);         \n"
            + "offset[1] = vec2(0.0,              -pixelOffsetY);             \n"
            + "offset[2] = vec2(pixelOffsetX,         -pixelOffsetY);         \n"
            + "offset[3] = vec2(-pixelOffsetX,        0.0);                   \n"
            + "offset[4] = vec2(0.0,              0.0);                       \n"
            + "offset[5] = vec2(pixelOffsetX,         0.0);                   \n"
            + "offset[6] = vec2(-pixelOffsetX,        pixelOffsetY);          \n"
            + "offset[7] = vec2(0.0,              pixelOffsetY);              \n"
            + "offset[8] = vec2(pixelOffsetX,         pixelOffsetY);          \n"
            + "                                                               \n"
            + "float sobel_v[9];                                              \n"
            + "sobel_v[0] = -1.0;                                             \n"
            + "sobel_v[1] = 0.0;                                              \n"
            + "sobel_v[2] = 1.0;                                              \n"
            + "sobel_v[3] = -2.0;                                             \n"
            + "sobel_v[4] = 0.0;                                              \n"
            + "sobel_v[5] = 2.0;                                              \n"
            + "sobel_v[6] = -1.0;                                             \n"
            + "sobel_v[7] = 0.0;                                              \n"
            + "sobel_v[8] = 1.0;                                              \n"
            + "                                                               \n"
            + "float sobel_h[9];                                              \n"
            + "sobel_h[0] = -1.0;                                             \n"
            + "sobel_h[1] = -2.0;                                             \n"
            + "sobel_h[2] = -1.0;                                             \n"
            + "sobel_h[3] = 0.0;                                              \n"
            + "sobel_h[4] = 0.0;                                              \n"
            + "sobel_h[5] = 0.0;                                              \n"
            + "sobel_h[6] = 1.0;                                              \n"
            + "sobel_h[7] = 2.0;                                              \n"
            + "sobel_h[8] = 1.0;                                              \n"
            + "                                                               \n"
            + "vec4 colorH = vec4(0.0);                                       \n"
            + "vec4 colorV = vec4(0.0);                                       \n"
            + "                                                               \n"
            + "int i;                                                         \n"
            + "for (i=0; i<9; i++) {                                          \n"
            + "   vec2 pos = calcPropSum(v_texCoord, offset[i]);              \n"
            + "   vec4 color = texture2D(texOrigin, pos);                     \n"
            + "   colorH += color * sobel_h[i];                               \n"
            + "   colorV += color * sobel_v[i];                               \n"
            + "}                                                              \n"
            + "                                                               \n"
            + "vec4 rColor = sqrt( colorH * colorH + colorV * colorV) / 8.0;  \n"
            + "float t = 255.0;                                               \n"
            + "rColor.x = rColor.x > 1.0 / t ? rColor.x : 0.0;                \n"
            + "rColor.y = rColor.y > 1.0 / t ? rColor.y : 0.0;                \n"
            + "rColor.z = rColor.z > 1.0 / t ? rColor.z : 0.0;                \n"
            + "                                                               \n"
            + "rColor.x *= 4.0;                                               \n"
            + "rColor.y *= 4.0;                                               \n"
            + "rColor.z *= 4.0;                                               \n"
            + "                                                               \n"
            + "float r = min(1.0, max(0.0, rColor.x));                        \n"
            + "float g = min(1.0, max(0.0, rColor.y));                        \n"
            + "float b = min(1.0, max(0.0, rColor.z));                        \n"
            + "                                                               \n"
            + "vec4 resultColor = vec4(r, g, b, 1.0);                         \n"
            + "gl_FragColor = resultColor;                                    \n"
            + "}                                                              \n";
}
