/*
 * Exercises the image filter library under Robolectric. It covers the contrast shader's lookup
 * curve and the images each blend chain is given: the chain result, the original, a solid pattern
 * or a generated vignette. It also checks that a failing chain, an oversized image or missing
 * parameters yield null, how the renderer pools its textures, and the text of the generated shader
 * sources. Every test runs with the library singleton initialized in setUp and finalized in
 * tearDown, on a 10x4 bitmap filled with a single colour. filterWith registers a FilterInfo only
 * for the length of one filtering call.
 */
package net.daum.mf.imagefilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.daum.mf.imagefilter.filter.shader.BasicShader;
import net.daum.mf.imagefilter.filter.shader.base.ColorBalanceShader;
import net.daum.mf.imagefilter.filter.shader.base.ContrastShader;
import net.daum.mf.imagefilter.filter.shader.base.VibranceShader;
import net.daum.mf.imagefilter.filter.shader.blend.ColorDodgeShader;
import net.daum.mf.imagefilter.filter.shader.blend.HueBlendingShader;
import net.daum.mf.imagefilter.filter.shader.blend.SoftLightShader;
import net.daum.mf.imagefilter.filter.shader.blend.VividLightShader;
import net.daum.mf.imagefilter.filter.shader.edgedetector.EdgeShader;
import net.daum.mf.imagefilter.filter.shader.mask.GaussianBlurShader;
import net.daum.mf.imagefilter.filter.shader.mask.HighPassShader;
import net.daum.mf.imagefilter.filter.shader.mask.LensBlurShader;
import net.daum.mf.imagefilter.filter.shader.mask.MedianShader;
import net.daum.mf.imagefilter.filter.shader.mask.MosaicShader;
import net.daum.mf.imagefilter.filter.shader.mask.SeparableGaussianBlurShader;
import net.daum.mf.imagefilter.filter.shader.mask.SharpeningShader;
import net.daum.mf.imagefilter.filter.shader.mask.SurfaceBlurShader;
import net.daum.mf.imagefilter.filter.shader.special.BloomShader;
import net.daum.mf.imagefilter.filter.shader.special.FrostShader;
import net.daum.mf.imagefilter.filter.shader.special.NightVisionShader;
import net.daum.mf.imagefilter.filter.shader.special.OilPaintShader;
import net.daum.mf.imagefilter.filter.shader.special.PolkaDotShader;
import net.daum.mf.imagefilter.filter.shader.special.RGBAberrationShader;
import net.daum.mf.imagefilter.filter.shader.special.SketchShader;
import net.daum.mf.imagefilter.filter.shader.special.kuwahara.AKuwaharaShader;
import net.daum.mf.imagefilter.filter.shader.special.kuwahara.GKuwaharaShader;
import net.daum.mf.imagefilter.filter.shader.special.kuwahara.KuwaharaShader;
import net.daum.mf.imagefilter.filterChain.FilterConstant;
import net.daum.mf.imagefilter.filterChain.FilterListData;
import net.daum.mf.imagefilter.loader.FilterInfo;
import net.daum.mf.imagefilter.loader.FilterInfoFilter;
import net.daum.mf.imagefilter.renderer.MixFilterProcess;
import net.daum.mf.imagefilter.renderer.RendererParam;
import net.daum.mf.imagefilter.renderer.gl.GLRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules the filter jobs rest on: the contrast curve, what a blend chain is fed, and failure.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

	/**
	 * The library is a shared singleton, so setUp and tearDown bracket every test with initialize
	 * and finalize.
	 */
	private final MobileImageFilterLibrary library = MobileImageFilterLibrary.getInstance();
	/**
	 * Created for each test instance; setUp fills it with one colour before every test.
	 */
	private final Bitmap image = Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp() {
		library.initializeLibrary();
		image.eraseColor(0xFF336699);
	}

	@After
	public void tearDown() {
		library.finalizeLibrary();
	}

	/**
	 * Builds a ContrastShader with only the contrast parameter and returns its 256 lookup entries,
	 * each reduced to its low byte and checked to never fall below the previous entry.
	 */
	private static int[] contrastCurve(int contrast) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("contrast", String.valueOf(contrast));
		ContrastShader shader = new ContrastShader();
		// The last two arguments match the test bitmap's width and height.
		shader.initialize(params, 1, 10, 4);
		int[] curve = shader.getLookupData();
		assertEquals(256, curve.length);
		for (int i = 0; i < 256; i++) {
			// Only the low byte is kept, so each entry compares as a value from 0 to 255.
			curve[i] &= 0xFF;
			assertTrue(i == 0 || curve[i] >= curve[i - 1]);
		}
		return curve;
	}

	@Test
	public void contrastCurveIsIdentityAtZeroSteeperAboveFlatterBelowAndClamped() {
		int[] none = contrastCurve(0);
		for (int i = 0; i < 256; i++) {
			// At zero contrast the curve is the identity, so entry i holds i.
			assertEquals(i, none[i]);
		}
		int[] more = contrastCurve(60);
		// Positive contrast pushes values away from the middle (64 lower, 192 higher); negative
		// contrast pulls them toward it.
		assertTrue(more[64] < 64 && more[192] > 192);
		int[] less = contrastCurve(-50);
		assertTrue(less[64] > 64 && less[192] < 192);
		// Contrast is clamped at both ends, so 500 gives the same entry as 100 and -90 the same as
		// -50.
		assertEquals(contrastCurve(100)[40], contrastCurve(500)[40]);
		assertEquals(contrastCurve(-50)[40], contrastCurve(-90)[40]);
	}

	@Test
	public void blendChainIsFedChainResultOriginalPatternOrVignette() {
		// Builds the filter by hand. Chain 1 runs a basic pass on the original. Blend chain 2
		// pairs chain 1's result with the original. Blend chain 3 screens chain 2's result with a
		// solid pattern at alpha 0.2. Blend chain 4 multiplies the original with a generated
		// vignette.
		FilterInfo info = new FilterInfo("rules", "R");
		info.addAttributedFilter("1", FilterConstant.STR_BASIC, null);
		info.addAttributedFilter("2", FilterConstant.STR_SCREEN, new String[]{"blendImage", "1"});
		info.addAttributedFilter("3", FilterConstant.STR_SCREEN, new String[]{"blendImagePattern", "0xFF643C0A", "alpha", "0.2"});
		info.addAttributedFilter("4", FilterConstant.STR_MULTIPLY, new String[]{"localImage", "vignette", "pattern", "1"});
		info.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL});
		info.addBlendChain("2", "2", new String[]{"1", FilterConstant.STR_FILTEREDRESULT, "1", FilterConstant.STR_ORIGINAL});
		info.addBlendChain("3", "3", new String[]{"2", FilterConstant.STR_FILTEREDRESULT});
		info.addBlendChain("4", "4", new String[]{"3", FilterConstant.STR_ORIGINAL});
		// Fills the filter list table with each attributed filter under its own id before the run.
		for (FilterInfoFilter filter : info.getAttributedFilters()) {
			info.getFilterListTable().put(filter.getId(), filter);
		}

		final List<Object[]> inputs = new ArrayList<Object[]>();
		// Records the pair given to each two-argument setTextures call, then passes it on, so the
		// test sees what every blend step was fed.
		GLRenderer renderer = new GLRenderer() {
			@Override
			public boolean setTextures(String targetTag, Bitmap blendImage) {
				inputs.add(new Object[]{targetTag, blendImage});
				return super.setTextures(targetTag, blendImage);
			}

			@Override
			public boolean setTextures(Bitmap targetImage, Bitmap blendImage) {
				inputs.add(new Object[]{targetImage, blendImage});
				return super.setTextures(targetImage, blendImage);
			}
		};
		RendererParam param = new RendererParam();
		param.setOriginalImage(image);
		param.setFilterInfo(info);
		MixFilterProcess process = new MixFilterProcess();
		process.setRenderWithParam(renderer, param);
		Bitmap result = process.imageFiltered();

		assertNotNull(result);
		// Only the two-argument overloads are recorded, which gives one entry for each of the
		// three blend chains.
		assertEquals(3, inputs.size());
		assertEquals("1", inputs.get(0)[0]);
		assertSame(image, inputs.get(0)[1]);
		assertEquals("2", inputs.get(1)[0]);
		Bitmap pattern = (Bitmap) inputs.get(1)[1];
		// The pattern carries the configured colour even at the bottom-right pixel (9, 3), so it
		// covers the full 10x4 image.
		assertEquals(0xFF643C0A, pattern.getPixel(9, 3));
		assertSame(image, inputs.get(2)[0]);
		Bitmap vignette = (Bitmap) inputs.get(2)[1];
		assertEquals(10, vignette.getWidth());
		// The vignette has the same width as the image and is brighter in its low byte at the
		// centre (5, 2) than at the corner (0, 0).
		assertTrue((vignette.getPixel(5, 2) & 0xFF) > (vignette.getPixel(0, 0) & 0xFF));
	}

	/**
	 * Registers the info under its id for this one call only; finally removes it even when
	 * filtering throws, so later tests never see it.
	 */
	private Bitmap filterWith(FilterInfo info, Bitmap bitmap) {
		FilterListData.FILTER_LIST_DATA.put(info.getId(), info);
		try {
			return library.filterSyncWithImage(bitmap, info.getId());
		} finally {
			FilterListData.FILTER_LIST_DATA.remove(info.getId());
		}
	}

	@Test
	public void failedChainGivesNull() {
		FilterInfo unknownModule = new FilterInfo("fail1", "F1");
		// The module name "nope" matches no known filter.
		unknownModule.addAttributedFilter("1", "nope", null);
		unknownModule.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL});
		assertNull(filterWith(unknownModule, image));

		FilterInfo oneBlend = new FilterInfo("fail2", "F2");
		// The blend chain lists a single input pair.
		oneBlend.addAttributedFilter("1", FilterConstant.STR_SCREEN, new String[]{"blendImage", "1"});
		oneBlend.addBlendChain("1", "1", new String[]{"1", FilterConstant.STR_ORIGINAL});
		assertNull(filterWith(oneBlend, image));

		FilterInfo noParams = new FilterInfo("fail3", "F3");
		noParams.addAttributedFilter("1", FilterConstant.STR_SCREEN, null);
		// The blend chain has both input pairs but the screen filter has no parameters.
		noParams.addBlendChain("1", "1", new String[]{"1", FilterConstant.STR_ORIGINAL, "1", FilterConstant.STR_ORIGINAL});
		assertNull(filterWith(noParams, image));

		// Wider than the GPU's maximum texture size.
		assertNull(library.filterSyncWithImage(Bitmap.createBitmap(4097, 1, Bitmap.Config.ARGB_8888), "0"));

		// A failed run still releases the renderer.
		final boolean[] cleared = {false};
		// Records whether clearAll ran, so the test can tell that the renderer was released after
		// the run failed.
		GLRenderer renderer = new GLRenderer() {
			@Override
			public void clearAll() {
				cleared[0] = true;
				super.clearAll();
			}
		};
		RendererParam param = new RendererParam();
		param.setOriginalImage(image);
		param.setFilterInfo(unknownModule);
		MixFilterProcess process = new MixFilterProcess();
		process.setRenderWithParam(renderer, param);
		assertNull(process.imageFiltered());
		assertTrue(cleared[0]);
	}

	@Test
	public void shaderSourcesFallBackToHighlightKeepAlphaRedHueAndFiniteDodge() {
		// Leaving the tone out gives exactly the same source as asking for highlight.
		assertEquals(source(new ColorBalanceShader(), "tone", "highlight"), source(new ColorBalanceShader()));

		// -0.5 is written with six decimals, and the result keeps the input's alpha.
		assertTrue(source(new VibranceShader(), "vibrance", "-0.5").contains("mix(vec3(luma), color.rgb, 1.0 + -0.500000 * lumaMask), color.a)"));

		// A computed hue of 0 (red, gray) stays 0, or it lands in the magenta sector.
		assertTrue(source(new HueBlendingShader()).contains("if (h < 0.0)"));

		// A white blend over black would be 0 / 0.
		String dodge = source(new ColorDodgeShader());
		assertFalse(dodge.contains("origin / (vec4(1.0) - blend)"));
		assertTrue(dodge.contains("origin / max(vec4(1.0) - blend, "));
	}

	@Test
	public void rendererPoolsAResultItReplacesOnMoveAndKeepsAResultMovedOntoItsOwnTag() {
		GLRenderer renderer = new GLRenderer();
		// Runs the surface setup before any filter is loaded; null arguments are enough here.
		renderer.onSurfaceCreated(null, null);
		assertTrue(renderer.loadFilter(FilterConstant.STR_BASIC, 10, 4, null));
		renderer.setTextures(image);
		renderer.render("a");
		renderer.setTextures(image);
		int replaced = renderer.render("b");
		// Moving a onto chain id b replaces b's result, and the texture b held goes back to the
		// pool.
		renderer.moveTextureTargetIdToChainId("a", "b");
		renderer.setTextures(image);
		// The next render must reuse that pooled texture, so it returns the same id that b's
		// render returned.
		assertEquals(replaced, renderer.render("c"));

		// Moving a result onto its own tag must keep it, so setTextures("c") still finds a texture
		// afterwards.
		renderer.moveTextureTargetIdToChainId("c", "c");
		assertTrue(renderer.setTextures("c"));
		renderer.clearAll();
	}

	/**
	 * Reads the arguments as key, value pairs and returns the vertex source followed by the
	 * fragment source.
	 */
	private static String source(BasicShader shader, String... params) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		shader.initialize(map, 1, 10, 4);
		return shader.getVertexShader() + shader.getFragmentShader();
	}

	private static void assertDecimalPoints(BasicShader shader, String... params) {
		// A digit, then a comma, then a digit means a number was written with a decimal comma, for
		// example "0,300000" instead of "0.300000".
		assertFalse(shader.getClass().getSimpleName(), Pattern.compile("\\d,\\d").matcher(source(shader, params)).find());
	}

	@Test
	public void shaderSourcesKeepDecimalPointsUnderADecimalCommaLocale() {
		Locale locale = Locale.getDefault();
		// The German locale uses a decimal comma, so any locale-dependent number formatting would
		// show up; finally restores the previous default for the tests that follow.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertDecimalPoints(new SoftLightShader(), "alpha", "0.3");
			assertDecimalPoints(new VividLightShader(), "alpha", "0.3");
			assertDecimalPoints(new EdgeShader());
			assertDecimalPoints(new ColorBalanceShader(), "tone", "shadow", "red", "0", "green", "0", "blue", "20");
			assertDecimalPoints(new ColorBalanceShader(), "tone", "mid", "red", "-40", "green", "-10", "blue", "15");
			assertDecimalPoints(new ColorBalanceShader(), "tone", "highlight", "red", "15", "green", "-5", "blue", "0");
			assertDecimalPoints(new GaussianBlurShader());
			assertDecimalPoints(new HighPassShader());
			assertDecimalPoints(new LensBlurShader());
			assertDecimalPoints(new MedianShader());
			assertDecimalPoints(new MosaicShader());
			assertDecimalPoints(new SeparableGaussianBlurShader(), "radius", "6.0", "offsetMultiplierX", "1.0", "offsetMultiplierY", "0.0");
			assertDecimalPoints(new SharpeningShader());
			assertDecimalPoints(new SurfaceBlurShader(), "radius", "3", "threshold", "10");
			assertDecimalPoints(new BloomShader());
			assertDecimalPoints(new SketchShader());
			assertDecimalPoints(new FrostShader());
			assertDecimalPoints(new NightVisionShader());
			assertDecimalPoints(new OilPaintShader());
			assertDecimalPoints(new PolkaDotShader());
			assertDecimalPoints(new RGBAberrationShader());
			assertDecimalPoints(new KuwaharaShader(), "radius", "5");
			assertDecimalPoints(new GKuwaharaShader(), "radius", "5", "sharpness", "8.0", "sectorCount", "8");
			assertDecimalPoints(new GKuwaharaShader(), "radius", "5", "sharpness", "8.0", "sectorCount", "4");
			assertDecimalPoints(new AKuwaharaShader(), "radius", "5.0", "sharpness", "8.0", "sectorCount", "8");
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void maskShaderSourcesAreWholeAndSampleAlongTheRightAxes() {
		String highPass = source(new HighPassShader());
		// Stripping everything except opening braces and brackets, and then everything except
		// closing ones, must leave two strings of equal length, so the source has no unclosed
		// block.
		assertEquals(highPass.replaceAll("[^{\\[]", "").length(), highPass.replaceAll("[^}\\]]", "").length());
		// The X offset is scaled by i and the Y offset by j, so each loop variable moves along its
		// own axis.
		assertTrue(highPass.contains("vec2(pixelOffsetX * i, pixelOffsetY * j)"));

		String mosaic = source(new MosaicShader());
		// The mosaic cell size is scaled by the X offset on one axis and by the Y offset on the
		// other.
		assertTrue(mosaic.contains("sizeX = mosaicSize * offX;") && mosaic.contains("sizeY = mosaicSize * offY;"));

		// The band's ends are scaled by one image side, and the near side's level runs 0 to 6 over start.
		String lensBlur = source(new LensBlurShader(), "type", "2");
		Matcher start = Pattern.compile("start = start_point / (.+);").matcher(lensBlur);
		Matcher end = Pattern.compile("end = end_point / (.+);").matcher(lensBlur);
		assertTrue(start.find() && end.find());
		// Both ends of the band must be divided by the same image side.
		assertEquals(start.group(1), end.group(1));
		// Matches both level expressions, one for x and one for y, and requires each to divide by
		// start over 6.0.
		Matcher level = Pattern.compile("\\(start - [xy]\\) / \\((\\w+) / 6\\.0\\)").matcher(lensBlur);
		for (int sides = 0; sides < 2; sides++) {
			assertTrue(level.find());
			assertEquals("start", level.group(1));
		}

		// Green and blue decide only among equal reds (and greens), so the sort has one order.
		String median = source(new MedianShader());
		// A later channel decides only when the earlier channels are equal, so the comparison
		// gives one consistent order.
		assertTrue(median.contains("c1.x == c2.x && c1.y > c2.y") && median.contains("c1.x == c2.x && c1.y == c2.y && c1.z > c2.z"));
	}
}
