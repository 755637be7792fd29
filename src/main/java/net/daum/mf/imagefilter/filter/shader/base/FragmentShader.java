/*
 * Supplies vertex and fragment shader sources taken from the "vertexShader" and "fragmentShader"
 * effect parameters, falling back to a pass-through pair that copies each texel unchanged. Both
 * getters run the chosen source through String.format with the width and height, so a custom
 * source can embed those values through format specifiers and must write any literal percent sign
 * as %%.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class FragmentShader extends BasicShader{
    private String fragmentShader;
    private String vertexShader;
    private String FRAGMENT_SHADER = "precision mediump float;                  \n" +
                                     "uniform sampler2D texOrigin;                                     \n" +
                                     "varying vec2 v_texCoord;                                         \n" +
                                     "void main() {                                                    \n" +
                                     "   vec4 colorRgba = texture2D(texOrigin, v_texCoord);            \n" +
                                     "   gl_FragColor = colorRgba;                                     \n" +
                                     "}                                                                \n";
    /**
     * The default vertex stage passes the position straight through and hands the texture
     * coordinate to the fragment stage unchanged.
     */
    private String VERTEX_SHADER = "attribute vec4 a_position;attribute vec2 a_texCoord;varying vec2 v_texCoord;void main(){     gl_Position = a_position;     v_texCoord = vec2(a_texCoord.x, a_texCoord.y);}";

    @Override
    public void initialize(Map<String, String> effectParam, int program,
                           int width, int height) {
        this.width = width;
        this.height = height;

        vertexShader = effectParam.get("vertexShader");
        if (vertexShader == null) {
            vertexShader = VERTEX_SHADER;
        }
        fragmentShader = effectParam.get("fragmentShader");
        if (fragmentShader == null) {
            fragmentShader = FRAGMENT_SHADER;
        }
    }

    @Override
    public String getVertexShader() {
        // Width is the first format argument and height the second; Locale.US keeps any formatted
        // decimal separator a '.', as GLSL requires.
        return String.format(Locale.US, vertexShader, width, height);
    }

    @Override
    public String getFragmentShader() {
        return String.format(Locale.US, fragmentShader, width, height);
    }
}
