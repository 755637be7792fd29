/*
 * Builds a fragment shader that replaces each pixel with the middle one of its 3x3 neighbourhood,
 * after sorting the nine samples by red, then green, then blue. initialize stores only the image
 * size. getFragmentShader writes that size into the text so that neighbours sit one texel apart.
 * The sort runs per fragment, and the output is always one of the nine sampled pixels, never a
 * blend of channels from different pixels.
 */
package net.daum.mf.imagefilter.filter.shader.mask;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * Holds no settings of its own; its output depends only on the inherited width and height.
 */
public class MedianShader extends BasicShader {

    /**
     * Ignores params and programId and does not call the base initialize, so only the inherited
     * width and height change here. Both must be set before getFragmentShader formats them.
     */
    @Override
    public void initialize(Map<String, String> params, int programId, int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Neighbours are one texel apart. A 500-pixel width gives an offset of 1 / 500 = 0.002. The
     * sort is a bubble sort of nine passes. The inner bound 8 - i keeps j + 1 at most 8, and after
     * pass i the last i + 1 entries no longer move. A pair is swapped when c1 has greater red, or
     * equal red and greater green, or equal red and green and greater blue. Alpha never takes part
     * in the comparison. color[4] is the fifth of nine, and it is output with its own alpha.
     */
    @Override
    public String getFragmentShader() {
        // The lexicographic order keeps each pixel's channels together. Take a lone speck whose
        // red exceeds that of all eight neighbours: it sorts to index 8, color[4] comes from a
        // neighbour, and the speck disappears. Neighbour coordinates are not clamped, so border
        // samples fall outside [0, 1], and what they read follows the texture's wrap mode.
        String shaderScript = "\n" +
                "precision mediump float;                                           \n" +
                "uniform sampler2D texOrigin;                                       \n" +
                "uniform sampler2D texBlend;                                        \n" +
                "varying vec2 v_texCoord;                                           \n" +
                "                                                                   \n" +
                "vec2 calcPropSum(vec2 c1, vec2 c2) {                               \n" +
                "   float x = c1.x + c2.x;                                          \n" +
                "   float y = c1.y + c2.y;                                          \n" +
                "                                                                   \n" +
                "   if (x < 0.0) x = 0.0; if (x > 1.0) x = 1.0;                     \n" +
                "   if (y < 0.0) y = 0.0; if (y > 1.0) y = 1.0;                     \n" +
                "                                                                   \n" +
                "   return vec2(x, y);                                              \n" +
                "}                                                                  \n" +
                "                                                                   \n" +
                "void main() {                                                      \n" +
                "                                                                   \n" +
                "   float pixelOffsetX = 1.0 / %f;                                  \n" +
                "   float pixelOffsetY = 1.0 / %f;                                  \n" +
                "                                                                   \n" +
                "   vec2 offset[9];                                                 \n" +
                "   offset[0] = vec2(-pixelOffsetX,     -pixelOffsetY);             \n" +
                "   offset[1] = vec2(0.0,               -pixelOffsetY);             \n" +
                "   offset[2] = vec2(pixelOffsetX,      -pixelOffsetY);             \n" +
                "   offset[3] = vec2(-pixelOffsetX,     0.0);                       \n" +
                "   offset[4] = vec2(0.0,               0.0);                       \n" +
                "   offset[5] = vec2(pixelOffsetX,      0.0);                       \n" +
                "   offset[6] = vec2(-pixelOffsetX,     pixelOffsetY);              \n" +
                "   offset[7] = vec2(0.0,               pixelOffsetY);              \n" +
                "   offset[8] = vec2(pixelOffsetX,      pixelOffsetY);              \n" +
                "                                                                   \n" +
                "   vec4 color[9];                                                  \n" +
                "                                                                   \n" +
                "   for (int i=0; i<9; i++) {                                       \n" +
                "       color[i] = texture2D(texOrigin, v_texCoord + offset[i]);    \n" +
                "   }                                                               \n" +
                "                                                                   \n" +
                "   for (int i=0; i<9; i++) {                                       \n" +
                "       for (int j=0; j<8-i; j++) {                                 \n" +
                "           vec4 c1 = color[j];                                     \n" +
                "           vec4 c2 = color[j+1];                                   \n" +
                "           bool needChange = false;                                \n" +
                "           if (c1.x > c2.x) {                                      \n" +
                "               needChange = true;                                  \n" +
                "           } else if (c1.x == c2.x && c1.y > c2.y) {               \n" +
                "               needChange = true;                                  \n" +
                "           } else if (c1.x == c2.x && c1.y == c2.y && c1.z > c2.z) { \n" +
                "               needChange = true;                                  \n" +
                "           }                                                       \n" +
                "                                                                   \n" +
                "           if(needChange) {                                        \n" +
                "               vec4 tmp = c1;                                      \n" +
                "               color[j] = c2;                                      \n" +
                "               color[j+1] = c1;                                    \n" +
                "           }                                                       \n" +
                "       }                                                           \n" +
                "   }                                                               \n" +
                "                                                                   \n" +
                "   vec4 resultColor = color[4];                                    \n" +
                "                                                                   \n" +
                "   gl_FragColor = resultColor;                                     \n" +
                "}                                                                  \n";
        // The two values fill the two %f placeholders in order, width then height. Swapping them
        // would stretch the neighbourhood on a non-square image.
        return String.format(Locale.US, shaderScript, width, height);
    }
}
