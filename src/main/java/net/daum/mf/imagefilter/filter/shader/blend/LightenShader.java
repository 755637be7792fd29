/*
 * Builds a lighten-blend fragment shader that keeps the brighter of origin and blend in each
 * channel. That result is faded over the origin by an alpha read in initialize, and the pixel is
 * written opaque.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class LightenShader extends BasicShader {
     /**
      * Stays 1.0 without the key; paramMap must be non-null, because get is called on it
      * unconditionally.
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
     			+ "precision mediump float;                                       \n"
     			+ "uniform sampler2D texOrigin;\t\t\t\t\t\t\t\t\t\n"
     			+ "uniform sampler2D texBlend;                                    \n"
     			+ "varying vec2 v_texCoord;                                       \n"
     			+ "                                                               \n"
     			+ "void main()                                                    \n"
     			+ "{                                                              \n"
     			+ "\tvec4 origin = texture2D(texOrigin, v_texCoord);             \n"
     			+ "\tvec4 blend = texture2D(texBlend, v_texCoord);               \n"
     			+ "                                                               \n"
     			+ "  vec3 maxColor = max( origin.rgb, blend.rgb );                \n"
     			+ "\tgl_FragColor = vec4(mix( origin.rgb, maxColor.rgb, %f), 1.0);   \n"
     			+ "}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\n";

          // Example: origin 0.3 under blend 0.7 gives max 0.7, and alpha 0.5 yields 0.5. Where the
          // origin is already brighter the pixel never changes, whatever the alpha.
          return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
     }
}
