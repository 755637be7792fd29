/*
 * Builds a GLSL fragment shader that turns the image into a grid of round dots. Each cell takes
 * the color at its center and is drawn as a dot of that color on black. initialize reads the cell
 * width and the dot scale. getFragmentShader formats them with the height/width aspect ratio into
 * main, so initialize must run first.
 */
package net.daum.mf.imagefilter.filter.shader.special;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class PolkaDotShader extends BasicShader {

    /**
     * Cell width in texture coordinates; the default 0.02 gives 50 cells across.
     */
    private double sectionWidth;
    /**
     * Dot diameter as a fraction of the cell width; default 0.9.
     */
    private double dotScale;

    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        super.initialize(params, program, width, height);

        if (params != null && params.get("sectionWidth") != null)
            sectionWidth = Double.parseDouble(params.get("sectionWidth"));
        else
            sectionWidth = 0.02;

        if (params != null && params.get("dotScale") != null)
            dotScale = Double.parseDouble(params.get("dotScale"));
        else
            dotScale = 0.9;
    }

    @Override
    public String getFragmentShader() {
        // The cell height is sectionWidth divided by height/width, so cells are square in pixels,
        // and samplePos snaps the coordinate to its cell center. Both points have y rescaled about
        // 0.5 by the aspect ratio, so the measured distance gives a round dot. With the defaults
        // the dot radius is 0.02*0.5*0.9 = 0.009, softened over plus or minus 0.002. Outside the
        // dot, rgb becomes 0 while alpha is kept.
        return String.format(Locale.US,
                ""
                        + "\n"
                        + "precision mediump float;   \n"
                        + "uniform sampler2D texOrigin;   \n"
                        + "varying highp vec2 v_texCoord;   \n"
                        + "   \n"
                        + "vec4 polkaDot(sampler2D tex, vec2 coord, float imageAspectRatio, float sectionWidth, float dotScale)   \n"
                        + "{  \n"
                        + "    vec2 sampleDivisor = vec2(sectionWidth, sectionWidth / imageAspectRatio);  \n"
                        + "    vec2 samplePos = coord - mod(coord, sampleDivisor) + 0.5 * sampleDivisor;  \n"
                        + "    highp vec2 adjustedSamplePos = vec2(samplePos.x, (samplePos.y - 0.5) * imageAspectRatio + 0.5);  \n"
                        + "    highp vec2 adjustedCoord = vec2(coord.x, (coord.y - 0.5) * imageAspectRatio + 0.5);  \n"
                        + "    float distFromSamplePoint = distance(adjustedSamplePos, adjustedCoord);    \n"
                        + "    float dotWidth = sectionWidth * 0.5 * dotScale;    \n"
                        + "    float isWithinDot = 1.0 - smoothstep(dotWidth - 0.002, dotWidth + 0.002, distFromSamplePoint); \n"
                        + "    vec4 texColor = texture2D(tex, samplePos); \n"
                        + "    vec4 result = vec4(texColor.rgb * isWithinDot, texColor.a);    \n"
                        + "       \n"
                        + "    return result; \n"
                        + "}  \n"
                        + "   \n"
                        + "void main()    \n"
                        + "{  \n"
                        + "    float imageAspectRatio = %f;   \n"
                        + "    float sectionWidth = %f;   \n"
                        + "    float dotScale = %f;   \n"
                        + "       \n"
                        + "    gl_FragColor = polkaDot(texOrigin, v_texCoord, imageAspectRatio, sectionWidth, dotScale);  \n"
                        + "}  \n" + "", height / width, sectionWidth, dotScale);
    }
}
