/*
 * Applies a colour lookup table given directly as text in the "lookup" parameter, 256 entries of
 * red, green, blue and alpha. getLookupData packs each entry into one int for a shader that remaps
 * each channel through its own component of the table.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Map;
import java.util.StringTokenizer;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class LookupShader extends BasicShader {
    private String lookupStr = null;

    @Override
    public void initialize(Map<String, String> effectParam, int program,
                           int width, int height) {
        this.width = width;
        this.height = height;
        lookupStr = effectParam.get("lookup");
    }

    @Override
    public String getFragmentShader() {
        return        "precision mediump float;                                  \n" +
                      "uniform sampler2D texOrigin; uniform sampler2D lookup1;   \n" +
                      "varying vec2 v_texCoord;                                  \n" +
                      "                                                          \n" +
                      "void main() {                                             \n" +
                      "   vec4 color = texture2D(texOrigin, v_texCoord);         \n" +
                      "   float r = texture2D(lookup1, vec2(color.r, 0.3)).r;    \n" +
                      "   float g = texture2D(lookup1, vec2(color.g, 0.3)).g;    \n" +
                      "   float b = texture2D(lookup1, vec2(color.b, 0.3)).b;    \n" +
                      "                                                          \n" +
                      "   color.xyz = vec3(r,g,b);                               \n" +
                      "   gl_FragColor = color;                                  \n" +
                      "}                                                         \n";
    }

    @Override
    public int[]  getLookupData() {
        // Reads 1024 comma-separated integers, four per level; too few tokens make StringTokenizer
        // throw NoSuchElementException, and any extra are ignored.
        int lookupW = 256;

        int[] values = new int[lookupW];

        StringTokenizer st = new StringTokenizer(lookupStr, ",");
        for (int i=0; i<lookupW; i++) {
            int r = Integer.parseInt(st.nextToken());
            int g = Integer.parseInt(st.nextToken());
            int b = Integer.parseInt(st.nextToken());
            int a = Integer.parseInt(st.nextToken());

            // Red lands in the lowest byte and alpha in the highest, so 10,20,30,255 packs to
            // 0xff1e140a; values are expected in 0..255, since larger ones would spill into the
            // neighbouring byte.
            values[i] = (a << 24) | (b << 16) | (g << 8) | (r << 0);
        }

        return values;
    }
}
