/*
 * Builds a contrast filter that remaps each colour channel through a lookup texture. initialize
 * stores an integer contrast from the "contrast" key, 0 when the map or key is missing.
 * getLookupData shifts that value by 50, fetches the precomputed ARGB table from one of six range
 * classes, and converts it to RGBA8888. The fragment shader text is fixed: it samples lookup1 at
 * the channel value and row 0.1, so the contrast setting acts only through the texture data.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class ContrastShader extends BasicShader {
    /**
     * Signed setting; contrastGetLookupData adds 50 to it, so a setting of 0 selects table 50.
     */
    private int contrast;

    @Override
    public void initialize(Map<String, String> filterParameter, int program, int width, int height) {
        this.width = width;
        this.height = height;

        if (filterParameter == null) {
            contrast = 0;
        } else {
            String contrastStr = filterParameter.get("contrast");
            if (contrastStr == null) {
                contrast = 0;
            } else {
                // Integer.parseInt throws NumberFormatException on non-integer text, and no range
                // check is made here.
                contrast = Integer.parseInt(contrastStr);
            }
        }
    }

    @Override
    public String getFragmentShader() {
        // Each channel is replaced by the same channel of the lookup texel at x = channel value, y
        // = 0.1. Alpha is forced to 1.0, so source transparency is dropped.
        String shaderString =
        "\nprecision mediump float;                                   \n"+
            "uniform sampler2D texOrigin;                               \n"+
            "uniform sampler2D lookup1;                                 \n"+
            "varying vec2 v_texCoord;                                   \n"+
            "                                                           \n"+
            "vec4 getContrastOffsetValue(vec4 color, float amt) {       \n"+
            "                                                           \n"+
            "    float rIndex = color.r;                                \n"+
            "    float gIndex = color.g;                                \n"+
            "    float bIndex = color.b;                                \n"+
            "                                                           \n"+
            "    float r = texture2D(lookup1, vec2(rIndex, amt)).r;     \n"+
            "    float g = texture2D(lookup1, vec2(gIndex, amt)).g;     \n"+
            "    float b = texture2D(lookup1, vec2(bIndex, amt)).b;     \n"+
            "                                                           \n"+
            "    color.xyz = vec3(r,g,b);                               \n"+
            "    color.w = 1.0;                                         \n"+
            "    return color;                                          \n"+
            "}                                                          \n"+
            "                                                           \n"+
            "void main() {                                              \n"+
            "  vec4 color = texture2D(texOrigin, v_texCoord);           \n"+
            "  color = getContrastOffsetValue(color, 0.1);              \n"+
            "  gl_FragColor = color;                                    \n"+
            "}                                                          \n";

        return shaderString;
    }

    @Override
    public int[] getLookupData() {
        // The lookup classes supply ARGB-packed ints, and the helper inherited from BasicShader
        // reorders them into RGBA8888 before they are returned.
        int[] lookupDataARGB = contrastGetLookupData(contrast);
        return convertColorToRGBA8888(lookupDataARGB);
    }


    int[] contrastGetLookupData(int contrast) {
        int[] imageData = null;
        // Shifts the signed setting onto the table numbering. For example, contrast -20 gives 30,
        // which is served by ContrastShaderLookup_26_50.getData(30).
        int contrastValue = contrast + 50;

        // The ranges are contiguous and open at both ends, so every int reaches exactly one
        // getData call. Values below 0 go to the first class and values above 150 to the last,
        // with their handling left to getData.
        if (contrastValue <= 25) {
            imageData = ContrastShaderLookup_0_25.getData(contrastValue);
        } else if (contrastValue >= 26 && contrastValue <= 50) {
            imageData = ContrastShaderLookup_26_50.getData(contrastValue);
        } else if (contrastValue >= 51 && contrastValue <= 75) {
            imageData = ContrastShaderLookup_51_75.getData(contrastValue);
        } else if (contrastValue >= 76 && contrastValue <= 100) {
            imageData = ContrastShaderLookup_76_100.getData(contrastValue);
        } else if (contrastValue >= 101 && contrastValue <= 125) {
            imageData = ContrastShaderLookup_101_125.getData(contrastValue);
        } else if (contrastValue >= 126) {
            imageData = ContrastShaderLookup_126_150.getData(contrastValue);
        }

        return imageData;
    }
}
