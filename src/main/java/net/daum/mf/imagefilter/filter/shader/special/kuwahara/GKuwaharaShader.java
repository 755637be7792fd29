/*
 * Configures a Kuwahara filter from radius, sharpness and sectorCount parameters, defaulting to 5,
 * 8.0 and 8. The shader text and the lookup image both branch on sectorCount, so a count of 8
 * selects the 4-over-8 helpers for both and any other count selects the general ones.
 */
package net.daum.mf.imagefilter.filter.shader.special.kuwahara;

import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.BasicShader;

/**
 * 일반 kuwahara 쉐이더
 * 
 *
 */
public class GKuwaharaShader extends BasicShader {
	/**
	 * Parsed with Integer.parseInt, so a value such as "5.0" throws NumberFormatException, unlike
	 * the double radius of AKuwaharaShader.
	 */
	private int radius;
	private double sharpness;
	private int sectorCount;
	private static int kernelWidth = 32;
	private static double smoothing = 0.33;
	
	@Override
	public void initialize(Map<String,String> params, int program, int width, int height) {
		super.initialize(params, program, width, height);
		
		radius = 5;
		sharpness = 8.0;
		sectorCount = 8;
		
		if (params != null) {
			String radiusValue = params.get("radius");
			String sharpnessValue = params.get("sharpness");
			String sectorCountValue = params.get("sectorCount");

			if (radiusValue != null) {
				radius = Integer.parseInt(radiusValue);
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
		// A count of 8 takes the dedicated 4-over-8 path, and getLookupData makes the same test,
		// so changing one branch means changing the other to keep shader and kernel image in step.
		if (sectorCount == 8) {
			result = KuwaharaUtils.generalizedKuwahara4Over8ShaderString(width, height, radius, sharpness);
		} else {
			result = KuwaharaUtils.generalizedKuwaharaShaderString(width, height, radius, sharpness, sectorCount);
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
