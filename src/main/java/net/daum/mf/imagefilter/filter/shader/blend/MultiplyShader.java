/*
 * Builds a multiply-blend fragment shader, origin times blend per channel, faded in by alpha and
 * written opaque. It overrides both methods that BasicBlendShader defines.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

public class MultiplyShader extends BasicBlendShader {
    /**
     * Separate from the parent's private alpha field, which this initialize never sets, since it
     * does not call super.
     */
    private float mAlpha;

    public void initialize(Map<String, String> paramMap, int hProgram,
              int bufferWidth, int bufferHeight) {
        width = bufferWidth;
        height = bufferHeight;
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
      		  	+ "precision mediump float;                           \n"
      			+ "uniform sampler2D texOrigin;\t\t\t\t\t\t\n"
      			+ "uniform sampler2D texBlend;                        \n"
      			+ "varying vec2 v_texCoord;                           \n"
      			+ "                                                   \n"
      			+ "void main()                                        \n"
      			+ "{                                                  \n"
      			+ "\tvec4 origin = texture2D(texOrigin, v_texCoord); \n"
      			+ "\tvec4 blend = texture2D(texBlend, v_texCoord);   \n"
      			+ "\t                                                \n"
      			+ "\tgl_FragColor = vec4(mix( origin.rgb, (origin * blend).rgb, %f), 1.0);   \n"
      			+ "}\t\t\t\t\t\t\t\t\t\t\t\t\t\n";
	
        // Example: origin 0.8 times blend 0.5 is 0.4, and alpha 0.5 yields 0.6. A white blend
        // leaves the origin unchanged, and a black one gives black at full alpha.
        return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
    }
}
