/*
 * Builds a fragment shader that blurs texOrigin with one of three fixed weighted kernels chosen by
 * an integer level: 3×3 for level 1, 5×5 for level 2 and 7×7 for every other value. initialize
 * records the image size and the level. getFragmentShader then writes all three into the GLSL
 * source as literals: the size sets the one-texel step, and the level picks the branch. The branch
 * test compares a constant, so every fragment of one shader takes the same kernel.
 */
package net.daum.mf.imagefilter.filter.shader.mask;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * In each kernel the weight halves with every texel of distance along x or y, so weight = centre /
 * 2^(|dx| + |dy|). The centre weights 0.25, 0.16 and 0.132231405 make each kernel sum to 1.
 * Per-axis sums are 2, 2.5 and 2.75; squared they give 4, 6.25 and 7.5625, and each times its
 * centre weight is 1.0. Flat areas therefore keep their brightness.
 */
public class GaussianBlurShader extends BasicShader {
    /**
     * Values 1 and 2 each select their own kernel. Any other int, including 0, negatives or 5,
     * falls through to the 7×7 kernel.
     */
    private int level;

    /**
     * A null params map is accepted and treated the same as a map without a level key. Both cases
     * give level 1.
     */
    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        // Stored first, before any params check, so getFragmentShader always has a size to turn
        // into the steps offX and offY.
        this.width = width;
        this.height = height;
        // The size is already stored above, so returning early here still leaves the shader usable
        // with the smallest kernel.
        if (params == null) {
            this.level = 1;
            // Leaves before params.get, so the null map is never read.
            return;
        }
        String levelStr = params.get("level");
        // A missing key also falls back to 1, the 3×3 kernel.
        if (levelStr == null) {
            this.level = 1;
        } else {
            // Integer.parseInt throws NumberFormatException for text such as "2.0" or "high", and
            // level keeps its previous value. Values like "3" or "7" parse and both select the 7×7
            // kernel, because only 1 and 2 have their own branches.
            this.level = Integer.parseInt(levelStr);
        }
    }

    /**
     * Each call builds a new copy of the source from the current width, height and level, so
     * calling initialize again changes the next source returned.
     */
    @Override
    public String getFragmentShader() {
        // The argument order must match the template: width then height as Float for the two %f
        // slots, then level as int for %d. A Float in the %d slot, or an int in a %f slot, makes
        // String.format throw IllegalFormatConversionException. Locale.US keeps the decimal dot
        // GLSL needs. Example: width 720, height 1280 and level 2 give offX = 1.0 / 720.000000,
        // offY = 1.0 / 1280.000000 and int level = 2.
        return String.format(Locale.US, FRAGMENT_SHADER, Float.valueOf(width), Float.valueOf(height), level);
    }

    /**
     * Every weight has 0.0 as its fourth component, so sampled alpha adds nothing to the starting
     * 1.0, and resColor.w is set to 1.0 again at the end. Sample coordinates are added to
     * v_texCoord without clamping. The "// then level 2" text is a GLSL comment that ends at the
     * \n closing its line; without that newline the rest of the source would be commented out.
     * Example at level 2: the texel at offset (2, −1) gets 0.16 / 2^3 = 0.02, which is w2.
     */
    private static final String FRAGMENT_SHADER = ""
            + "\n"
            + "precision mediump float;                                                              \n"
            + "uniform sampler2D texOrigin;                                                           \n"
            + "varying vec2 v_texCoord;                                                              \n"
            + "void main() {                                                                         \n"
            + "float offX = 1.0 / %f;                                                                \n"
            + "float offY = 1.0 / %f;                                                                \n"
            + "int level = %d;                                                                               \n"
            + "                                                                                              \n"
            + "vec4 resColor = vec4(0.0, 0.0, 0.0, 1.0);                                                     \n"
            + "if (level == 1) {                                                                             \n"
            + "vec4 w1 = vec4(0.0625, 0.0625, 0.0625, 0.0);           \n"
            + "vec4 w2 = vec4(0.1250, 0.1250, 0.1250, 0.0);           \n"
            + "vec4 w3 = vec4(0.2500, 0.2500, 0.2500, 0.0);           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX, -1.0 * offY)) * w1;          \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-0.0 * offX, -1.0 * offY)) * w2;          \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX, -1.0 * offY)) * w1;          \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX,  0.0 * offY)) * w2;          \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-0.0 * offX,  0.0 * offY)) * w3;          \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX,  0.0 * offY)) * w2;          \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX,  1.0 * offY)) * w1;          \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-0.0 * offX,  1.0 * offY)) * w2;          \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX,  1.0 * offY)) * w1;          \n"
            + "} else if (level == 2) { // then level 2                                                      \n"
            + "vec4 w1 = vec4(0.01, 0.01, 0.01, 0.0);           \n"
            + "vec4 w2 = vec4(0.02, 0.02, 0.02, 0.0);           \n"
            + "vec4 w3 = vec4(0.04, 0.04, 0.04, 0.0);           \n"
            + "vec4 w4 = vec4(0.08, 0.08, 0.08, 0.0);           \n"
            + "vec4 w5 = vec4(0.16, 0.16, 0.16, 0.0);           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX, -2.0 * offY)) * w1;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX, -2.0 * offY)) * w2;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX, -2.0 * offY)) * w3;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX, -2.0 * offY)) * w2;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX, -2.0 * offY)) * w1;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX, -1.0 * offY)) * w2;               \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX, -1.0 * offY)) * w3;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX, -1.0 * offY)) * w4;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX, -1.0 * offY)) * w3;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX, -1.0 * offY)) * w2;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX,  0.0 * offY)) * w3;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX,  0.0 * offY)) * w4;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX,  0.0 * offY)) * w5;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX,  0.0 * offY)) * w4;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX,  0.0 * offY)) * w3;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX,  1.0 * offY)) * w2;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX,  1.0 * offY)) * w3;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX,  1.0 * offY)) * w4;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX,  1.0 * offY)) * w3;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX,  1.0 * offY)) * w2;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX,  2.0 * offY)) * w1;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX,  2.0 * offY)) * w2;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX,  2.0 * offY)) * w3;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX,  2.0 * offY)) * w2;                \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX,  2.0 * offY)) * w1;                \n"
            + "} else {                                                                                      \n"
            + "vec4 w1 = vec4(0.002066116, 0.002066116, 0.002066116, 0.0);           \n"
            + "vec4 w2 = vec4(0.004132231, 0.004132231, 0.004132231, 0.0);           \n"
            + "vec4 w3 = vec4(0.008264463, 0.008264463, 0.008264463, 0.0);           \n"
            + "vec4 w4 = vec4(0.016528926, 0.016528926, 0.016528926, 0.0);           \n"
            + "vec4 w5 = vec4(0.033057851, 0.033057851, 0.033057851, 0.0);           \n"
            + "vec4 w6 = vec4(0.066115702, 0.066115702, 0.066115702, 0.0);           \n"
            + "vec4 w7 = vec4(0.132231405, 0.132231405, 0.132231405, 0.0);           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-3.0 * offX, -3.0 * offY)) * w1;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX, -3.0 * offY)) * w2;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX, -3.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX, -3.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX, -3.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX, -3.0 * offY)) * w2;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 3.0 * offX, -3.0 * offY)) * w1;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-3.0 * offX, -2.0 * offY)) * w2;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX, -2.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX, -2.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX, -2.0 * offY)) * w5;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX, -2.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX, -2.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 3.0 * offX, -2.0 * offY)) * w2;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-3.0 * offX, -1.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX, -1.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX, -1.0 * offY)) * w5;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX, -1.0 * offY)) * w6;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX, -1.0 * offY)) * w5;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX, -1.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 3.0 * offX, -1.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-3.0 * offX,  0.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX,  0.0 * offY)) * w5;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX,  0.0 * offY)) * w6;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX,  0.0 * offY)) * w7;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX,  0.0 * offY)) * w6;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX,  0.0 * offY)) * w5;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 3.0 * offX,  0.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-3.0 * offX,  1.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX,  1.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX,  1.0 * offY)) * w5;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX,  1.0 * offY)) * w6;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX,  1.0 * offY)) * w5;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX,  1.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 3.0 * offX,  1.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-3.0 * offX,  2.0 * offY)) * w2;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX,  2.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX,  2.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX,  2.0 * offY)) * w5;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX,  2.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX,  2.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 3.0 * offX,  2.0 * offY)) * w2;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-3.0 * offX,  3.0 * offY)) * w1;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-2.0 * offX,  3.0 * offY)) * w2;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2(-1.0 * offX,  3.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 0.0 * offX,  3.0 * offY)) * w4;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 1.0 * offX,  3.0 * offY)) * w3;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 2.0 * offX,  3.0 * offY)) * w2;           \n"
            + "resColor += texture2D(texOrigin, v_texCoord + vec2( 3.0 * offX,  3.0 * offY)) * w1;           \n"
            + "}                                                                                             \n"
            + "resColor.w = 1.0;                                                                             \n"
            + "gl_FragColor = resColor;                                                                      \n"
            + "}                                                                                             \n";
}
