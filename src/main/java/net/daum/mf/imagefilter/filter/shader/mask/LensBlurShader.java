/*
 * Builds a fragment shader that keeps one band of the image sharp and blurs the parts on either
 * side more strongly the farther they lie from the band. The band runs along x when type is 1 and
 * along y when type is 2. initialize reads the type and the two band edges from the parameter map,
 * using defaults for any that are missing. getFragmentShader writes those values, with the
 * inherited width and height, into the shader text as literals. Pixels are read only from
 * texOrigin, and every setting is fixed in the text, so new text must be generated after the
 * parameters change.
 */
package net.daum.mf.imagefilter.filter.shader.mask;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * Each mask is divided by its own sum before use, so its weights total 1. The level 0 mask sums to
 * 28 and keeps 16/28 of the centre, and the level 3 mask sums to 116. The flat 0.1 masks become
 * 1/9 and 1/25 per texel. The result's alpha is forced to 1.0 whatever alpha the samples had.
 */
public class LensBlurShader extends BasicShader {

    /**
     * Selects the blur axis: 1 compares the texture x coordinate with the band and scales the
     * edges by width, and 2 compares y and scales by height. Integer.parseInt throws
     * NumberFormatException on a non-integer string.
     */
    private int type;
    /**
     * Inner edge of the sharp band, in pixels. On that side the shader computes level = (start -
     * coord) / (start / 6), which is 0 at the edge and 6 at coordinate 0. With start 0.14 and x
     * 0.07, level is 0.07 / (0.14 / 6) = 3.0, which picks the first 5x5 mask. A coordinate exactly
     * equal to start is still blurred, at level 0.
     */
    private double startPoint;
    /**
     * Outer edge of the sharp band, in pixels. Beyond it level = (coord - end) / ((1 - end) / 6),
     * rising from 0 at the edge to 6 at coordinate 1. With end 0.16 and x 0.58 that is 0.42 /
     * (0.84 / 6) = 3.0. Only coordinates strictly between the two edges return the texOrigin
     * colour unchanged.
     */
    private double endPoint;

    /**
     * Each parameter is looked up on its own. A null map or a missing key gives that value its
     * default, but a value that is present and malformed throws from the parse call instead of
     * falling back.
     */
    @Override
    public void initialize(Map<String, String> params, int programId, int width, int height) {
        // Runs the base initialization before the parameters are read; the width and height
        // formatted later are inherited fields that this method does not assign.
        super.initialize(params, programId, width, height);
        // A missing type gives 1, so by default the sharp band is a vertical strip compared
        // against x.
        if (params != null && params.get("type") != null)
            type = Integer.parseInt(params.get("type"));
        else
            type = 1;

        // start_point and end_point are in pixels, and the shader divides them by the image width
        // for type 1 and by its height otherwise. For example, 140 on a 1000-pixel-wide image
        // becomes 0.14 in texture coordinates.
        if (params != null && params.get("start_point") != null)
            startPoint = Double.parseDouble(params.get("start_point"));
        else
            startPoint = 140;

        // With the defaults, a 1000-pixel-wide image with type 1 keeps x in (0.14, 0.16) sharp, a
        // band about 20 pixels wide.
        if (params != null && params.get("end_point") != null)
            endPoint = Double.parseDouble(params.get("end_point"));
        else
            endPoint = 160;
    }

    /**
     * Builds the text anew on each call from the current fields, so initialize must have run
     * first. Locale.US keeps the decimal separator a dot, as GLSL float literals require; a locale
     * that writes commas would produce text the compiler rejects.
     */
    @Override
    public String getFragmentShader() {
        // Reads a 5x5 block of texels around the fragment into colorArray in row order (index j *
        // 5 + i, offsets -2 to +2 texels). Each coordinate is clamped to [0, 1], so near the
        // border the edge texels repeat. level then picks one of six masks, for [0,1) through
        // [5,6]: 3x3 kernels with centre 16, then 4, then a flat 3x3, then 5x5 kernels with centre
        // 32, then 8, then a flat 5x5. The blur therefore widens and flattens as level grows.
        String shaderScript = "\n" +
                "precision mediump float;                                                  \n" +
                "uniform sampler2D texOrigin; uniform sampler2D texBlend;                  \n" +
                "varying vec2 v_texCoord;                                                  \n" +
                "void main() {                                                             \n" +
                "  float imgWidth = %f;                                                    \n" +
                "  float imgHeight = %f;                                                   \n" +
                "  int type = %d;                                                          \n" +
                "  float start_point = %f;                                                 \n" +
                "  float end_point = %f;                                                   \n" +
                "                                                                          \n" +
                "  float x = v_texCoord.x;                                                 \n" +
                "  float y = v_texCoord.y;                                                 \n" +
                "  float offsetX = 1.0 / imgWidth;                                         \n" +
                "  float offsetY = 1.0 / imgHeight;                                        \n" +
                "  float start = start_point / (type == 1 ? imgWidth : imgHeight);          \n" +
                "  float end = end_point / (type == 1 ? imgWidth : imgHeight);              \n" +
                "                                                                          \n" +
                "  bool isLeftOrBottom = true;                                             \n" +
                "                                                                          \n" +
                "  if (type == 1) {                                                        \n" +
                "    if (x <= start) {                                                     \n" +
                "        isLeftOrBottom = true;                                            \n" +
                "    } else if (x >= end) {                                                \n" +
                "        isLeftOrBottom = false;                                           \n" +
                "    } else {                                                              \n" +
                "        gl_FragColor = texture2D(texOrigin, v_texCoord.xy);               \n" +
                "        return;                                                           \n" +
                "    }                                                                     \n" +
                "} else if (type == 2) {                                                   \n" +
                "    if (y <= start) {                                                     \n" +
                "        isLeftOrBottom = true;                                            \n" +
                "    } else if (y >= end) {                                                \n" +
                "        isLeftOrBottom = false;                                           \n" +
                "    } else if (y > start && y < end) {                                    \n" +
                "        gl_FragColor = texture2D(texOrigin, v_texCoord.xy);               \n" +
                "        return;                                                           \n" +
                "    }                                                                     \n" +
                "}                                                                         \n" +
                "                                                                          \n" +
                "// detect level                                                           \n" +
                "float level = 0.0;                                                        \n" +
                "                                                                          \n" +
                "if (type == 1) {                                                          \n" +
                "  if (isLeftOrBottom) {                                                   \n" +
                "      level = (start - x) / (start / 6.0);                                \n" +
                "  } else {                                                                \n" +
                "      level = (x - end) / ((1.0 - end) / 6.0);                            \n" +
                "  }                                                                       \n" +
                "} else {                                                                  \n" +
                "    level = isLeftOrBottom ? (start - y) / (start / 6.0) : (y - end) / ((1.0 - end) / 6.0);   \n" +
                "}                                                                         \n" +
                "                                                                          \n" +
                "vec4 colorArray[25];                                                      \n" +
                "                                                                          \n" +
                "float iterX = -2.0;                                                       \n" +
                "float iterY = -2.0;                                                       \n" +
                "                                                                          \n" +
                "for (int j=0; j<5; j++) {                                                 \n" +
                "    for (int i=0; i<5; i++) {                                             \n" +
                "        float colorPosX = v_texCoord.x + iterX * offsetX;                 \n" +
                "        colorPosX = colorPosX < 0.0 ? 0.0 : colorPosX;                    \n" +
                "        colorPosX = colorPosX > 1.0 ? 1.0 : colorPosX;                    \n" +
                "                                                                          \n" +
                "        float colorPosY = v_texCoord.y + iterY * offsetY;                 \n" +
                "        colorPosY = colorPosY < 0.0 ? 0.0 : colorPosY;                    \n" +
                "        colorPosY = colorPosY > 1.0 ? 1.0 : colorPosY;                    \n" +
                "                                                                          \n" +
                "        colorArray[j*5 + i] = texture2D(texOrigin, vec2(colorPosX, colorPosY));   \n" +
                "        iterX += 1.0;                                                     \n" +
                "    }                                                                     \n" +
                "    iterX = -2.0;                                                         \n" +
                "    iterY += 1.0;                                                         \n" +
                "}                                                                         \n" +
                "                                                                          \n" +
                "float mask[25];                                                           \n" +
                "float norm = 0.0;                                                         \n" +
                "                                                                          \n" +
                "                                                                          \n" +
                "if (level >= 0.0 && level < 1.0) {                                        \n" +
                "    mask[0] =0.0; mask[1] =0.0; mask[2] = 0.0; mask[3] =0.0; mask[4] =0.0; \n" +
                "    mask[5] =0.0; mask[6] =1.0; mask[7] = 2.0; mask[8] =1.0; mask[9] =0.0; \n" +
                "    mask[10]=0.0; mask[11]=2.0; mask[12]=16.0; mask[13]=2.0; mask[14]=0.0; \n" +
                "    mask[15]=0.0; mask[16]=1.0; mask[17]= 2.0; mask[18]=1.0; mask[19]=0.0; \n" +
                "    mask[20]=0.0; mask[21]=0.0; mask[22]= 0.0; mask[23]=0.0; mask[24]=0.0; \n" +
                "} else if (level >= 1.0 && level < 2.0) {                                  \n" +
                "    mask[0] =0.0; mask[1] =0.0; mask[2] = 0.0; mask[3] =0.0; mask[4] =0.0; \n" +
                "    mask[5] =0.0; mask[6] =1.0; mask[7] = 2.0; mask[8] =1.0; mask[9] =0.0; \n" +
                "    mask[10]=0.0; mask[11]=2.0; mask[12]= 4.0; mask[13]=2.0; mask[14]=0.0; \n" +
                "    mask[15]=0.0; mask[16]=1.0; mask[17]= 2.0; mask[18]=1.0; mask[19]=0.0; \n" +
                "    mask[20]=0.0; mask[21]=0.0; mask[22]= 0.0; mask[23]=0.0; mask[24]=0.0; \n" +
                "} else if (level >= 2.0 && level < 3.0) {                                  \n" +
                "    mask[0] =0.0; mask[1] =0.0; mask[2] = 0.0; mask[3] =0.0; mask[4] =0.0; \n" +
                "    mask[5] =0.0; mask[6] =0.1; mask[7] = 0.1; mask[8] =0.1; mask[9] =0.0; \n" +
                "    mask[10]=0.0; mask[11]=0.1; mask[12]= 0.1; mask[13]=0.1; mask[14]=0.0; \n" +
                "    mask[15]=0.0; mask[16]=0.1; mask[17]= 0.1; mask[18]=0.1; mask[19]=0.0; \n" +
                "    mask[20]=0.0; mask[21]=0.0; mask[22]= 0.0; mask[23]=0.0; mask[24]=0.0; \n" +
                "} else if (level >= 3.0 && level < 4.0) {                                  \n" +
                "    mask[0] =1.0; mask[1] =2.0; mask[2] = 4.0; mask[3] =2.0; mask[4] =1.0; \n" +
                "    mask[5] =2.0; mask[6] =4.0; mask[7] = 8.0; mask[8] =4.0; mask[9] =2.0; \n" +
                "    mask[10]=4.0; mask[11]=8.0; mask[12]=32.0; mask[13]=8.0; mask[14]=4.0; \n" +
                "    mask[15]=2.0; mask[16]=4.0; mask[17]= 8.0; mask[18]=4.0; mask[19]=2.0; \n" +
                "    mask[20]=1.0; mask[21]=2.0; mask[22]= 4.0; mask[23]=2.0; mask[24]=1.0; \n" +
                "} else if (level >= 4.0 && level < 5.0) {                                  \n" +
                "    mask[0] =1.0; mask[1] =2.0; mask[2] = 4.0; mask[3] =2.0; mask[4] =1.0; \n" +
                "    mask[5] =2.0; mask[6] =4.0; mask[7] = 8.0; mask[8] =4.0; mask[9] =2.0; \n" +
                "    mask[10]=4.0; mask[11]=8.0; mask[12]= 8.0; mask[13]=8.0; mask[14]=4.0; \n" +
                "    mask[15]=2.0; mask[16]=4.0; mask[17]= 8.0; mask[18]=4.0; mask[19]=2.0; \n" +
                "    mask[20]=1.0; mask[21]=2.0; mask[22]= 4.0; mask[23]=2.0; mask[24]=1.0; \n" +
                "} else if (level >= 5.0 && level <= 6.0) {                                 \n" +
                "    mask[0] =0.1; mask[1] =0.1; mask[2] = 0.1; mask[3] =0.1; mask[4] =0.1; \n" +
                "    mask[5] =0.1; mask[6] =0.1; mask[7] = 0.1; mask[8] =0.1; mask[9] =0.1; \n" +
                "    mask[10]=0.1; mask[11]=0.1; mask[12]= 0.1; mask[13]=0.1; mask[14]=0.1; \n" +
                "    mask[15]=0.1; mask[16]=0.1; mask[17]= 0.1; mask[18]=0.1; mask[19]=0.1; \n" +
                "    mask[20]=0.1; mask[21]=0.1; mask[22]= 0.1; mask[23]=0.1; mask[24]=0.1; \n" +
                "}                                                                         \n" +
                "                                                                          \n" +
                "for (int i=0; i<25; i++) {                                                \n" +
                "    norm += mask[i];                                                      \n" +
                "}                                                                         \n" +
                "norm = norm <= 0.0 ? 1.0 : 1.0 / norm;                                    \n" +
                "                                                                          \n" +
                "vec4 resultColor = vec4(0.0, 0.0, 0.0, 0.0);                              \n" +
                "for (int i=0; i<25; i++) {                                                \n" +
                "    resultColor += colorArray[i] * mask[i] * norm;                        \n" +
                "}                                                                         \n" +
                "                                                                          \n" +
                "resultColor.w = 1.0;                                                      \n" +
                "gl_FragColor = resultColor;                                               \n" +
                "}                                                                         \n";
        // Arguments must follow the placeholder order: width, height, type, start, end. %f writes
        // six decimals, so 140 becomes "140.000000", which is a valid GLSL float literal.
        return String.format(Locale.US, shaderScript, width, height, type, startPoint, endPoint);
    }
}
