/*
 * Builds a fragment shader that subtracts the origin from the blend per channel and clamps the
 * difference to [0,1]. The clamped result is faded over the origin by an alpha read in initialize,
 * and the pixel is written opaque.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class MinusShader extends BasicShader {
    private float mAlpha;

    public void initialize(Map<String, String> paramMap, int hProgram,
              int bufferWidth, int bufferHeight) {
        width = bufferWidth;
        height = bufferHeight;
        // A null map gives alpha 0, so the origin passes through. A map without the key gives
        // alpha 1, the full difference.
        if (paramMap == null) {
            mAlpha = 0.0f;
        } else {
            String alphaStr = paramMap.get("alpha");
            if (alphaStr == null) {
                mAlpha = 1.0f;
            } else {
                mAlpha = Float.parseFloat(alphaStr);
            }
        }
    }

    @Override
    public String getFragmentShader() {
        final String FRAGMENT_SHADER = ""
            + "\n"
    			+ "precision mediump float;                              \t\t\t\t \n"
    			+ "uniform sampler2D texOrigin;\t\t\t\t\t\t\t\t\t\t \n"
    			+ "uniform sampler2D texBlend;                                \t\t \n"
    			+ "varying vec2 v_texCoord;                                   \t\t \n"
    			+ "                                                           \t\t \n"
    			+ "void main()                                                \t\t \n"
    			+ "{                                                          \t\t \n"
    			+ "\tvec4 origin = texture2D(texOrigin, v_texCoord);          \t\t \n"
    			+ "\tvec4 blend = texture2D(texBlend, v_texCoord);           \t\t \n"
    			+ "\t                                                        \t\t \n"
    			+ "  vec3 minusColor = blend.rgb - origin.rgb;\t\t\t\t\t\t \n"
    			+ "  vec3 resultColor = min( max(minusColor, 0.0 ), 1.0 );\t\t\t \n"
    			+ "                                                           \t\t \n"
    			+ "\tgl_FragColor = vec4(mix( origin.rgb, resultColor.rgb, %f), 1.0); \n"
    			+ "}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t \n";
        // Example: blend 0.8 minus origin 0.3 gives 0.5, while blend 0.3 minus origin 0.8 gives
        // -0.5, which is clamped to 0. With alpha 1 the result is therefore black wherever the
        // origin is the brighter one. Swapping the operands changes which image is subtracted.
        return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
    }
}
