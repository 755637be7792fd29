/*
 * Checks the template model in two ways: the built-in default category's first entry, and a
 * template parsed from JSON with Gson. The JSON case covers key mapping, the image path a sticker
 * builds from the template's base pixel size, and the defaults a sticker gets when its JSON gives
 * only an image.
 */
package net.daum.android.pix2.template.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {

	/** Page 0 of the template pager: "Word", no stickers, saved at 1280 px. */
	@Test
	public void originalTemplate() {
		// Entry 0 of the default category is the original template, the one with no stickers.
		Template t = TemplateCategory.makeDefaultCategory().getTemplates().get(0);
		assertTrue(t.isOriginal());
		assertEquals("-", t.getId());
		assertEquals("Word", t.getName());
		assertEquals("", t.getHashtag());
		assertEquals(1280, t.getBase_pixel());
		assertNull(t.getStickers());
	}

	/** JSON keys map onto the model; missing colour and opacity fall back to white and 1. */
	@Test
	public void parsesTemplateJson() {
		Template t = new Gson().fromJson("{\"id\":\"A01\",\"name\":\"Love\",\"hashtag\":\"love\",\"base_pixel\":1280,"
				+ "\"is_new\":true,\"generated\":true,\"stickers\":[{\"image\":\"heart\",\"x\":0.5,\"y\":0.25,\"color\":\"#FF0000\","
				+ "\"opacity\":0.5,\"movable\":true,\"touch_down_check\":true,\"color_changable\":true},{\"image\":\"star\"}]}", Template.class);
		assertEquals("love", t.getHashtag());
		assertTrue(t.isNew());
		assertFalse(t.isOriginal());
		assertFalse(t.isGenerated());
		Sticker heart = t.getStickers().get(0);
		// The path joins the base pixel size and the image name, so 1280 and "heart" give
		// "template/1280/heart.png".
		assertEquals("template/1280/heart.png", heart.getImagePath(t.getBase_pixel()));
		assertEquals(0.25f, heart.getY(), 0f);
		// "#FF0000" parses to the opaque int 0xFFFF0000, alpha byte included.
		assertEquals(0xFFFF0000, heart.getColor());
		assertEquals(0.5f, heart.getOpacity(), 0f);
		assertTrue(heart.isMovable() && heart.isTouchDownCheck() && heart.isColorChangable());
		Sticker star = t.getStickers().get(1);
		// The star sticker gives only an image, so every other field takes its default: opaque
		// white, opacity 1 and all three flags false.
		assertEquals(0xFFFFFFFF, star.getColor());
		assertEquals(1f, star.getOpacity(), 0f);
		assertFalse(star.isMovable() || star.isTouchDownCheck() || star.isColorChangable());
	}
}
