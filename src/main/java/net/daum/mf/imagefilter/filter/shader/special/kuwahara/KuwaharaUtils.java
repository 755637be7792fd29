/*
 * Produces the two inputs of a sector-weighted Kuwahara-style GPU filter: integer kernel images
 * and GLSL ES fragment shader source. The kernel builders draw one sector of a disc, blur its
 * edges with a Gaussian, and then fade the result toward the rim with a second Gaussian stretched
 * so its peak is 255. The shader builders append fixed text phases to one StringBuilder in a set
 * order. Each phase uses GLSL names (m, s, sectorRotMat, offset, maxX, maxY) that an earlier phase
 * declared, so the phases cannot be reordered. The shaders read kernel weights from the sampler
 * lookup1: one channel for n sectors, or four channels in the 4-over-8 variants.
 */
package net.daum.mf.imagefilter.filter.shader.special.kuwahara;

import java.util.Locale;

public class KuwaharaUtils {

    /**
     * Returns a size*size row-major image holding the smoothed weight of sector shift out of n,
     * with values from 0 to 255. zeta scales the blur sigma against sigma = (size-1)/4. For
     * example, size 33 gives sigma 8, and zeta 0.33 gives a blur sigma of 2.64 over a 7-pixel
     * reach.
     */
    public static int[] kernelImage(int size, int shift, int n, double zeta) {
        // Calculate kernel for smoothing
        int siz = size*size;
        double sigma = ((size-1)/4.0);
        double zsigma = zeta*sigma;
        int kern[] = new int[siz];
        
        {
            // The hard-edged sector mask is temporary. It is scoped to this block so that only the
            // blurred copy in kern survives.
            int sector[] = new int[siz];
            makeSector(sector, size, n, shift);
            convolveGaussian(sector, kern, size, size, zsigma);
        }
        
        // Calculate gaussian
        {
            // Runs in place on kern after the blur, so the radial fade and the stretch to 255 act
            // on the already softened sector.
            multiplyGaussian(kern, size, size, sigma);
        }
        
        return kern;
    }
    
    /**
     * Builds sectors 0 to 3 of an 8-sector split and packs them into one int per pixel. Sectors 4
     * to 7 are sectors 0 to 3 turned by half a turn, and the 4-over-8 shaders obtain them by
     * sampling at the mirrored offset. Because of that, four kernels are enough.
     */
    public static int[] kernel4Over8Image(int size, double zeta) {
        int siz = size*size;
        double sigma = ((size-1)/4.0);
        double zsigma = zeta*sigma;
        int kern4Composite[] = new int[siz];
        int kern4[][] = new int[4][siz];
        
        // Calculate kernel for smoothing
        for(int i = 0;i < 4;++i) {
            int sector[] = new int[size*size];
            makeSector(sector, size, 8, i);
            convolveGaussian(sector, kern4[i], size, size, zsigma);
        }
        
        // Calculate gaussian
        for(int i = 0;i < 4;++i) {
            multiplyGaussian(kern4[i], size, size, sigma);
        }
        
        // Pack the four sector kernels into the bytes of one image
        for(int i = 0;i < kern4Composite.length;++i) {
            for(int j = 0;j < 4;++j) {
                // Sector j goes into byte j, lowest byte first. After multiplyGaussian each value
                // lies between 0 and 255, so the bytes never overlap and += acts like a bitwise
                // OR. A sector-3 value of 128 or more sets the sign bit, so packed values can be
                // negative.
                kern4Composite[i] += kern4[j][i] << (j*8);
            }
        }
        
        return kern4Composite;
    }
    
    /**
     * Fills arr with 255 for pixels inside the disc of diameter size whose angle falls in sector
     * shift, and with 0 everywhere else. Sectors are 2π/n wide and centred on angle 2π·shift/n.
     */
    private static void makeSector(int arr[], int size, int n, int shift) {
        final double radius = 0.5*size;
        // Offsets pixel indices so that pixel centres are symmetric about 0. For size 4, radius is
        // 2 and dx runs through -1.5, -0.5, 0.5 and 1.5.
        final double center = -radius + 0.5;
        final double pi = Math.PI;
        final double basis = 1.0;
        
        // Angles are measured in units of π. With n = 8 and shift 1, the sector runs from 1/8 to
        // 3/8, that is from π/8 to 3π/8.
        final double start = (basis*2.0*shift - basis) / n;
        final double end = (basis*2.0*shift + basis) / n;
        
        int i = 0;
        for(int y = 0;y < size;++y) {
            for(int x = 0;x < size;++x, ++i) {
                final double dx = center+x, dy = center+y;
                final double dist = Math.hypot(dx, dy);
                
                if(dist > radius) {
                    arr[i] = 0;
                    continue;
                }
                
                // atan2 divided by π gives a value in (-1, 1].
                final double r = Math.atan2(dy, dx) / pi;
                // Shifts angles below -1/n up by 2, so the range becomes (-1/n, 2 - 1/n]. This
                // keeps sector 0 whole across angle 0 and keeps the last sector in one piece. For
                // example, with n = 8, r = -0.3 becomes 1.7 and lands in sector 7, whose range is
                // 1.625 to 1.875.
                final double nr = r < -basis/n ? r+2.0 : r;
                
                // The interval is open at start and closed at end, so a pixel on a shared boundary
                // belongs to exactly one sector.
                if(start < nr && nr <= end) {
                    arr[i] = 255;
                }
                else {
                    arr[i] = 0;
                }
            }
        }
    }
    
    /**
     * Gaussian blur from src into dst over a square window of half-width floor(3·sigma). src and
     * dst must be separate arrays, because every output reads neighbours that have not yet been
     * overwritten.
     */
    private static void convolveGaussian(int src[], int dst[], int width, int height, double sigma) {
        double coeff = 1.0 / (2.0 * sigma * sigma);
        int dim = (int)Math.floor(3.0 * sigma);

        for(int my = 0;my < height;++my) {
            for(int mx = 0;mx < width;++mx) {
                double total = 0.0, alltotal = 0.0;
                for(int y = -dim;y <= dim;++y) {
                    for(int x = -dim;x <= dim;++x) {
                        int xP = mx+x, yP = my+y;
                        // Samples outside the image are skipped, and alltotal sums only the
                        // weights actually used. Dividing by it renormalises the window at the
                        // borders, so edge pixels are not darkened.
                        if(xP < 0 || xP >= width || yP < 0 || yP >= height)
                            continue;
                        
                        double distSqr = x * x + y * y;
                        double sampled = Math.exp(-distSqr * coeff);
                        alltotal += sampled;
                        total += sampled * src[yP*width + xP];
                    }
                }
                
                // The cast to int truncates toward zero. A fully covered window of 255s therefore
                // gives 255, and a partly covered one gives a value below it.
                dst[my*width + mx] = (int)(total / alltotal);
            }
        }
    }
    
    /**
     * Multiplies each pixel in place by a Gaussian of its distance from the image centre. It then
     * rescales the whole image so the largest value becomes 255. Pixel centres use the same
     * symmetric offsets as makeSector.
     */
    private static void multiplyGaussian(int src[], int width, int height, double sigma) {
        final double xStart = -0.5*width + 0.5;
        final double yStart = -0.5*height + 0.5;
        final double coeff = 1.0 / (2.0 * sigma * sigma);
        int maxVal = 0;

        int i = 0;
        for(int y = 0;y < height;++y) {
            double yP = yStart + y;
            for(int x = 0;x < width;++x, ++i) {
                double xP = xStart + x;
                
                double distSqr = xP * xP + yP * yP;
                double coeffMultiplied = Math.exp(-distSqr * coeff);
                // Truncates to int before the maximum is taken, so maxVal is the largest stored
                // integer and not the exact product.
                final int calculated = (int)(src[i] * coeffMultiplied);
                src[i] = calculated;
                
                if(calculated > maxVal) {
                    maxVal = calculated;
                }
            }
        }
        
        // Stretch the kernel so that its maximum becomes 255
        double factor = 255.0 / maxVal;
        // Compound assignment casts back to int by truncation. For example, with maxVal 200 the
        // factor is 1.275, so 100 becomes 127 and 200 becomes 255.
        for(i = 0;i < width*height;++i) {
            src[i] *= factor;
        }
    }
    
    /**
     * Shader source for n sectors, with a single kernel channel rotated per sector. Resolution,
     * radius and sharpness are written as literals into main, so a new string is needed whenever
     * any of them changes.
     */
    public static String generalizedKuwaharaShaderString(float texWidth, float texHeight, int radius, double sharpness, int sectorCount) {
        StringBuilder stringBuilder = new StringBuilder();
        
        generalizedKuwaharaPhaseBegin(stringBuilder);
        generalizedKuwaharaPhaseBody1(stringBuilder, sectorCount);
        generalizedKuwaharaPhaseBody2(stringBuilder, sectorCount);
        generalizedKuwaharaPhaseBody3(stringBuilder, sectorCount);
        generalizedKuwaharaPhaseEnd(stringBuilder, texWidth, texHeight, radius, sharpness);
        
        return stringBuilder.toString();
    }
    
    /**
     * Fixed eight-sector variant that expects four sector kernels packed in the channels of
     * lookup1 and reads them two offsets at a time.
     */
    public static String generalizedKuwahara4Over8ShaderString(float texWidth, float texHeight, int radius, double sharpness) {
        StringBuilder stringBuilder = new StringBuilder();
        
        generalizedKuwahara4Over8PhaseBegin(stringBuilder);
        generalizedKuwahara4Over8PhaseBody1(stringBuilder);
        generalizedKuwahara4Over8PhaseBody2(stringBuilder);
        generalizedKuwahara4Over8PhaseBody3(stringBuilder);
        generalizedKuwahara4Over8PhaseEnd(stringBuilder, texWidth, texHeight, radius, sharpness);
        
        return stringBuilder.toString();
    }
    
    /**
     * Anisotropic variant. The per-pixel sampling shape is an ellipse whose angle and stretch are
     * read from texBlend, and alpha controls how strongly that stretch widens or narrows the
     * ellipse.
     */
    public static String anisotropicKuwaharaShaderString(float texWidth, float texHeight, double radius, double sharpness, double alpha, int sectorCount) {
        StringBuilder stringBuilder = new StringBuilder();
        
        anisotropicKuwaharaPhaseBegin(stringBuilder);
        anisotropicKuwaharaPhaseBody1(stringBuilder, sectorCount);
        anisotropicKuwaharaPhaseBody2(stringBuilder);
        anisotropicKuwaharaPhaseBody3(stringBuilder, sectorCount);
        anisotropicKuwaharaPhaseBody4(stringBuilder, sectorCount);
        anisotropicKuwaharaPhaseEnd(stringBuilder, texWidth, texHeight, radius, sharpness, alpha);
        
        return stringBuilder.toString();
    }
    
    /**
     * Combines the ellipse setup of the anisotropic shader with the packed four-channel, mirrored
     * sampling of the 4-over-8 shader.
     */
    public static String anisotropicKuwahara4Over8ShaderString(float texWidth, float texHeight, double radius, double sharpness, double alpha) {
        StringBuilder stringBuilder = new StringBuilder();
        
        anisotropicKuwahara4Over8PhaseBegin(stringBuilder);
        anisotropicKuwahara4Over8PhaseBody1(stringBuilder);
        anisotropicKuwahara4Over8PhaseBody2(stringBuilder);
        anisotropicKuwahara4Over8PhaseBody3(stringBuilder);
        anisotropicKuwahara4Over8PhaseBody4(stringBuilder);
        anisotropicKuwahara4Over8PhaseEnd(stringBuilder, texWidth, texHeight, radius, sharpness, alpha);
        
        return stringBuilder.toString();
    }

    // ------------------------------------------------------------------------
    
    private static void generalizedKuwaharaPhaseBegin(StringBuilder stringBuilder) {
        // Opens the GLSL function but does not close it. generalizedKuwaharaPhaseEnd emits the
        // closing brace.
        stringBuilder.append("precision mediump float;\n" +
                        "uniform sampler2D texOrigin;\n" +
                        "uniform sampler2D lookup1;\n" +
                        "varying vec2 v_texCoord;\n" +
                        "\n" +
                        "lowp vec4 generalizedKuwahara(sampler2D tex, sampler2D kern, vec2 resolution,\n" +
                        "                              int radius, float sharpness, vec2 coord)\n" +
                        "{\n");
    }
    
    /**
     * Declares per-sector accumulators and zeroes them. m[i] holds the weighted RGB sum plus the
     * weight sum in w, and s[i] holds the weighted sum of squared colours. Chained assignment
     * keeps this to one line, for example m[0] = m[1] = m[2] = vec4(0.0) when n is 3.
     */
    private static void generalizedKuwaharaPhaseBody1(StringBuilder stringBuilder, int n) {
        stringBuilder.append(String.format("    highp vec4 m[%d];\n" +
                "    highp vec3 s[%d];\n" +
                "    mat2 sectorRotMat[%d];\n" +
                "    {\n" +
                "        \n" +
                "", n, n, n));
        
        stringBuilder.append("        ");
        for(int i = 0;i < n;++i) {
            stringBuilder.append(String.format("m[%d] = ", i));
        }
        stringBuilder.append("vec4(0.0);\n");
        
        stringBuilder.append("        ");
        for(int i = 0;i < n;++i) {
            stringBuilder.append(String.format("s[%d] = ", i));
        }
        stringBuilder.append("vec3(0.0);\n");
        
        final double theta = 2.0*Math.PI / n;
        for(int r = 0;r < n;++r) {
            final double cosR = Math.cos(r*theta), sinR = Math.sin(r*theta);
            // Locale.US forces a '.' decimal point, as GLSL requires. GLSL mat2 takes columns, so
            // offset * sectorRotMat[r] turns the offset back by r sectors. That lets the single
            // sector-0 kernel supply the weight of every sector.
            stringBuilder.append(String.format(Locale.US, "        sectorRotMat[%d] = mat2(%f, %f, %f, %f);\n", r, cosR, sinR, -sinR, cosR));
        }
        
        stringBuilder.append("    }\n");
    }
    
    private static void generalizedKuwaharaPhaseBody2(StringBuilder stringBuilder, int n) {
        // Visits the square around the pixel and scales each offset so that radius maps to 0.5,
        // half the kernel texture. The dot test keeps only the inscribed disc. With radius 4,
        // (4,0) gives 0.25 and is kept, while (4,1) gives about 0.266 and is dropped.
        stringBuilder.append("    \n" +
                         "    {\n" +
                         "        for (int y = -radius; y <= radius; ++y) {\n" +
                         "            for (int x = -radius; x <= radius; ++x) {\n" +
                         "                vec2 offset = 0.5 * vec2(x, y) / float(radius);\n" +
                         "                if (dot(offset, offset) <= 0.25) {\n" +
                         "                    vec3 c = texture2D(tex, coord + vec2(x, y) / resolution).rgb;\n" +
                         "                    float w;\n");
                
        for(int i = 0;i < n;++i) {
            // One kernel fetch per sector per sample, reading only channel 0 of lookup1.
            stringBuilder.append(String.format("" +
                         "                    w = texture2D(kern, vec2(.5, .5) + offset * sectorRotMat[%d])[0];\n" +
                         "                    m[%d] += vec4(c * w, w);\n" +
                         "                    s[%d] += c * c * w;\n" +
                         "", i, i, i));
        }
        
        stringBuilder.append("" +
                         "                }\n" +
                         "            }\n" +
                         "        }\n" +
                         "    }\n");
    }
    
    private static void generalizedKuwaharaPhaseBody3(StringBuilder stringBuilder, int n) {
        // Turns each sector's sums into a mean and a variance (E[c²] − mean², where abs absorbs
        // small negative rounding). It then blends the sector means with weight 1/(1 +
        // (255·variance)^(sharpness/2)). For example, a variance sum of 0.01 with sharpness 8
        // gives 2.55^4 ≈ 42.3 and a weight of about 0.023, while a flat sector gets weight 1.
        stringBuilder.append("    \n" +
                         "    {\n" +
                         "        highp vec4 result = vec4(0.0);\n" +
                         "        vec4 mean;\n" +
                         "        vec3 sigma;\n" +
                         "        highp float sigma2;\n" +
                         "        highp float w;\n");
        
        for(int i = 0;i < n;++i) {
            stringBuilder.append(String.format("" +
                            "        \n" +
                            "        mean = vec4(m[%d].rgb / m[%d].w, m[%d].w);\n" +
                            "        sigma = abs(s[%d] / mean.w - mean.rgb * mean.rgb);\n" +
                            "        sigma2 = sigma.r + sigma.g + sigma.b;\n" +
                            "        w = 1.0 / (1.0 + pow(255.0 * sigma2, 0.5 * sharpness));\n" +
                            "        result += vec4(mean.rgb * w, w);\n", i, i, i, i));
        }
                    
        // Normalises by the total weight and forces full opacity, whatever the source alpha is.
        stringBuilder.append("" +
                         "        \n" +
                         "        result.rgb /= result.w;\n" +
                         "        result.a = 1.0;\n" +
                         "        \n" +
                         "        return result;\n" +
                         "    }\n");
    }
    
    private static void generalizedKuwaharaPhaseEnd(StringBuilder stringBuilder, float texWidth, float texHeight, int radius, double sharpness) {
        // Closes the filter function and writes main with the parameters as literals. Radius is
        // printed with %d because the generalized loops compare it against int counters, and
        // Locale.US keeps the float literals valid GLSL.
        stringBuilder.append(String.format(Locale.US, "" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 resolution = vec2(%f, %f);\n" +
            "    int radius = %d;\n" +
            "    float sharpness = %f;\n"+
            "    gl_FragColor = generalizedKuwahara(texOrigin, lookup1, resolution,\n" +
            "                                       radius, sharpness, v_texCoord);\n"+
            "}\n" +
            "\n", texWidth, texHeight, radius, sharpness));
    }
    
    // ------------------------------------------------------------------------
    
    private static void generalizedKuwahara4Over8PhaseBegin(StringBuilder stringBuilder) {
        // Uses the same uniforms and function header as the n-sector shader.
        generalizedKuwaharaPhaseBegin(stringBuilder);
    }
    
    private static void generalizedKuwahara4Over8PhaseBody1(StringBuilder stringBuilder) {
        // The centre pixel is sampled once and credited to all eight sectors with the kernel's
        // centre weight. The loop in phase 2 therefore skips the offset (0,0).
        stringBuilder.append("" +
            "    highp vec4 m[8];\n" +
            "    highp vec3 s[8];\n" +
            "    {\n" +
            "        vec3 c = texture2D(tex, coord).rgb;\n" +
            "        highp float w = texture2D(kern, vec2(0.5, 0.5))[0];\n" +
            "        m[0] = m[1] = m[2] = m[3] = m[4] = m[5] = m[6] = m[7] = vec4(c * w, w);\n" +
            "        s[0] = s[1] = s[2] = s[3] = s[4] = s[5] = s[6] = s[7] = c * c * w;\n" +
            "    }\n");
    }
    
    private static void generalizedKuwahara4Over8PhaseBody2(StringBuilder stringBuilder) {
        // Walks only the upper half of the disc, skipping x ≤ 0 on row 0, so every offset pair p
        // and −p is handled exactly once. One kernel fetch at +offset and one at −offset give the
        // weights of sectors 0 to 3 and 4 to 7 at p. For the mirrored pixel at −p, the two fetches
        // swap roles, so two fetches serve sixteen weights.
        stringBuilder.append("" +
            "    \n" +
            "    {\n" +
            "        for (int y = 0; y <= radius; ++y) {\n" +
            "            for (int x = -radius; x <= radius; ++x) {\n" +
            "                if (x <= 0 && y == 0)\n" +
            "                    continue;\n" +
            "                \n" +
            "                vec2 offset = 0.5 * vec2(x, y) / float(radius);\n" +
            "                if (dot(offset, offset) <= 0.25) {\n" +
            "                    vec4 w0123 = texture2D(kern, vec2(0.5, 0.5) + offset);\n" +
            "                    vec4 w4567 = texture2D(kern, vec2(0.5, 0.5) - offset);\n" +
            "                    \n" +
            "                    // 원의 윗부분\n" +
            "                    vec3 c = texture2D(tex, coord + vec2(x, y) / resolution).rgb;\n" +
            "                    vec3 cc = c * c;\n" +
            "                    m[0] += vec4(c * w0123[0], w0123[0]);\n" +
            "                    s[0] += cc * w0123[0];\n" +
            "                    m[1] += vec4(c * w0123[1], w0123[1]);\n" +
            "                    s[1] += cc * w0123[1];\n" +
            "                    m[2] += vec4(c * w0123[2], w0123[2]);\n" +
            "                    s[2] += cc * w0123[2];\n" +
            "                    m[3] += vec4(c * w0123[3], w0123[3]);\n" +
            "                    s[3] += cc * w0123[3];\n" +
            "                    \n" +
            "                    m[4] += vec4(c * w4567[0], w4567[0]);\n" +
            "                    s[4] += cc * w4567[0];\n" +
            "                    m[5] += vec4(c * w4567[1], w4567[1]);\n" +
            "                    s[5] += cc * w4567[1];\n" +
            "                    m[6] += vec4(c * w4567[2], w4567[2]);\n" +
            "                    s[6] += cc * w4567[2];\n" +
            "                    m[7] += vec4(c * w4567[3], w4567[3]);\n" +
            "                    s[7] += cc * w4567[3];\n" +
            "                    \n" +
            "                    // 원의 아랫부분\n" +
            "                    c = texture2D(tex, coord - vec2(x, y) / resolution).rgb;\n" +
            "                    cc = c * c;\n" +
            "                    m[4] += vec4(c * w0123[0], w0123[0]);\n" +
            "                    s[4] += cc * w0123[0];\n" +
            "                    m[5] += vec4(c * w0123[1], w0123[1]);\n" +
            "                    s[5] += cc * w0123[1];\n" +
            "                    m[6] += vec4(c * w0123[2], w0123[2]);\n" +
            "                    s[6] += cc * w0123[2];\n" +
            "                    m[7] += vec4(c * w0123[3], w0123[3]);\n" +
            "                    s[7] += cc * w0123[3];\n" +
            "                    \n" +
            "                    m[0] += vec4(c * w4567[0], w4567[0]);\n" +
            "                    s[0] += cc * w4567[0];\n" +
            "                    m[1] += vec4(c * w4567[1], w4567[1]);\n" +
            "                    s[1] += cc * w4567[1];\n" +
            "                    m[2] += vec4(c * w4567[2], w4567[2]);\n" +
            "                    s[2] += cc * w4567[2];\n" +
            "                    m[3] += vec4(c * w4567[3], w4567[3]);\n" +
            "                    s[3] += cc * w4567[3];\n" +
            "                }\n" +
            "            }\n" +
            "        }\n" +
            "    }\n" +
            "");
    }
    
    private static void generalizedKuwahara4Over8PhaseBody3(StringBuilder stringBuilder) {
        // The eight accumulators use the names m and s from the n-sector phases, so the same mean
        // and variance blend applies with n = 8.
        generalizedKuwaharaPhaseBody3(stringBuilder, 8);
    }
    
    private static void generalizedKuwahara4Over8PhaseEnd(StringBuilder stringBuilder, float texWidth, float texHeight, int radius, double sharpness) {
        generalizedKuwaharaPhaseEnd(stringBuilder, texWidth, texHeight, radius, sharpness);
    }
    
    // ------------------------------------------------------------------------
    
    private static void anisotropicKuwaharaPhaseBegin(StringBuilder stringBuilder) {
        // Adds the texBlend sampler for the direction data, helpers that map values between
        // ranges, and a float radius, because the ellipse axes are not whole pixels.
        stringBuilder.append("" +
            "precision mediump float;\n" +
            "uniform sampler2D texOrigin;\n" +
            "uniform sampler2D texBlend;\n" +
            "uniform sampler2D lookup1;\n" +
            "varying vec2 v_texCoord;\n" +
            "\n" +
            "const float M_PI_2  = 1.57079632679489661923;\n" +
            "\n" +
            "float rangeNormalize(float edge0, float edge1, float x)\n" +
            "{\n" +
            "    return (x - edge0) / (edge1 - edge0);\n" +
            "}\n" +
            "\n" +
            "float rangeDenormalize(float edge0, float edge1, float x)\n" +
            "{\n" +
            "    return x * (edge1 - edge0) + edge0;\n" +
            "}\n" +
            "\n" +
            "lowp vec4 anisotropicKuwahara(sampler2D tex, sampler2D directionInfoTex, sampler2D kern,\n" +
            "                              vec2 resolution, float radius, float sharpness, float alpha,\n" +
            "                              vec2 coord)\n" +
            "{\n");
    }
    
    private static void anisotropicKuwaharaPhaseBody1(StringBuilder stringBuilder, int n) {
        // Declares sectorRotMat, which phase 3 needs. This phase must therefore run before phase
        // 3.
        generalizedKuwaharaPhaseBody1(stringBuilder, n);
    }
    
    private static void anisotropicKuwaharaPhaseBody2(StringBuilder stringBuilder) {
        // Maps directionInfo.x from [0,1] to an angle in [-π/2, π/2] and uses directionInfo.y to
        // stretch one axis and shrink the other. With alpha 1, y = 0 gives a circle of radius
        // radius, and y = 1 gives axes of 2·radius and 0.5·radius. The clamps keep each factor
        // between 0.1 and 2.
        stringBuilder.append("" +
            "    \n" +
            "    vec4 directionInfo = texture2D(directionInfoTex, coord);\n" +
            "    directionInfo.x = rangeDenormalize(-M_PI_2, M_PI_2, directionInfo.x);\n" +
            "    \n" +
            "    float axisA = radius * clamp((alpha + directionInfo.y) / alpha, 0.1, 2.0);\n" +
            "    float axisB = radius * clamp(alpha / (alpha + directionInfo.y), 0.1, 2.0);\n" +
            "    \n" +
            "    float cosPi = cos(directionInfo.x);\n" +
            "    float sinPi = sin(directionInfo.x);\n" +
            "    \n" +
            "    mat2 ellipseRotationMat = mat2(cosPi, -sinPi, sinPi, cosPi);\n" +
            "    mat2 ellipseScaleMat = mat2(0.5/axisA, 0.0, 0.0, 0.5/axisB);\n" +
            "    mat2 ellipseSRMat = ellipseScaleMat * ellipseRotationMat;\n" +
            "    \n" +
            "    int maxX = int(sqrt(axisA*axisA * cosPi*cosPi + axisB*axisB * sinPi*sinPi));\n" +
            "    int maxY = int(sqrt(axisA*axisA * sinPi*sinPi + axisB*axisB * cosPi*cosPi));\n");
    }
    
    private static void anisotropicKuwaharaPhaseBody3(StringBuilder stringBuilder, int n) {
        // Like the circular loop but bounded by maxX and maxY, with offsets taken through
        // ellipseSRMat. y is negated before the transform, while the colour fetch uses +y.
        stringBuilder.append("    \n" +
                         "    {\n" +
                         "        for (int y = -maxY; y <= maxY; ++y) {\n" +
                         "            for (int x = -maxX; x <= maxX; ++x) {\n" +
                         "                vec2 offset = ellipseSRMat * vec2(x, -y);\n" +
                         "                if (dot(offset, offset) <= 0.25) {\n" +
                         "                    vec3 c = texture2D(tex, coord + vec2(x, y) / resolution).rgb;\n" +
                         "                    float w;\n");
                
        for(int i = 0;i < n;++i) {
            stringBuilder.append(String.format("" +
                         "                    w = texture2D(kern, vec2(.5, .5) + offset * sectorRotMat[%d])[0];\n" +
                         "                    m[%d] += vec4(c * w, w);\n" +
                         "                    s[%d] += c * c * w;\n" +
                         "", i, i, i));
        }
        
        stringBuilder.append("" +
                         "                }\n" +
                         "            }\n" +
                         "        }\n" +
                         "    }\n" +
                         "");
    }
    
    private static void anisotropicKuwaharaPhaseBody4(StringBuilder stringBuilder, int n) {
        generalizedKuwaharaPhaseBody3(stringBuilder, n);
    }
    
    private static void anisotropicKuwaharaPhaseEnd(StringBuilder stringBuilder, float texWidth, float texHeight, double radius, double sharpness, double alpha) {
        // Same as the generalized end phase except that radius is written with %f as a float, and
        // alpha is passed through to the function.
        stringBuilder.append(String.format(Locale.US, "" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 resolution = vec2(%f, %f);\n" +
            "    float radius = %f;\n" +
            "    float sharpness = %f;\n" +
            "    float alpha = %f;\n" +
            "    gl_FragColor = anisotropicKuwahara(texOrigin, texBlend, lookup1,\n" +
            "                                       resolution, radius, sharpness, alpha,\n" +
            "                                       v_texCoord);\n" +
            "}\n" +
            "\n", texWidth, texHeight, radius, sharpness, alpha));
    }
    
    // ------------------------------------------------------------------------
    
    private static void anisotropicKuwahara4Over8PhaseBegin(StringBuilder stringBuilder) {
        anisotropicKuwaharaPhaseBegin(stringBuilder);
    }

    private static void anisotropicKuwahara4Over8PhaseBody1(StringBuilder stringBuilder) {
        // Reuses the centre-pixel initialisation. This variant never reads sectorRotMat, so that
        // matrix is not declared.
        generalizedKuwahara4Over8PhaseBody1(stringBuilder);
    }

    private static void anisotropicKuwahara4Over8PhaseBody2(StringBuilder stringBuilder) {
        // Ellipse setup must come after the accumulator declarations and before the phase-3 loop,
        // which reads maxX, maxY and ellipseSRMat.
        anisotropicKuwaharaPhaseBody2(stringBuilder);
    }

    private static void anisotropicKuwahara4Over8PhaseBody3(StringBuilder stringBuilder) {
        // The half-disc mirrored walk of generalizedKuwahara4Over8PhaseBody2, with the square
        // bound replaced by the ellipse bounding box and offsets taken through ellipseSRMat. The
        // mirrored pixel at −p still pairs with the kernel fetch at −offset, because the transform
        // is linear.
        stringBuilder.append("" +
            "    \n" +
            "    {\n" +
            "        for (int y = 0; y <= maxY; ++y) {\n" +
            "            for (int x = -maxX; x <= maxX; ++x) {\n" +
            "                if (x <= 0 && y == 0)\n" +
            "                    continue;\n" +
            "                \n" +
            "                vec2 offset = ellipseSRMat * vec2(x, -y);\n" +
            "                if (dot(offset, offset) <= 0.25) {\n" +
            "                    vec4 w0123 = texture2D(kern, vec2(0.5, 0.5) + offset);\n" +
            "                    vec4 w4567 = texture2D(kern, vec2(0.5, 0.5) - offset);\n" +
            "                    \n" +
            "                    // 원의 윗부분\n" +
            "                    vec3 c = texture2D(tex, coord + vec2(x, y) / resolution).rgb;\n" +
            "                    vec3 cc = c * c;\n" +
            "                    m[0] += vec4(c * w0123[0], w0123[0]);\n" +
            "                    s[0] += cc * w0123[0];\n" +
            "                    m[1] += vec4(c * w0123[1], w0123[1]);\n" +
            "                    s[1] += cc * w0123[1];\n" +
            "                    m[2] += vec4(c * w0123[2], w0123[2]);\n" +
            "                    s[2] += cc * w0123[2];\n" +
            "                    m[3] += vec4(c * w0123[3], w0123[3]);\n" +
            "                    s[3] += cc * w0123[3];\n" +
            "                    \n" +
            "                    m[4] += vec4(c * w4567[0], w4567[0]);\n" +
            "                    s[4] += cc * w4567[0];\n" +
            "                    m[5] += vec4(c * w4567[1], w4567[1]);\n" +
            "                    s[5] += cc * w4567[1];\n" +
            "                    m[6] += vec4(c * w4567[2], w4567[2]);\n" +
            "                    s[6] += cc * w4567[2];\n" +
            "                    m[7] += vec4(c * w4567[3], w4567[3]);\n" +
            "                    s[7] += cc * w4567[3];\n" +
            "                    \n" +
            "                    // 원의 아랫부분\n" +
            "                    c = texture2D(tex, coord - vec2(x, y) / resolution).rgb;\n" +
            "                    cc = c * c;\n" +
            "                    m[4] += vec4(c * w0123[0], w0123[0]);\n" +
            "                    s[4] += cc * w0123[0];\n" +
            "                    m[5] += vec4(c * w0123[1], w0123[1]);\n" +
            "                    s[5] += cc * w0123[1];\n" +
            "                    m[6] += vec4(c * w0123[2], w0123[2]);\n" +
            "                    s[6] += cc * w0123[2];\n" +
            "                    m[7] += vec4(c * w0123[3], w0123[3]);\n" +
            "                    s[7] += cc * w0123[3];\n" +
            "                    \n" +
            "                    m[0] += vec4(c * w4567[0], w4567[0]);\n" +
            "                    s[0] += cc * w4567[0];\n" +
            "                    m[1] += vec4(c * w4567[1], w4567[1]);\n" +
            "                    s[1] += cc * w4567[1];\n" +
            "                    m[2] += vec4(c * w4567[2], w4567[2]);\n" +
            "                    s[2] += cc * w4567[2];\n" +
            "                    m[3] += vec4(c * w4567[3], w4567[3]);\n" +
            "                    s[3] += cc * w4567[3];\n" +
            "                }\n" +
            "            }\n" +
            "        }\n" +
            "    }\n" +
            "");
    }

    private static void anisotropicKuwahara4Over8PhaseBody4(StringBuilder stringBuilder) {
        // Phase 4 rather than phase 3, because the ellipse setup adds a phase. The eight-way blend
        // itself is the shared one.
        generalizedKuwaharaPhaseBody3(stringBuilder, 8);
    }

    private static void anisotropicKuwahara4Over8PhaseEnd(StringBuilder stringBuilder, float texWidth, float texHeight, double radius, double sharpness, double alpha) {
        anisotropicKuwaharaPhaseEnd(stringBuilder, texWidth, texHeight, radius, sharpness, alpha);
    }
}
