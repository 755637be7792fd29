/*
 * Shifts the lightness of every pixel by a fixed offset from the "lightness" parameter, baked into
 * the fragment shader as a constant that defaults to 0. The shader converts each colour to hue,
 * saturation and lightness, adds the offset to lightness, and rebuilds RGB from the hue, the
 * original chroma and the new lightness.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class LightnessShader extends BasicShader {
    /**
     * An offset in the shader's 0..1 colour units, added to lightness rather than multiplied.
     */
    private float lightness;

    @Override
    public void initialize(Map<String, String> effectParam, int program,
                           int width, int height) {
        this.width = width;
        this.height = height;

        // A missing key leaves the offset at 0; a non-numeric value makes Float.parseFloat throw
        // NumberFormatException.
        String lightnessStr = effectParam.get("lightness");
        if (lightnessStr != null) {
            lightness = Float.parseFloat(lightnessStr);
        }
    }

    /**
     * Black input, where the largest channel is zero, gets lightness 0 and zero chroma, so every
     * output channel equals the offset.
     */
    @Override
    public String getFragmentShader() {
        // Hue is taken from whichever channel is largest, scaled to degrees, then divided by 60
        // again to pick one of six sectors. The rebuild keeps c as the original max minus min, so
        // m works out to the original minimum plus the offset and every channel moves by the
        // offset. Example, offset 0.1 and colour (0.8, 0.4, 0.2): l 0.5, delta 0.6, hue 20
        // degrees; new l 0.6, c 0.6, x 0.2, m 0.3, giving (0.9, 0.5, 0.3). The shader does no
        // clamping, and alpha is always 1.0.
        return String.format(Locale.US, "\n"+
                             "precision mediump float;                                   \n"+
                             "varying vec2 v_texCoord;                                   \n"+
                             "uniform sampler2D texOrigin;                               \n"+
                             "void main()                                                \n"+
                             "{                                                          \n"+
                             "  vec4 color = texture2D(texOrigin, v_texCoord);           \n"+
                             "  float r = color.x;                                       \n"+
                             "  float g = color.y;                                       \n"+
                             "  float b = color.z;                                       \n"+
                             "  // rgb to hsl                                            \n"+
                             "  float h, s, l;                                           \n"+
                             "  float minValue, maxValue, delta;                         \n"+
                             "  minValue = min(min(r, g), b);                            \n"+
                             "  maxValue = max(max(r, g), b);                            \n"+
                             "  l = (maxValue+minValue) / 2.0;;                          \n"+
                             "  delta = maxValue - minValue;                             \n"+
                             "  if (maxValue <= 0.0) {                                   \n"+
                             "      h = -1.0;                                            \n"+
                             "      s = 0.0;                                             \n"+
                             "      l = 0.0;                                             \n"+
                             "  } else {                                                 \n"+
                             "                                                           \n"+
                             "      s = delta/(1.0-abs(l * 2.0 - 1.0));;                 \n"+
                             "                                                           \n"+
                             "      if( r == maxValue )                                  \n"+
                             "          h = delta == 0.0? 0.0 : mod((g-b)/delta, 6.0);   \n"+
                             "      else if( g == maxValue )                             \n"+
                             "          h = delta == 0.0? 2.0 : 2.0+(b-r)/delta;         \n"+
                             "      else                                                 \n"+
                             "          h = delta == 0.0? 4.0 : 4.0+(r-g)/delta;         \n"+
                             "      h *= 60.0;                                           \n"+
                             "      if (h < 0.0) {                                       \n"+
                             "          h += 360.0;                                      \n"+
                             "      }                                                    \n"+
                             "  }                                                        \n"+
                             "   l = l + %f;                                             \n"+
                             "  // hsl to rgb                                            \n"+
                             "  float c, x;                                              \n"+
                             "                                                           \n"+
                             "      h *= 0.01666666667;                                  \n"+
                             "      c = delta;                                           \n"+
                             "      x = c * (1.0 - abs(mod(h,2.0) - 1.0));               \n"+
                             "                                                           \n"+
                             "      if (h < 1.0) {                                       \n"+
                             "          r = c;                                           \n"+
                             "          g = x;                                           \n"+
                             "          b = 0.0;                                         \n"+
                             "      } else if (h < 2.0) {                                \n"+
                             "          r = x;                                           \n"+
                             "          g = c;                                           \n"+
                             "          b = 0.0;                                         \n"+
                             "      } else if (h < 3.0) {                                \n"+
                             "          r = 0.0;                                         \n"+
                             "          g = c;                                           \n"+
                             "          b = x;                                           \n"+
                             "      } else if (h < 4.0) {                                \n"+
                             "          r = 0.0;                                         \n"+
                             "          g = x;                                           \n"+
                             "          b = c;                                           \n"+
                             "      } else if (h < 5.0) {                                \n"+
                             "          r = x;                                           \n"+
                             "          g = 0.0;                                         \n"+
                             "          b = c;                                           \n"+
                             "      } else if (h < 6.0) {                                \n"+
                             "          r = c;                                           \n"+
                             "          g = 0.0;                                         \n"+
                             "          b = x;                                           \n"+
                             "      } else {                                             \n"+
                             "           r=g=b=0.0;                                      \n"+
                             "      }                                                    \n"+
                             "      float m = l - c / 2.0;                               \n"+
                             "                                                           \n"+
                             "                                                           \n"+
                             "  gl_FragColor = vec4(r+m, g+m, b+m, 1.0);                 \n"+
                             "}                                                          \n", lightness);
    }
}
