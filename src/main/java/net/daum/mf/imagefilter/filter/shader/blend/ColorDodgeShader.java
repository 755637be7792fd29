/*
 * Builds a fragment shader whose color-dodge strength comes from the alpha parameter. initialize
 * reads that parameter into a field, and getFragmentShader formats the field into the source, so
 * the two must run in that order.
 */
package net.daum.mf.imagefilter.filter.shader.blend;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * Color dodge: origin divided by (1 - blend), faded in by mAlpha. The divisor is kept at 0.001 or
 * more, so a white blend gives white, or black over black, not 0 / 0. The output is opaque.
 */
public class ColorDodgeShader extends BasicShader {
     /**
      * Stays 1.0 when the key is absent; paramMap must be non-null, because get is called on it
      * directly.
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
          		+ "precision mediump float;                                               \n"
          		+ "uniform sampler2D texOrigin;                                           \n"
          		+ "uniform sampler2D texBlend;                                            \n"
          		+ "varying vec2 v_texCoord;                                               \n"
          		+ "                                                                       \n"
          		+ "void main()                                                            \n"
          		+ "{                                                                      \n"
          		+ "   vec4 origin = texture2D(texOrigin, v_texCoord);                     \n"
          		+ "   vec4 blend = texture2D(texBlend, v_texCoord);                       \n"
          		+ "   vec4 resultColor = origin / max(vec4(1.0) - blend, 0.001) ;         \n"
          		+ "   gl_FragColor = vec4(mix( origin.rgb, resultColor.rgb, %f), 1.0);    \n"
          		+ "}                                                                      \n"
          		+ "";
          		
          // Example: origin 0.4 under blend 0.5 gives 0.4 / 0.5 = 0.8, and alpha 0.5 then yields
          // 0.6. The division runs on all four channels, but only rgb reaches the output.
          return String.format(Locale.US, FRAGMENT_SHADER, mAlpha);
     }
}
