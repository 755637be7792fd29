/*
 * Produces the colour negative of the source texture, taking no parameters beyond the image size.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class InvertShader extends BasicShader{

    @Override
    public void initialize(Map<String, String> effectParam, int program,
                           int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String getFragmentShader() {
        // Subtracting from (1,1,1,0) turns each channel c into 1-c, so 0.2 becomes 0.8; alpha
        // would come out negated, so it is then overwritten with 1.0.
        return "\n" +
               "precision mediump float;                                  \n" +
               "uniform sampler2D texOrigin; uniform sampler2D texBlend;  \n" +
               "varying vec2 v_texCoord;                                  \n" +
               "void main() {                                             \n" +
               "   vec4 colorRgba = texture2D(texOrigin, v_texCoord);     \n" +
               "   vec4 rev = vec4(1.0, 1.0, 1.0, 0.0);                   \n" +
               "   colorRgba = rev - colorRgba;                           \n" +
               "   colorRgba.w = 1.0;                                     \n" +
               "   gl_FragColor = colorRgba;                              \n" +
               "}                                                         \n";
    }
}
