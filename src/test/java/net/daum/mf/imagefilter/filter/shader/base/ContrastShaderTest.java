package net.daum.mf.imagefilter.filter.shader.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContrastShaderTest {

	/**
	 * How far the curve pushes levels away from middle gray, summed over all inputs.
	 */
	private static int spread(int[] curve) {
		int sum = 0;
		for (int level : curve) {
			sum += Math.abs(2 * (level & 0xFF) - 255);
		}
		return sum;
	}

	@Test
	public void curveIsIdentityAtZeroMonotonicAndStrongerAwayFromZero() {
		ContrastShader shader = new ContrastShader();
		int[] identity = shader.contrastGetLookupData(0);
		assertEquals(256, identity.length);
		for (int i = 0; i < 256; i++) {
			assertEquals(i, identity[i] & 0xFF);
		}

		int previousSpread = -1;
		for (int contrast = -60; contrast <= 110; contrast += 10) {
			int[] curve = shader.contrastGetLookupData(contrast);
			assertEquals(256, curve.length);
			for (int i = 1; i < 256; i++) {
				assertTrue((curve[i] & 0xFF) >= (curve[i - 1] & 0xFF));
			}
			int spread = spread(curve);
			if (contrast > -50 && contrast <= 100) {
				assertTrue("contrast " + contrast, spread > previousSpread);
			}
			previousSpread = spread;
		}
	}
}
