/*
 * Raises each colour channel to a fixed power from the "gamma" parameter, baked into the fragment
 * shader source; the default 1.0 leaves colours unchanged.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Locale;
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class GammaShader extends BasicShader {
    private float gamma = 1.0f;

    @Override
    public void initialize(Map<String, String> effectParam, int program,
                           int width, int height) {
        this.width = width;
        this.height = height;

        String gammaStr = effectParam.get("gamma");
        if (gammaStr != null) {
            gamma = Float.parseFloat(gammaStr);
        }
    }

    @Override
    public String getFragmentShader() {
        String FRAGMENT_SHADER = "precision mediump float; " +
                                 "varying vec2 v_texCoord;" +
                                 "uniform sampler2D texOrigin;" +
                                 "void main(){" +
                                 "    vec4 color = texture2D(texOrigin, v_texCoord);" +
                                 "    gl_FragColor = vec4(pow(color.rgb, vec3(%f)), 1.0);" +
                                 "}";

        // The exponent is written with six decimals and a '.' separator; with gamma 2.0 a channel
        // of 0.5 becomes 0.25, and alpha is always set to 1.0.
        return String.format(Locale.US, FRAGMENT_SHADER, gamma);
    }
}
