/*
 * Builds a GLSL fragment shader that splits the color channels. Red is read from a point shifted
 * back by the aberration vector, blue from a point shifted forward, and green and alpha from the
 * pixel itself. initialize reads the two components and getFragmentShader formats them into the
 * source, so initialize must run first.
 */
package net.daum.mf.imagefilter.filter.shader.special;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class RGBAberrationShader extends BasicShader {

    /**
     * Shift in texture coordinates. The default 0.02 is 2% of the width, so red and blue end up 4%
     * apart.
     */
    private double aberrationX;
    private double aberrationY;

    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        super.initialize(params, program, width, height);

        if (params != null && params.get("aberrationX") != null)
            aberrationX = Double.parseDouble(params.get("aberrationX"));
        else
            aberrationX = 0.02;

        // The default 0.0 keeps the split purely horizontal.
        if (params != null && params.get("aberrationY") != null)
            aberrationY = Double.parseDouble(params.get("aberrationY"));
        else
            aberrationY = 0.0;
    }

    @Override
    public String getFragmentShader() {
        return String.format(Locale.US,
                ""
                        + "\n"
                        + "precision mediump float;   \n"
                        + "uniform sampler2D texOrigin;   \n"
                        + "varying vec2 v_texCoord;   \n"
                        + "   \n"
                        + "void main()    \n"
                        + "{  \n"
                        + "    vec2 aberration = vec2(%f, %f); // 0.02, 0.0   \n"
                        + "       \n"
                        + "    vec4 red = texture2D(texOrigin, v_texCoord - aberration);  \n"
                        + "    vec4 green = texture2D(texOrigin, v_texCoord); \n"
                        + "    vec4 blue = texture2D(texOrigin, v_texCoord + aberration); \n"
                        + "       \n"
                        + "    gl_FragColor = vec4(red.r, green.g, blue.b, green.a);  \n"
                        + "}  \n" + "", aberrationX, aberrationY);
    }
}
