/*
 * Exercises the save panel end to end. It checks the saved file's size and pixels, the media store
 * row and the analytics log; the failure toast; the rate dialog after a successful save or share;
 * and the buttons that leave for the home screen or a web page.
 */
package net.daum.android.pix2.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.facebook.AccessToken;
import com.kskkbys.rate.RateThisApp;

import java.io.File;
import java.util.Collections;
import java.util.Date;

import net.daum.android.pix2.R;
import net.daum.android.pix2.activity.MainActivity;
import net.daum.android.pix2.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The save row, the rate dialog after a save, and the panel's ways home. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareTest extends PixScreen {

	/**
	 * Compares the three low bytes (blue, green, red) separately, each within 12; alpha is
	 * ignored, so a colour decoded from a compressed save still matches.
	 */
	static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 12);
		}
	}

	@Test
	public void saveBlendsFilterAndDrawsStickers() throws Exception {
		pickTemplate(0); // Love: heart 300x270, colour #E64E59, at x 0.5 y 0.3 of 1280
		pickFilter(1);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.filter_strength_seekbar);
		// Calls the listener directly with progress 128, about half of 255, as a user drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 128, true);
		tapShare(0);
		waitForStatus(activity.getString(R.string.save_status_success));

		File[] files = new File(BitmapUtils.getFolderString()).listFiles();
		// The pix folder must hold exactly the one saved file.
		assertEquals(1, files.length);
		Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(1280, saved.getWidth());
		// The heart's centre at full 1280 scale: 490 + 300/2 = 640 and 303 + 270/2 = 438.
		assertColor(0xE64E59, saved.getPixel(490 + 150, 303 + 135));
		// Outside the heart the (unchanged, GPU stand-in) filtered photo blended over the photo: the photo.
		Bitmap photo = BitmapFactory.decodeFile(SEA);
		// Trace for saved pixel (640, 100): x = 60 + 640 * 360 / 1280 = 240 and y = 100 * 360 /
		// 1280 = 28 after integer division, so 1280 output pixels cover 360 photo pixels starting
		// 60 in.
		assertColor(photo.getPixel(60 + 640 * 360 / 1280, 100 * 360 / 1280), saved.getPixel(640, 100));
		Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.Images.ImageColumns.DATA + "=?", new String[] {files[0].getPath()}, null);
		// The save also inserts a media store row for the file's path.
		assertEquals(1, row.getCount());
		boolean ga = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv3")) {
			// One log line on the analytics tag must carry both the Save action and the Love
			// template's label.
			ga |= item.msg.contains("&ea=Save") && item.msg.contains("&el=G01_Love");
		}
		assertTrue(ga);
	}

	@Test
	public void failedSaveSaysSo() throws Exception {
		new File(BitmapUtils.getFolderString()).createNewFile(); // a file where the pix folder goes
		pickTemplate(0);
		tapShare(0);
		// A save failure shows up as a toast with the fail text, not as a status line.
		waitFor(() -> activity.getString(R.string.save_status_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rateDialogAfterPlainSaveWhenDue() throws Exception {
		for (int i = 0; i < 10; i++) {
			RateThisApp.onStart(activity); // ten launches make it due
		}
		pickTemplate(0);
		tapShare(2); // saves first, then asks for the Facebook comment: no rate dialog over it
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(activity.getString(R.string.share_comment_title_format, "facebook"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// A current access token with a publish permission and an expiry of Long.MAX_VALUE lets
		// the share go ahead after the comment dialog is confirmed.
		AccessToken.setCurrentAccessToken(new AccessToken("t", Collections.singleton("publish_actions"), new Date(Long.MAX_VALUE)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStatus(activity.getString(R.string.save_status_share_success, "Facebook"));
		// The rate dialog comes only after the share has succeeded.
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate this app", shadowOf(rate).getTitle());
		assertNotNull(rate.getWindow().getAttributes().token); // on the activity's window, as a device needs
		// Clears the recorded dialogs so the last wait sees only a dialog shown after this point.
		ShadowAlertDialog.reset();
		pickTemplate(1);
		tapShare(0);
		// A plain save, row 0, brings up the rate dialog too.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Rate this app".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void listButtonAndLastRowGoHomeAskingWhenEdited() throws Exception {
		activity.findViewById(R.id.btn_list).performClick();
		// With nothing edited, the list button goes home at once without asking.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		pickTemplate(0);
		tapShare(6);
		// After an edit, the last row (6) starts nothing until the user confirms.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.alert_message_go_home), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Home is reached with exactly CLEAR_TOP and SINGLE_TOP, no other flags.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
	}

	@Test
	public void titleOpensInstagramPage() {
		activity.findViewById(R.id.btn_title).performClick();
		// The title button opens a web page with a VIEW intent.
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(Uri.parse("https://instagram.com/pix2"), page.getData());
	}
}
