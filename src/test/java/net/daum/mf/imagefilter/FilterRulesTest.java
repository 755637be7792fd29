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
import java.util.Map;

import net.daum.mf.imagefilter.filter.shader.base.ColorBalanceShader;
import net.daum.mf.imagefilter.filter.shader.base.ContrastShader;
import net.daum.mf.imagefilter.filter.shader.base.VibranceShader;
import net.daum.mf.imagefilter.filter.shader.blend.ColorDodgeShader;
import net.daum.mf.imagefilter.filter.shader.blend.HueBlendingShader;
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

	private final MobileImageFilterLibrary library = MobileImageFilterLibrary.getInstance();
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

	private static int[] contrastCurve(int contrast) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("contrast", String.valueOf(contrast));
		ContrastShader shader = new ContrastShader();
		shader.initialize(params, 1, 10, 4);
		int[] curve = shader.getLookupData();
		assertEquals(256, curve.length);
		for (int i = 0; i < 256; i++) {
			curve[i] &= 0xFF;
			assertTrue(i == 0 || curve[i] >= curve[i - 1]);
		}
		return curve;
	}

	@Test
	public void contrastCurveIsIdentityAtZeroSteeperAboveFlatterBelowAndClamped() {
		int[] none = contrastCurve(0);
		for (int i = 0; i < 256; i++) {
			assertEquals(i, none[i]);
		}
		int[] more = contrastCurve(60);
		assertTrue(more[64] < 64 && more[192] > 192);
		int[] less = contrastCurve(-50);
		assertTrue(less[64] > 64 && less[192] < 192);
		assertEquals(contrastCurve(100)[40], contrastCurve(500)[40]);
		assertEquals(contrastCurve(-50)[40], contrastCurve(-90)[40]);
	}

	@Test
	public void blendChainIsFedChainResultOriginalPatternOrVignette() {
		FilterInfo info = new FilterInfo("rules", "R");
		info.addAttributedFilter("1", FilterConstant.STR_BASIC, null);
		info.addAttributedFilter("2", FilterConstant.STR_SCREEN, new String[]{"blendImage", "1"});
		info.addAttributedFilter("3", FilterConstant.STR_SCREEN, new String[]{"blendImagePattern", "0xFF643C0A", "alpha", "0.2"});
		info.addAttributedFilter("4", FilterConstant.STR_MULTIPLY, new String[]{"localImage", "vignette", "pattern", "1"});
		info.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL});
		info.addBlendChain("2", "2", new String[]{"1", FilterConstant.STR_FILTEREDRESULT, "1", FilterConstant.STR_ORIGINAL});
		info.addBlendChain("3", "3", new String[]{"2", FilterConstant.STR_FILTEREDRESULT});
		info.addBlendChain("4", "4", new String[]{"3", FilterConstant.STR_ORIGINAL});
		for (FilterInfoFilter filter : info.getAttributedFilters()) {
			info.getFilterListTable().put(filter.getId(), filter);
		}

		final List<Object[]> inputs = new ArrayList<Object[]>();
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
		assertEquals(3, inputs.size());
		assertEquals("1", inputs.get(0)[0]);
		assertSame(image, inputs.get(0)[1]);
		assertEquals("2", inputs.get(1)[0]);
		Bitmap pattern = (Bitmap) inputs.get(1)[1];
		assertEquals(0xFF643C0A, pattern.getPixel(9, 3));
		assertSame(image, inputs.get(2)[0]);
		Bitmap vignette = (Bitmap) inputs.get(2)[1];
		assertEquals(10, vignette.getWidth());
		assertTrue((vignette.getPixel(5, 2) & 0xFF) > (vignette.getPixel(0, 0) & 0xFF));
	}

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
		unknownModule.addAttributedFilter("1", "nope", null);
		unknownModule.addFilterChain("1", null, new String[]{"1", FilterConstant.STR_ORIGINAL});
		assertNull(filterWith(unknownModule, image));

		FilterInfo oneBlend = new FilterInfo("fail2", "F2");
		oneBlend.addAttributedFilter("1", FilterConstant.STR_SCREEN, new String[]{"blendImage", "1"});
		oneBlend.addBlendChain("1", "1", new String[]{"1", FilterConstant.STR_ORIGINAL});
		assertNull(filterWith(oneBlend, image));

		FilterInfo noParams = new FilterInfo("fail3", "F3");
		noParams.addAttributedFilter("1", FilterConstant.STR_SCREEN, null);
		noParams.addBlendChain("1", "1", new String[]{"1", FilterConstant.STR_ORIGINAL, "1", FilterConstant.STR_ORIGINAL});
		assertNull(filterWith(noParams, image));

		// Wider than the GPU's maximum texture size.
		assertNull(library.filterSyncWithImage(Bitmap.createBitmap(4097, 1, Bitmap.Config.ARGB_8888), "0"));

		// A failed run still releases the renderer.
		final boolean[] cleared = {false};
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
		Map<String, String> highlight = new HashMap<String, String>();
		highlight.put("tone", "highlight");
		ColorBalanceShader toned = new ColorBalanceShader();
		toned.initialize(highlight, 1, 10, 4);
		ColorBalanceShader untoned = new ColorBalanceShader();
		untoned.initialize(null, 1, 10, 4);
		assertEquals(toned.getFragmentShader(), untoned.getFragmentShader());

		Map<String, String> params = new HashMap<String, String>();
		params.put("vibrance", "-0.5");
		VibranceShader vibrance = new VibranceShader();
		vibrance.initialize(params, 1, 10, 4);
		assertTrue(vibrance.getFragmentShader().contains("mix(vec3(luma), color.rgb, 1.0 + -0.500000 * lumaMask), color.a)"));

		HueBlendingShader hue = new HueBlendingShader();
		hue.initialize(null, 1, 10, 4);
		// A computed hue of 0 (red, gray) stays 0, or it lands in the magenta sector.
		assertTrue(hue.getFragmentShader().contains("if (h < 0.0)"));

		ColorDodgeShader dodge = new ColorDodgeShader();
		dodge.initialize(new HashMap<String, String>(), 1, 10, 4);
		// A white blend over black would be 0 / 0.
		assertFalse(dodge.getFragmentShader().contains("origin / (vec4(1.0) - blend)"));
		assertTrue(dodge.getFragmentShader().contains("origin / max(vec4(1.0) - blend, "));
	}

	@Test
	public void rendererPoolsAResultItReplacesOnMoveAndKeepsAResultMovedOntoItsOwnTag() {
		GLRenderer renderer = new GLRenderer();
		renderer.onSurfaceCreated(null, null);
		assertTrue(renderer.loadFilter(FilterConstant.STR_BASIC, 10, 4, null));
		renderer.setTextures(image);
		renderer.render("a");
		renderer.setTextures(image);
		int replaced = renderer.render("b");
		renderer.moveTextureTargetIdToChainId("a", "b");
		renderer.setTextures(image);
		assertEquals(replaced, renderer.render("c"));

		renderer.moveTextureTargetIdToChainId("c", "c");
		assertTrue(renderer.setTextures("c"));
		renderer.clearAll();
	}
}
