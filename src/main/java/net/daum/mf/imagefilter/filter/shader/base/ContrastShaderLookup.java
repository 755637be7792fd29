/*
 * Computes the gray lookup curve for one contrast setting; the subclasses for each value range
 * share it unchanged.
 */
package net.daum.mf.imagefilter.filter.shader.base;

/**
 * The one contrast curve behind ContrastShaderLookup_0_25 ... _126_150. ContrastShader splits the
 * shifted value (contrast + 50) across those classes; each of them answers with this getData.
 */
class ContrastShaderLookup {

	/**
	 * 256 ARGB gray entries: input level i maps to (i/255 - 0.5)·slope + 0.5, rounded and clamped.
	 * contrastValue is clamped to 0..150, i.e. contrast -50..100, which the slope
	 * tan((contrast/100 + 1)·π/4) turns into 0.41 (flatter), 1 at 50 (identity) and a near-step
	 * at 150.
	 */
	static int[] getData(int contrastValue) {
		int contrast = Math.max(0, Math.min(150, contrastValue)) - 50;
		double slope = Math.tan((contrast / 100.0 + 1.0) * Math.PI / 4.0);
		int[] curve = new int[256];
		for (int i = 0; i < 256; i++) {
			// Example: contrastValue 100 gives slope tan(3π/8) ≈ 2.414, and i 159 maps to 0.798,
			// which is level 204.
			double value = (i / 255.0 - 0.5) * slope + 0.5;
			int level = (int) Math.round(Math.max(0.0, Math.min(1.0, value)) * 255.0);
			// Alpha is 0xFF and the level fills all three channels, so level 204 becomes
			// 0xFFCCCCCC.
			curve[i] = 0xFF000000 | (level << 16) | (level << 8) | level;
		}
		return curve;
	}
}
