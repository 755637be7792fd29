/*
 * Builds a GLSL fragment shader for a frosted-glass look. Each pixel is replaced by a blend of two
 * nearby samples whose offsets are chosen by a noise value read from the image itself. initialize
 * reads the two offset multipliers, and getFragmentShader formats them and the image size into the
 * source, so initialize must run first.
 */
package net.daum.mf.imagefilter.filter.shader.special;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class FrostShader extends BasicShader {

    /**
     * Horizontal step size in pixels. The shader divides it by the width, so the default 3.0 means
     * steps of three pixels; the Y field works the same way with the height.
     */
    private double offsetMultiplierX;
    private double offsetMultiplierY;

    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        super.initialize(params, program, width, height);

        if (params != null && params.get("offsetMultiplierX") != null)
            offsetMultiplierX = Double.parseDouble(params.get("offsetMultiplierX"));
        else
            offsetMultiplierX = 3.0;

        if (params != null && params.get("offsetMultiplierY") != null)
            offsetMultiplierY = Double.parseDouble(params.get("offsetMultiplierY"));
        else
            offsetMultiplierY = 3.0;
    }

    @Override
    public String getFragmentShader() {
        // Noise comes from the red channel at the coordinate scaled by 0.415, and the
        // mod-and-divide maps it into [0, 1). Trace for noise 0.55: times 8 gives 4.4, so weight2
        // is 0.4 and weight1 is 0.6. Integral part 4 gives offset1 = (0, 1/3) steps, and integral
        // part 5 gives offset2 = (1, 2/3), each multiplied by texelOffset. The x step cycles
        // through -1, 0 and 1, while y is not floored and grows with the integral part.
        return String.format(Locale.US,
                ""
                        + "\n"
                        + "precision mediump float;   \n"
                        + "uniform sampler2D texOrigin;   \n"
                        + "varying vec2 v_texCoord;   \n"
                        + "   \n"
                        + "vec4 frost(sampler2D tex, vec2 coord, float noise, vec2 texelOffset)   \n"
                        + "{  \n"
                        + "    // http://www.geeks3d.com/20101228/shader-library-frosted-glass-post-processing-shader-glsl/   \n"
                        + "    float increasedNoise = noise * 8.0;    \n"
                        + "    float weight2 = fract(increasedNoise); \n"
                        + "    float weight1 = 1.0 - weight2; \n"
                        + "       \n"
                        + "    float integralNoise = floor(increasedNoise);   \n"
                        + "    vec2 offset1;  \n"
                        + "    offset1.x = (mod(integralNoise, 3.0) - 1.0) * texelOffset.x;   \n"
                        + "    offset1.y = (integralNoise / 3.0 - 1.0) * texelOffset.y;   \n"
                        + "       \n"
                        + "    integralNoise += 1.0;  \n"
                        + "    vec2 offset2;  \n"
                        + "    offset2.x = (mod(integralNoise, 3.0) - 1.0) * texelOffset.x;   \n"
                        + "    offset2.y = (integralNoise / 3.0 - 1.0) * texelOffset.y;   \n"
                        + "       \n"
                        + "    vec4 result = texture2D(tex, coord + offset1) * weight1;   \n"
                        + "    result += texture2D(tex, coord + offset2) * weight2;   \n"
                        + "       \n"
                        + "    return result; \n"
                        + "}  \n"
                        + "   \n"
                        + "void main()    \n"
                        + "{  \n"
                        + "    float width = %f;  \n"
                        + "    float height = %f; \n"
                        + "    float offsetMultiplierX = %f;  \n"
                        + "    float offsetMultiplierY = %f;  \n"
                        + "       \n"
                        + "    vec2 texelOffset = vec2(offsetMultiplierX / width, offsetMultiplierY / height);    \n"
                        + "    float noiseSeed = 0.415;    // 0.0 ~ 1.0. 기본값: 0.415    \n"
                        + "       \n"
                        + "    float noise = texture2D(texOrigin, noiseSeed * v_texCoord).r;  \n"
                        + "    noise = mod(noise, 0.111111) / 0.111111;   \n"
                        + "       \n"
                        + "    gl_FragColor = frost(texOrigin, v_texCoord, noise, texelOffset);   \n"
                        + "}  \n" + "", width, height, offsetMultiplierX, offsetMultiplierY);
    }
}
