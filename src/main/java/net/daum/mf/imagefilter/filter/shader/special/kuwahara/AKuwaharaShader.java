/*
 * Configures a Kuwahara filter driven by KuwaharaUtils. initialize fills radius, sharpness and
 * sectorCount from parameters. getFragmentShader and getLookupData both branch on sectorCount, so
 * the shader source and the kernel lookup image come from matching variants.
 */
package net.daum.mf.imagefilter.filter.shader.special.kuwahara;

import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * 비등방성 kuwahara 쉐이더
 * 
 *
 */
public class AKuwaharaShader extends BasicShader {
	private double radius;
	private double sharpness;
	private int sectorCount;
	/**
	 * Shared by every instance, and getLookupDataWidth returns it, so the reported lookup width
	 * always matches the kernel size passed to KuwaharaUtils.
	 */
	private static int kernelWidth = 32;
	private static double smoothing = 0.33;
	
	@Override
	public void initialize(Map<String,String> params, int program, int width, int height) {
		super.initialize(params, program, width, height);
		
		// Defaults are set before params are read, so a null map or any missing key keeps them,
		// while malformed numbers throw NumberFormatException.
		radius = 5.0;
		sharpness = 8.0;
		sectorCount = 8;

		if (params != null) {
			String radiusValue = params.get("radius");
			String sharpnessValue = params.get("sharpness");
			String sectorCountValue = params.get("sectorCount");

			if (radiusValue != null) {
				radius = Double.parseDouble(radiusValue);
			}
			
			if (sharpnessValue != null) {
				sharpness = Double.parseDouble(sharpnessValue);
			}
			
			if (sectorCountValue != null) {
				sectorCount = Integer.parseInt(sectorCountValue);
			}
		}
	}
	
	@Override
	public String getFragmentShader() {
		String result = "";
		if (sectorCount == 8) {
			result = KuwaharaUtils.anisotropicKuwahara4Over8ShaderString(width, height, radius, sharpness, 1.0);
		} else {
			result = KuwaharaUtils.anisotropicKuwaharaShaderString(width, height, radius, sharpness, 1.0, sectorCount);
		}
		return result;
	}
	
	@Override
	public int[] getLookupData() {
		int[] lookupData = null;
		if (sectorCount == 8) {
			lookupData = KuwaharaUtils.kernel4Over8Image(kernelWidth, smoothing);
		} else {
			lookupData = KuwaharaUtils.kernelImage(kernelWidth, 0, sectorCount, smoothing);
		}
		return lookupData;
	}
	
	@Override
	public int getLookupDataWidth() {
		return kernelWidth;
	}

}
