/*
 * Builds a GLSL fragment shader for an edge-preserving blur. Each output pixel is a weighted mean
 * of a square neighborhood, and each neighbor's weight is the product of a Gaussian on its color
 * distance from the center pixel and a Gaussian on its grid distance. initialize reads "threshold"
 * and "radius" from the params map and turns them into two sigmas. getFragmentShader bakes those
 * sigmas and the image size into the source as literals, so initialize must run first.
 */
package net.daum.mf.imagefilter.filter.shader.mask;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class SurfaceBlurShader extends BasicShader {

    /**
     * Color-difference sigma, derived from the radius alone; see the worked numbers in initialize.
     */
    private float intensity;
    private float geometric;
    private int blurRadius;

    @Override
    public void initialize(Map<String, String> params, int program, int width, int height) {
        super.initialize(params, program, width, height);

        float threshold = 0;
        // Defaults are radius 1 (a 3x3 window, 9 taps) and threshold 0. A null map or a missing
        // key keeps them, while a non-numeric string throws NumberFormatException.
        blurRadius = 1;

        if (params != null && params.get("threshold") != null)
            threshold = Float.parseFloat(params.get("threshold"));
        if (params != null && params.get("radius") != null)
            blurRadius = Integer.parseInt(params.get("radius"));

        // Gaussian sigmas for the color difference and the spatial distance
        intensity = 0.2f - (0.004f * blurRadius);
        // Worked numbers: radius 1 gives intensity 0.2 - 0.004 = 0.196, and radius 3 gives 0.188
        // over a 7x7 window. Threshold 0 gives geometric -0.906, and threshold 10 gives 3.694. The
        // sign has no effect in the shader because gaussian squares r. With both sigmas nonzero,
        // the center tap adds exactly 1 to nrm, so the final division has a positive divisor.
        geometric = 0.46f * threshold - 0.906f;
    }

    @Override
    public String getFragmentShader() {
        // Locale.US keeps a dot as the decimal separator, since a comma would break the GLSL float
        // literals. %f writes six decimals, for example 0.196000, and %d writes the radius as a
        // GLSL int.
        return String.format(Locale.US,
                ""
                        + "\n"
                        + "  precision mediump float;                                                    \n"
                        + "  uniform sampler2D texOrigin;                                                \n"
                        + "  varying vec2 v_texCoord;                                                    \n"
                        + "  float gaussian(float l, float r) {                                          \n"
                        + "      return exp(-l*l/(2.0*r*r));                                             \n"
                        + "  }                                                                           \n"
                        + "  void main() {                                                               \n"
                        + "      float imageWidth = %f;                                                  \n"
                        + "      float imageHeight = %f;                                                 \n"
                        + "      int blurRadius = %d;                                                    \n"
                        + "      float rIntensity = %f;                                                  \n"
                        + "      float rGeometric = %f;                                                  \n"
                        + "      float sx = 1.0/imageWidth;                                              \n"
                        + "      float sy = 1.0/imageHeight;                                             \n"
                        + "      vec4 outCol = vec4(0.0, 0.0, 0.0, 0.0);                                 \n"
                        + "      vec4 refCol = texture2D(texOrigin, v_texCoord);                         \n"
                        + "      float nrm = 0.0;                                                        \n"
                        + "      for(int i=-blurRadius; i<=blurRadius; i++) {                            \n"
                        + "          for(int j=-blurRadius; j<=blurRadius; j++) {                        \n"
                        + "              vec4 col = texture2D(texOrigin, v_texCoord + vec2(float(j)*sx, float(i)*sy), 0.0);  \n"
                        + "              float a = gaussian( distance(col, refCol), rIntensity );        \n"
                        + "              float b = gaussian( length(vec2(j, i)), rGeometric );           \n"
                        + "              outCol += col * a * b;                                          \n"
                        + "              nrm += a * b;                                                   \n"
                        + "          }                                                                   \n" + "      }                                                                       \n"
                        + "      gl_FragColor = outCol / nrm;                                            \n"
                        + "  }                                                                           \n" + "", width, height, blurRadius, intensity, geometric);
    }
}
