/*
 * Builds a fragment shader that breaks the image into square blocks 5, 7 or 9 pixels wide,
 * depending on level. Each fragment takes the colour of the texel at its block's lower corner, so
 * the whole block shows one colour. initialize keeps the size and level, and getFragmentShader
 * writes them into the shader as literals.
 */
package net.daum.mf.imagefilter.filter.shader.mask;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class MosaicShader extends BasicShader {

    /**
     * Block size selector: 1 gives 5 pixels, 2 gives 7, and any other value, including 0 or 3,
     * falls through to 9.
     */
    private int level;

    /**
     * A null map returns early with level 1. Otherwise a missing level also gives 1, and a
     * non-integer string throws NumberFormatException. The base initialize is not called, so only
     * the inherited width and height are set here.
     */
    @Override
    public void initialize(Map<String, String> params, int programId, int width, int height) {
        this.width = width;
        this.height = height;
        if (params == null) {
            level = 1;
            return;
        }

        String levelStr = params.get("level");
        if (levelStr == null) {
            level = 1;
        } else {
            level = Integer.parseInt(levelStr);
        }
    }

    @Override
    public String getFragmentShader() {
        // Each coordinate is moved back to the start of its block: vx = floor(x / size), and the
        // sample is taken at x minus the remainder x - vx * size. At level 1 on a 1000-pixel
        // width, size is 0.005. Then x = 0.0123 gives vx = 2 and a remainder of 0.0023, so the
        // sample is at 0.010. The while loops and clamps keep the remainder within [0, size] and
        // the sample inside [0, 1].
        String shaderScript = "\n" +
                "precision mediump float;" +
                "                                   \n" +
                "uniform sampler2D texOrigin; uniform sampler2D texBlend;   \n" +
                "varying vec2 v_texCoord;                                   \n" +
                "void main() {                                              \n" +
                "float imgWidth = %f;                                       \n" +
                "float imgHeight = %f;                                      \n" +
                "float mosaicSize = 9.0;                                    \n" +
                "int level = %d;                                            \n" +
                "if ( level == 1 ) {                                        \n" +
                "  mosaicSize = 5.0;                                        \n" +
                "}                                                          \n" +
                "else if ( level == 2 ) {                                   \n" +
                "  mosaicSize = 7.0;                                        \n" +
                "}                                                          \n" +
                "float offX = 1.0 / imgWidth;                               \n" +
                "float offY = 1.0 / imgHeight;                              \n" +
                "float sizeX = mosaicSize * offX;                           \n" +
                "float sizeY = mosaicSize * offY;                           \n" +
                "float dx = v_texCoord.x;                                   \n" +
                "float dy = v_texCoord.y;                                   \n" +
                "float vx = floor(dx / sizeX);                              \n" +
                "float vy = floor(dy / sizeY);                              \n" +
                "dx -= vx*sizeX;                                            \n" +
                "dy -= vy*sizeY;                                            \n" +
                "while (dx > sizeX) {                                       \n" +
                "  dx -= sizeX;                                             \n" +
                "}                                                          \n" +
                "if (dx < 0.0) dx = 0.0;                                    \n" +
                "while (dy > sizeY) {                                       \n" +
                "  dy -= sizeY;                                             \n" +
                "}                                                          \n" +
                "if (dy < 0.0) dy = 0.0;                                    \n" +

                "dx = v_texCoord.x - dx;                                    \n" +
                "if(dx < 0.0) dx = 0.0; if(dx > 1.0) dx = 1.0;              \n" +
                "dy = v_texCoord.y - dy;                                    \n" +
                "if(dy < 0.0) dy = 0.0; if(dy > 1.0) dy = 1.0;              \n" +

                "vec2 resultPos = vec2(dx, dy);                             \n" +
                "gl_FragColor = texture2D(texOrigin, resultPos);            \n" +
                "}                                                          \n";

        // level is passed as an int to match %d.
        return String.format(Locale.US, shaderScript, width, height, level);
    }
}
