/*
 * Builds a 256-entry colour lookup table from tone-curve control points and supplies a fragment
 * shader that remaps each pixel channel through it. initialize only stores the raw point strings.
 * getLookupData later parses them with parseNodes, turns each point set into 256 output levels
 * with _findCurve via curveGetLookupData, and packs the result into one int per input level.
 * Points under "all" take priority over the per-channel sets, and a channel with no usable curve
 * maps each level to itself.
 */
package net.daum.mf.imagefilter.filter.shader.base;

import java.util.Map;
import java.util.StringTokenizer;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

public class CurveShader extends BasicShader {
    /**
     * Raw control-point strings in the form "x,y:x,y:..."; any of them may be null, which leaves
     * that curve unset.
     */
    private String allStr          = null;
    private String redStr          = null;
    private String greenStr        = null;
    private String blueStr         = null;

    @Override
    public void initialize(Map<String, String> effectParam, int program,
                           int width, int height) {
        this.width = width;
        this.height = height;
        allStr = effectParam.get("all");
        redStr = effectParam.get("red");
        greenStr = effectParam.get("green");
        blueStr = effectParam.get("blue");
    }

    @Override
    public String getFragmentShader() {
        // Each channel value, in 0..1, is the horizontal coordinate into the one-row lookup
        // texture, and only the matching component of the fetched texel is kept, so red reads the
        // table's red and so on; alpha passes through unchanged.
        return "precision mediump float;                                  \n" +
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

    /**
     * Splits on ':' into points and each point on ',' into x and y, returning them flattened as
     * x0,y0,x1,y1,...; for example "0,0:128,160:255,255" gives six ints. Null or empty input
     * yields null, and a point without a comma or with non-integer text throws.
     */
    int[] parseNodes(String param) {
        int[] nodes;
        if (param != null && param.length() > 0) {
            StringTokenizer st = new StringTokenizer(param, ":");
            int count = st.countTokens();
            nodes = new int[count * 2];
            for (int i = 0; i < count; i++) {
                String value = st.nextToken();
                StringTokenizer sst = new StringTokenizer(value, ",");
                int x = Integer.parseInt(sst.nextToken());
                int y = Integer.parseInt(sst.nextToken());
                nodes[i * 2 + 0] = x;
                nodes[i * 2 + 1] = y;
            }
        }
        else {
            nodes = null;
        }
        return nodes;
    }

    @Override
    public int[] getLookupData() {
        int[] values = null;
        int[] allNodes = parseNodes(allStr);
        int[] redNodes = parseNodes(redStr);
        int[] greenNodes = parseNodes(greenStr);
        int[] blueNodes = parseNodes(blueStr);

        // The arrays hold two ints per point, so halving gives the point count that _findCurve
        // expects.
        int allCount = (allNodes == null) ? 0 : allNodes.length / 2;
        int redCount = (redNodes == null) ? 0 : redNodes.length / 2;
        int greenCount = (greenNodes == null) ? 0 : greenNodes.length / 2;
        int blueCount = (blueNodes == null) ? 0 : blueNodes.length / 2;

        values = curveGetLookupData(allNodes, allCount, redNodes, redCount, greenNodes, greenCount, blueNodes, blueCount);

        int iWidth = 256;
        int iHeight = 1;

        // Red goes in the lowest byte, then green, then blue, with alpha fixed at 0xff in the top
        // byte; for example r=10, g=20, b=30 packs to 0xff1e140a.
        int[] vals = new int[256];
        for (int y = 0; y < iHeight; y++) {
            for (int x = 0; x < iWidth; x++) {
                int r = values[(y * iWidth + x) * 4 + 0] & 0xff;
                int g = values[(y * iWidth + x) * 4 + 1] & 0xff;
                int b = values[(y * iWidth + x) * 4 + 2] & 0xff;
                vals[(y * iWidth + x)] = 0xff000000 | (b << 16) | (g << 8) | (r << 0);
            }
        }

        return vals;
    }

    /**
     * Maps input levels 0..255 to output levels through a curve over len points read from mem as
     * x,y pairs. Null mem or fewer than two points yields null, which the caller treats as
     * identity; two points give a straight line and three or more a cubic spline. Differences of x
     * values are used as divisors, so x needs to be strictly increasing.
     */
    int[] _findCurve(int[] mem, int len) {
        float[] mu = null;
        float h[] = null;
        float z[] = null;

        float[] x = null;
        float[] y = null;
        int index;
        int point;

        int size = 256;

        int[] value = null;

        if (mem == null) {
            return null;
        }

        if (len < 2) {
            return null;
        } else if (len == 2) {
            // 1차 직선 방정식
            value = new int[size];

            float x1 = mem[0];
            float y1 = mem[1];
            float x2 = mem[2];
            float y2 = mem[3];

            // Levels at or left of the first point take its y, levels at or right of the second
            // take its y, and those between follow the line; with points (0,0) and (255,128),
            // level 100 gives 50.19, truncated to 50.
            for (int i = 0; i < size; i++) {
                float tmpY = ((y2 - y1) / (x2 - x1)) * (i - x1) + y1;
                if (i <= x1) {
                    tmpY = y1;
                } else if (i >= x2) {
                    tmpY = y2;
                }

                int val = (int)tmpY;
                if (val > 255) {
                    val = 255;
                } else if (val < 0) {
                    val = 0;
                }
                value[i] = val;
            }
        } else {
            // spline 곡선 방정식
            z = new float[len];
            z[0] = 0;

            mu = new float[len];
            mu[0] = 0;

            h = new float[len];
            h[0] = 0;

            x = new float[len];

            y = new float[len];

            // h[index] is the gap from one x to the next; the last slot of h stays zero and the
            // solver and evaluation never read it.
            for(index=0; index<len; index++) {
                x[index] = mem[index * 2 + 0];
                y[index] = mem[index * 2 + 1];

                if (index + 1 < len) {
                    x[index + 1] = mem[(index + 1) * 2 + 0];
                    h[index] = x[index + 1] - x[index];
                }
            }

            float[] b = new float[len];
            float[] v = new float[len];
            float[] rhs = new float[len];
            // Builds the tridiagonal system for the second derivatives at the interior points: mu
            // is the sub-diagonal, v the diagonal, b the super-diagonal and rhs six times the
            // change in slope across each point.
            for(index=1; index<len-1; index++) {
                mu[index] = h[index - 1];
                v[index] = 2 * (h[index - 1] + h[index]);
                b[index] = h[index];
                rhs[index] = (6/h[index-1])*(y[index-1] - y[index]) + (6/h[index])*(y[index+1]-y[index]);
            }

            // Forward elimination leaves d and e as the reduced diagonal and right-hand side of
            // the last interior row, which is all the back phase takes from this pass.
            float d = v[1];
            float e = rhs[1];

            for(index=2; index<len-1; index++) {
                float m = d;
                float n = e;
                d = v[index] -(b[index-1]/m)*mu[index];
                e = rhs[index] -(n/m)*mu[index];
            }

            // The end second derivatives are zero, a natural spline. z[len-2] comes from the
            // reduced last row; each earlier z is then solved from the original row just after it
            // using the z values already known, and z[1] from the first row alone.
            z[len-1] = 0;
            z[len-2] = e/d;
            z[len-3] = (rhs[len-2]-v[len-2]*z[len-2])/mu[len-2];
            for(index=len-4; index>1; index--) {
                z[index] = (rhs[index+1] - (v[index+1]*z[index+1]) - (b[index+1]*z[index+2]))/mu[index+1];
            }
            z[1] = (rhs[1] - (b[1]*z[2]))/v[1];
            z[0] = 0;

            value = new int[size];

            // point is the segment whose x range holds the current level; it advances at most once
            // per level, which keeps pace because strictly increasing integer x values are at
            // least one apart.
            point = 0;
            for(index = 0; index<size; index++) {
                float tmpY;
                if (index > x[point+1] && point < len-2) {
                    point++;
                }

                float term1 = index - x[point];
                float term2 = x[point+1] - index;

                // Levels outside the first and last x are held at the end y values; inside, the
                // cubic segment formula blends the segment's two end second derivatives with its
                // end y values.
                if (index <= x[0]) {
                    tmpY = y[0];
                } else if (index >= x[len-1]) {
                    tmpY= y[len-1];
                } else {
                    tmpY = z[point+1] / (6 * h[point])*(term1*term1*term1) +
                           z[point] /(6*h[point]) * (term2*term2*term2) +
                           (y[point+1]/h[point] - (z[point+1]/6)*h[point])*(index - x[point]) +
                           ( y[point]/ h[point] - (z[point]/6)*h[point] )*(x[point+1] - index);
                }

                int val = (int)tmpY;
                if (val > 255) {
                    val = 255;
                } else if (val < 0) {
                    val = 0;
                }
                value[index] = val;
            }
        }
        return value;
    }

    /**
     * Produces 256 RGBA entries as 1024 ints, four per level. When the all-channels points exist
     * their curve serves red, green and blue alike and the per-channel points are ignored;
     * otherwise each channel gets its own curve. A null curve leaves that channel as identity, so
     * level i maps to i.
     */
    int[] curveGetLookupData(int[] memAll, int countAll, int[] memRed, int countRed, int[] memGreen, int countGreen, int[] memBlue, int countBlue) {
        int lookupW = 256;
        int lookupH = 1;
        int i = lookupW * lookupH;
        int[] value = null;

        int[] allValues;
        if (memAll != null) {
            allValues = _findCurve(memAll, countAll);
        } else {
            allValues = _findCurve(memRed, countRed);
        }
        int[] valueRed = allValues;
        int[] valueGreen;
        if (memAll != null) {
            valueGreen = allValues;
        } else {
            valueGreen = _findCurve(memGreen, countGreen);
        }
        int[] valueBlue;
        if (memAll != null) {
            valueBlue = allValues;
        } else {
            valueBlue = _findCurve(memBlue, countBlue);
        }

        value = new int[1024];

        for (i = 0; i < lookupW; i++) {
            int r = valueRed == null ? i : valueRed[i];
            int g = valueGreen == null ? i : valueGreen[i];
            int b = valueBlue == null ? i : valueBlue[i];

            value[i * 4 + 0] = r;
            value[i * 4 + 1] = g;
            value[i * 4 + 2] = b;
            value[i * 4 + 3] = 255;
        }

        return value;
    }
}
