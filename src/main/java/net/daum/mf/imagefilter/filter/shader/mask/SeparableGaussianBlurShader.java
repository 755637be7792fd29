/*
 * Builds one pass of a separable Gaussian blur: a vertex and fragment shader pair that blurs along
 * the single direction given, in pixels, by offsetMultiplierX and offsetMultiplierY.
 * WeightsCalculator derives normalised one-sided weights from radius. The vertex shader emits up
 * to eight of these steps as varying coordinates: the centre first, then a pair at plus and minus
 * each step. The fragment shader sums the weighted samples and computes any further offsets
 * itself. Both shaders derive the varying count with the same formula and cap, and they must agree
 * on it.
 */
package net.daum.mf.imagefilter.filter.shader.mask;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class SeparableGaussianBlurShader extends BasicShader {

    private double radius;
    private double offsetMultiplierX;
    private double offsetMultiplierY;

    /**
     * Index 0 is the centre sample; each index i > 0 is shared by the two samples i steps away,
     * one on each side.
     */
    static class WeightsCalculator
    {
        public static int getNumberOfWeightsForRadius(double radius)
        {
            // Radius 2.5 gives ceil 3 and four weights. Radius 0 gives one weight, the centre
            // alone, which normalises to 1.
            int radiusCeil = (int)Math.ceil(radius);
            return radiusCeil + 1;
        }

        private double radius;
        public int getNumberOfWeights()  { return getNumberOfWeightsForRadius(radius); }

        private double[] weights;

        WeightsCalculator() {
            // Computing for 1.0 here matters because the field starts at 0.0 and setRadius skips
            // equal values. Without it, a later setRadius(0.0) would leave weights null.
            setRadius(1.0);
        }

        public void setRadius(double radius) {
            if (this.radius != radius) {
                this.radius = radius;
                int weightCount = getNumberOfWeights();
                weights = new double[weightCount];

                // Radius 2.5 gives sigma 1.25. coeff1 scales every weight equally, so it cancels
                // in the normalisation below, and only coeff2 shapes the curve.
                double sigma = 0.3*radius+0.5;
                double coeff1 = 1.0 / (Math.sqrt(2.0*Math.PI) * sigma);
                double coeff2 = - 1.0 / (2.0*sigma*sigma);

                // weights beyond the center count twice, once per side
                double sum = 0.0;
                for (int i = 0; i < weightCount; i++) {
                    weights[i] = Math.exp((i*i)*coeff2)*coeff1;
                    sum += weights[i] * (i > 0 ? 2 : 1);
                }

                double normalizeFactor = 1.0 / sum;

                for (int i = 0; i < weightCount; i++) {
                    weights[i] *= normalizeFactor;
                }
            }
        }
    }

    @Override
    public void initialize(Map<String, String> params, int programId, int width, int height) {
        // Missing keys default to 0, which gives one weight and a zero offset, so the pass
        // reproduces the input.
        super.initialize(params, programId, width, height);

        if (params != null && params.get("radius") != null)
            radius = Double.parseDouble(params.get("radius"));
        else
            radius = 0;

        if (params != null && params.get("offsetMultiplierX") != null)
            offsetMultiplierX = Double.parseDouble(params.get("offsetMultiplierX"));
        else
            offsetMultiplierX = 0;
        if (params != null && params.get("offsetMultiplierY") != null)
            offsetMultiplierY = Double.parseDouble(params.get("offsetMultiplierY"));
        else
            offsetMultiplierY = 0;
    }

    @Override
    public String getVertexShader() {
        double texelOffsetMultiplierX = offsetMultiplierX / width;
        double texelOffsetMultiplierY = offsetMultiplierY / height;

        final int MAX_VARYING_WEIGHTS = 8;
        // The cap of eight weights allows at most 15 varying vec2 slots. Radius 10 has 11 weights,
        // so only eight go through varyings.
        int varyingWeightsCount = Math.min(WeightsCalculator.getNumberOfWeightsForRadius(radius), MAX_VARYING_WEIGHTS);
        String shaderScript = "\n" +
                "attribute vec4 a_position; \n" +
                "attribute vec2 a_texCoord; \n" +
                "const int VARYING_WEIGHT_COUNT = %d; \n" +
                "const int VARYING_SAMPLE_COUNT = VARYING_WEIGHT_COUNT + (VARYING_WEIGHT_COUNT - 1); \n" +
                "varying vec2 v_blurTexCoord[VARYING_SAMPLE_COUNT]; \n" +
                "void main() \n" +
                "{  \n" +
                "    gl_Position = a_position; \n" +
                "    vec2 texelOffsetMultiplier = vec2(%f, %f); \n" +
                "    v_blurTexCoord[0] = a_texCoord; \n" +
                "    for (int i = 1; i < VARYING_WEIGHT_COUNT; i++) { \n" +
                "        vec2 texelOffset = float(i) * texelOffsetMultiplier; \n" +
                "        v_blurTexCoord[i * 2 - 1] = a_texCoord + texelOffset; \n" +
                "        v_blurTexCoord[i * 2] = a_texCoord - texelOffset; \n" +
                "    }  \n" +
                "}  \n";
        // %d takes the capped count. The two %f values are the per-step offset in texture
        // coordinates; offsetMultiplierX 1 on a 500-pixel width gives 0.002.
        return String.format(Locale.US, shaderScript, varyingWeightsCount, texelOffsetMultiplierX, texelOffsetMultiplierY);
    }

    @Override
    public String getFragmentShader() {
        double texelOffsetMultiplierX = offsetMultiplierX / width;
        double texelOffsetMultiplierY = offsetMultiplierY / height;

        WeightsCalculator weightsCalculator = new WeightsCalculator();
        weightsCalculator.setRadius(radius);

        int fullWeightsCount = WeightsCalculator.getNumberOfWeightsForRadius(radius);
        final int MAX_VARYING_WEIGHTS = 8;
        int varyingWeightsCount = Math.min(fullWeightsCount, MAX_VARYING_WEIGHTS);
        // Reads the nested class's private array directly. It holds fullWeightsCount entries,
        // which is more than the varyings cover once radius exceeds 7.
        double[] weights = weightsCalculator.weights;

        int varyingSamplesCount = varyingWeightsCount + (varyingWeightsCount - 1);
        StringBuilder shaderBuilder = new StringBuilder();

        // %f prints six decimals, so a weight below 0.0000005 is written as 0.000000 and its
        // samples add nothing.
        shaderBuilder.append(String.format(Locale.US, "\n" +
                "precision highp float; \n" +
                "uniform sampler2D texOrigin; \n" +
                "varying vec2 v_blurTexCoord[%d]; \n" +
                "void main() \n" +
                "{ \n" +
                "    vec4 texColor = vec4(0.0); \n" +
                "    texColor += texture2D(texOrigin, v_blurTexCoord[0]) * %f; \n", varyingSamplesCount, weights[0]));

        int i = 1;
        // Follows the vertex shader layout: varying 2i-1 holds +i steps and varying 2i holds -i
        // steps, both scaled by weights[i].
        for (; i < varyingWeightsCount; i++) {
            shaderBuilder.append(String.format(Locale.US, "\n" +
                    "    texColor += texture2D(texOrigin, v_blurTexCoord[%d]) * %f; \n" +
                    "    texColor += texture2D(texOrigin, v_blurTexCoord[%d]) * %f; \n",
                    i * 2 - 1, weights[i], i * 2, weights[i]));
        }

        // weights that do not fit into varyings are sampled with offsets computed in the fragment shader
        if (fullWeightsCount != varyingWeightsCount) {
            shaderBuilder.append(String.format(Locale.US,
                    "\n" +
                    "    vec2 texelOffsetMultiplier = vec2(%f, %f); \n",
                    texelOffsetMultiplierX,
                    texelOffsetMultiplierY));

            // For radius 10 this emits steps 8, 9 and 10, each as a pair around the centre
            // coordinate, using the same offset vector the vertex shader uses.
            for (i = varyingWeightsCount; i < fullWeightsCount; i++) {
                shaderBuilder.append(String.format(Locale.US, "\n" +
                        "    texColor += texture2D(texOrigin, v_blurTexCoord[0] + texelOffsetMultiplier * %f) * %f; \n" +
                        "    texColor += texture2D(texOrigin, v_blurTexCoord[0] - texelOffsetMultiplier * %f) * %f; \n", (float) i, weights[i], (float) i, weights[i]));
            }
        }

        shaderBuilder.append("" +
                "\n" +
                "    gl_FragColor = texColor; \n" +
                "} \n");
        return shaderBuilder.toString();
    }
}
