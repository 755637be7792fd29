/*
 * Builds a GLSL fragment shader for a night-vision look. Pixels are tinted green in proportion to
 * their luminance, dark pixels are boosted first, and a black vignette darkens the edges.
 * initialize reads the luminance threshold and the amplification factor. getFragmentShader formats
 * them into main, so initialize must run first.
 */
package net.daum.mf.imagefilter.filter.shader.special;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class NightVisionShader extends BasicShader {

    /**
     * Pixels whose luminance falls below this value get amplified; default 0.2 on a 0 to 1 scale.
     */
    private double luminanceThreshold;
    /**
     * Factor applied to the color of pixels under the threshold; default 1.5.
     */
    private double colorAmplification;

    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        super.initialize(params, program, width, height);

        if (params != null && params.get("luminanceThreshold") != null)
            luminanceThreshold = Double.parseDouble(params.get("luminanceThreshold"));
        else
            luminanceThreshold = 0.2;

        if (params != null && params.get("colorAmplification") != null)
            colorAmplification = Double.parseDouble(params.get("colorAmplification"));
        else
            colorAmplification = 1.5;
    }

    @Override
    public String getFragmentShader() {
        // main passes texOrigin as the noise texture too, sampled at the same coordinate, so the
        // noise term is the pixel's own color. For an unboosted pixel the result is the green tint
        // times color*1.2 times lum*1.1. Trace for mid gray 0.5: the luminance weights sum to 1.0,
        // so lum is 0.5, which is not below 0.2. That gives 0.5 + 0.1 = 0.6, times 0.55 is 0.33,
        // and the tint yields about (0.033, 0.314, 0.066). The vignette leaves pixels within 0.3
        // of the center untouched and turns pixels past 0.7, such as the corners at about 0.707,
        // fully black.
        return String.format(Locale.US,
                ""
                        + "\n"
                        + "precision mediump float;   \n"
                        + "uniform sampler2D texOrigin;   \n"
                        + "varying vec2 v_texCoord;   \n"
                        + "   \n"
                        + "/* \n"
                        + " * @param coord 현재 픽셀의 위치   \n"
                        + " * @param seed 시드값  \n"
                        + " */    \n"
                        + "float random(vec2 coord, float seed)   \n"
                        + "{  \n"
                        + "    // https://github.com/evanw/glfx.js/blob/master/src/filters/common.js  \n"
                        + "    return fract(sin(dot(coord + seed, vec2(12.9898, 78.233))) * 43758.5453 + seed);   \n"
                        + "}  \n"
                        + "   \n"
                        + "/* \n"
                        + " * @param sourceColor 원본 텍스처 컬러 \n"
                        + " * @param vignetteColor 비넷 영역 컬러 \n"
                        + " * @param coord 현재 픽셀의 위치   \n"
                        + " * @param start 비넷 영역 시작 위치    \n"
                        + " * @param end 비넷 영역 끝 위치    \n"
                        + " */    \n"
                        + "vec4 vignette(vec4 sourceColor, vec3 vignetteColor, vec2 coord, float start, float end)    \n"
                        + "{  \n"
                        + "    vec2 center = vec2(0.5);   \n"
                        + "    lowp float dist = distance(coord, center); \n"
                        + "    lowp float percent = smoothstep(start, end, dist); \n"
                        + "       \n"
                        + "    return vec4(mix(sourceColor.rgb, vignetteColor, percent), sourceColor.a);  \n"
                        + "}  \n"
                        + "   \n"
                        + "vec4 nightVision(sampler2D tex, vec2 coord, sampler2D noiseTex,    \n"
                        + "                 float luminanceThreshold, float colorAmplification)   \n"
                        + "{  \n"
                        + "    // http://www.geeks3d.com/20091009/shader-library-night-vision-post-processing-filter-glsl/    \n"
                        + "    // 위드팀의 필터에선 노이즈를 제거했다.    \n"
                        + "    //*    \n"
                        + "    vec3 noise = texture2D(noiseTex, coord).rgb;   \n"
                        + "    /*/    \n"
                        + "    vec3 noise = texture2D(noiseTex, coord + random(coord, 0.0)).rgb;  \n"
                        + "    //*/   \n"
                        + "    vec4 texColor = texture2D(tex, coord); \n"
                        + "    vec3 color = texColor.rgb; \n"
                        + "    float lum = dot(vec3(0.2125, 0.7154, 0.0721), color);  \n"
                        + "    if (lum < luminanceThreshold)  \n"
                        + "        color *= colorAmplification;   \n"
                        + "       \n"
                        + "    vec3 visionColor = vec3(0.1, 0.95, 0.2);   \n"
                        + "    // '* lum * 1.1'는 원래 없는 부분인데 위드팀의 필터랑 비슷하게 맞추기 위해 추가하였다. \n"
                        + "    // 원래는 마스크를 곱해서 검은색으로 할지, 계산된 컬러로 할지를 결정하는건데   \n"
                        + "    // 위드팀에선 원본 컬러의 r 채널을 곱하도록 되어 있었다. 이유는 모르겠다.. \n"
                        + "    return vec4(visionColor * (color + (noise * 0.2)) * lum * 1.1, texColor.a);    \n"
                        + "}  \n"
                        + "   \n"
                        + "void main()    \n"
                        + "{  \n"
                        + "    float luminanceThreshold = %f;   // 0.2    \n"
                        + "    float colorAmplification = %f;   // 1.5    \n"
                        + "    vec4 nightColor = nightVision(texOrigin, v_texCoord, texOrigin,    \n"
                        + "                                  luminanceThreshold, colorAmplification); \n"
                        + "    gl_FragColor = vignette(nightColor, vec3(0.0, 0.0, 0.0), v_texCoord, 0.3, 0.7);    \n"
                        + "}  \n" + "", luminanceThreshold, colorAmplification);
    }
}
