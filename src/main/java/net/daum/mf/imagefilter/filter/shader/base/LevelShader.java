/*
 * Applies a levels adjustment per colour channel: input black and white points stretch a chosen
 * range to 0..1, a mid value bends it by a power, and output bounds squeeze the result into a new
 * range. initialize reads per-channel keys and shared "a_" keys into fields, and getFragmentShader
 * writes all fifteen fields into the shader source as constants. The defaults leave colours
 * unchanged.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class LevelShader extends BasicShader {
    /**
     * Minimums, maximums and output bounds are kept in 0..1; each mid is a gamma value, where 1.0
     * means no bend.
     */
    private float rMin = 0.0f;
    private float rMid = 1.0f;
    private float rMax = 1.0f;
    private float rMinOut = 0.0f;
    private float rMaxOut = 1.0f;
    private float gMin = 0.0f;
    private float gMid = 1.0f;
    private float gMax = 1.0f;
    private float gMinOut = 0.0f;
    private float gMaxOut = 1.0f;
    private float bMin = 0.0f;
    private float bMid = 1.0f;
    private float bMax = 1.0f;
    private float bMinOut = 0.0f;
    private float bMaxOut = 1.0f;

    @Override
    public void initialize(Map<String, String> effectParam, int program,
                           int width, int height) {
        this.width = width;
        this.height = height;

        // With null parameters the defaults stay, giving an identity adjustment.
        if (effectParam != null) {
            String rMinStr = effectParam.get("r_in_min");
            String rMidStr = effectParam.get("r_in_mid");
            String rMaxStr = effectParam.get("r_in_max");
            String rMinOutStr = effectParam.get("r_out_min");
            String rMaxOutStr = effectParam.get("r_out_max");
            String gMinStr = effectParam.get("g_in_min");
            String gMidStr = effectParam.get("g_in_mid");
            String gMaxStr = effectParam.get("g_in_max");
            String gMinOutStr = effectParam.get("g_out_min");
            String gMaxOutStr = effectParam.get("g_out_max");
            String bMinStr = effectParam.get("b_in_min");
            String bMidStr = effectParam.get("b_in_mid");
            String bMaxStr = effectParam.get("b_in_max");
            String bMinOutStr = effectParam.get("b_out_min");
            String bMaxOutStr = effectParam.get("b_out_max");

            // common
            String aMinStr = effectParam.get("a_in_min");
            // The "a_" keys carry one value meant for all three channels at once.
            String aMidStr = effectParam.get("a_in_mid");
            String aMaxStr = effectParam.get("a_in_max");
            String aMinOutStr = effectParam.get("a_out_min");
            String aMaxOutStr = effectParam.get("a_out_max");

            // Black points, white points and output bounds arrive on the 0..255 scale and are
            // divided by 255; for example r_in_min of 51 becomes 0.2.
            if (rMinStr != null) {
                rMin = Float.parseFloat(rMinStr) / 255.0f;
            }
            if (rMidStr != null) {
                // The mid value is not rescaled: it is used directly as the gamma.
                rMid = Float.parseFloat(rMidStr);
            }
            if (rMaxStr != null) {
                rMax = Float.parseFloat(rMaxStr) / 255.0f;
            }
            if (rMinOutStr != null) {
                rMinOut = Float.parseFloat(rMinOutStr) / 255.0f;
            }
            if (rMaxOutStr != null) {
                rMaxOut = Float.parseFloat(rMaxOutStr) / 255.0f;
            }

            if (gMinStr != null) {
                gMin = Float.parseFloat(gMinStr) / 255.0f;
            }
            if (gMidStr != null) {
                gMid = Float.parseFloat(gMidStr);
            }
            if (gMaxStr != null) {
                gMax = Float.parseFloat(gMaxStr) / 255.0f;
            }
            if (gMinOutStr != null) {
                gMinOut = Float.parseFloat(gMinOutStr) / 255.0f;
            }
            if (gMaxOutStr != null) {
                gMaxOut = Float.parseFloat(gMaxOutStr) / 255.0f;
            }

            if (bMinStr != null) {
                bMin = Float.parseFloat(bMinStr) / 255.0f;
            }
            if (bMidStr != null) {
                bMid = Float.parseFloat(bMidStr);
            }
            if (bMaxStr != null) {
                bMax = Float.parseFloat(bMaxStr) / 255.0f;
            }
            if (bMinOutStr != null) {
                bMinOut = Float.parseFloat(bMinOutStr) / 255.0f;
            }
            if (bMaxOutStr != null) {
                bMaxOut = Float.parseFloat(bMaxOutStr) / 255.0f;
            }

            // The shared values are applied after the per-channel ones, so when both are given the
            // "a_" value wins for every channel.
            if (aMinStr != null) {
                float tmp = Float.parseFloat(aMinStr) / 255.0f;
                rMin = gMin = bMin = tmp;
            }
            if (aMidStr != null) {
                float tmp = Float.parseFloat(aMidStr);
                rMid = gMid = bMid = tmp;
            }
            if (aMaxStr != null) {
                float tmp = Float.parseFloat(aMaxStr) / 255.0f;
                rMax = gMax = bMax = tmp;
            }
            if (aMinOutStr != null) {
                float tmp = Float.parseFloat(aMinOutStr) / 255.0f;
                rMinOut = gMinOut = bMinOut = tmp;
            }
            if (aMaxOutStr != null) {
                float tmp = Float.parseFloat(aMaxOutStr) / 255.0f;
                rMaxOut = gMaxOut = bMaxOut = tmp;
            }
        }
    }

    /**
     * The fifteen format arguments fill the five vec3 slots in order: input minimums, mids, input
     * maximums, output minimums, output maximums, each as red, green, blue, with Locale.US keeping
     * the decimal separator a '.'. Colours below the input minimum clamp to 0 and above the
     * maximum to 1 before the output mapping, and alpha is always 1.0.
     */
    @Override
    public String getFragmentShader() {
        // Worked case with input min 20/255, input max 220/255, mid 1 and output 0..1: a channel
        // of 120/255 maps to (120-20)/(220-20) = 0.5, stays 0.5 after the power and comes out as
        // 0.5. With mid 2.0 the power is 1/2, lifting it to about 0.707, so mids above 1 brighten.
        return String.format(Locale.US, "\n" +
                             "precision highp float;                                                                                                                             \n" +
                             "varying vec2 v_texCoord;                                                                                                                           \n" +
                             "uniform sampler2D texOrigin;                                                                                                                       \n" +
                             "vec3 GammaCorrection(vec3 color, vec3 gamma){                                                                                                      \n" +
                             "    return pow(color, 1.0 / gamma);                                                                                                                \n" +
                             "}                                                                                                                                                  \n" +
                             "vec3 LevelsControlInputRange(vec3 color, vec3 minInput, vec3 maxInput){                                                                            \n" +
                             "    return min(max(color - minInput, vec3(0.0)) / (maxInput - minInput), vec3(1.0));                                                               \n" +
                             "}                                                                                                                                                  \n" +
                             "vec3 LevelsControlInput(vec3 color, vec3 minInput, vec3 gamma, vec3 maxInput){                                                                     \n" +
                             "    return GammaCorrection(LevelsControlInputRange(color, minInput, maxInput), gamma);                                                             \n" +
                             "}                                                                                                                                                  \n" +
                             "vec3 LevelsControlOutputRange(vec3 color, vec3 minOutput, vec3 maxOutput){                                                                         \n" +
                             "    return mix(minOutput, maxOutput, color);                                                                                                       \n" +
                             "}                                                                                                                                                  \n" +
                             "vec3 LevelsControl(vec3 color, vec3 minInput, vec3 gamma, vec3 maxInput, vec3 minOutput, vec3 maxOutput){                                          \n" +
                             "    return LevelsControlOutputRange(LevelsControlInput(color, minInput, gamma, maxInput), minOutput, maxOutput);                                   \n" +
                             "}                                                                                                                                                  \n" +
                             "void main() {                                                                                                                                      \n" +
                             "    vec4 color = texture2D(texOrigin, v_texCoord);                                                                                                 \n" +
                             "    gl_FragColor = vec4(LevelsControl(color.rgb, vec3(%f, %f, %f), vec3(%f, %f, %f), vec3(%f, %f, %f), vec3(%f, %f, %f), vec3(%f, %f, %f)), 1.0);  \n" +
                             "}                                                                                                                                                  \n", rMin, gMin, bMin, rMid, gMid, bMid, rMax, gMax, bMax, rMinOut, gMinOut, bMinOut, rMaxOut, gMaxOut, bMaxOut);
    }
}
