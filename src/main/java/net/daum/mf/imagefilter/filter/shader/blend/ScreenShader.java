/*
 * Builds a screen-blend fragment shader, 1 - (1 - origin)(1 - blend) per channel. The result is
 * faded over the origin by an alpha read in initialize and written opaque.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class ScreenShader extends BasicShader {
     /**
      * Stays 1.0 when the key is absent; paramMap must be non-null.
      */
     private float mAlpha = 1.0f;

     public void initialize(Map<String, String> paramMap, int hProgram,
               int bufferWidth, int bufferHeight) {
          width = bufferWidth;
          height = bufferHeight;
          String alphaStr = paramMap.get("alpha");
          if (alphaStr != null) {
               mAlpha = Float.parseFloat(alphaStr);
          }
     }
     
     @Override
     public String getFragmentShader() {
          final String FRAGMENT_SHADER = ""
          	    + "\n"
          		+ "precision mediump float;                                           \n"
          		+ "uniform sampler2D texOrigin;                                       \n"
          		+ "uniform sampler2D texBlend;                                        \n"
          		+ "varying vec2 v_texCoord;                                           \n"
          		+ "                                                                   \n"
          		+ "void main()                                                        \n"
          		+ "{                                                                  \n"
          		+ "   vec4 origin = texture2D(texOrigin, v_texCoord);                 \n"
          		+ "   vec4 blend = texture2D(texBlend, v_texCoord);                   \n"
          		+ "   vec4 resultColor = 1.0 - (1.0 - origin) * (1.0 - blend);        \n"
          		+ "   gl_FragColor = vec4(mix(origin.rgb, resultColor.rgb, %f), 1.0); \n"
          		+ "}                                                                  \n"
          		+ "";
          // Example: origin 0.4 under blend 0.5 gives 1 - 0.6 * 0.5 = 0.7. For inputs in [0,1] the
          // result is never darker than either input, a black blend leaves the origin unchanged,
          // and a white one gives white. The formula runs on all four channels, but only rgb is
          // kept.
          return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
     }
}
