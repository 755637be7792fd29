/*
 * Checks PreferenceUtils in two ways. Values written under an empty name must read back through
 * the string, int, boolean and long getters. After deleteSharedPreference, earlier keys must stay
 * gone even once something new has been written.
 */
package net.daum.android.pix2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {
	/**
	 * Initialized for each test instance, after Robolectric has set up the application.
	 */
	Context context = RuntimeEnvironment.getApplication();

	/** Values put under an empty name (the default preferences) are read back under it, by every typed getter. */
	@Test
	public void emptyNameReadsWhatItWrote() {
		// The overload is chosen by the value's type, so each of these four calls stores a
		// different kind of value.
		PreferenceUtils.putSharedPreference(context, "", "s", "text");
		PreferenceUtils.putSharedPreference(context, "", "i", 7);
		PreferenceUtils.putSharedPreference(context, "", "b", true);
		PreferenceUtils.putSharedPreference(context, "", "l", 8L);
		assertEquals("text", PreferenceUtils.getSharedPreference(context, "", "s", null));
		assertEquals(7, PreferenceUtils.getIntegerSharedPreference(context, "", "i", 0));
		assertTrue(PreferenceUtils.getBooleanSharedPreference(context, "", "b", false));
		assertEquals(8L, PreferenceUtils.getLongSharedPreference(context, "", "l", 0L));
	}

	/** Deleted preferences stay deleted, also after the next write. */
	@Test
	public void deleteDropsLoadedValues() {
		PreferenceUtils.putSharedPreference(context, "old", "value");
		// The delete must report success.
		assertTrue(PreferenceUtils.deleteSharedPreference(context));
		PreferenceUtils.putSharedPreference(context, "new", "value");
		// If the deleted values lingered anywhere the next write draws on, "old" would have come
		// back with the write above; the null read shows that it did not.
		assertNull(PreferenceUtils.getSharedPreference(context, "old", null));
	}
}
