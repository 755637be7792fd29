/*
 * Drives the main screen's share rows under Robolectric and checks what each row hands to other
 * apps. The Facebook row goes through a comment dialog, then through a sign-in screen when there
 * is no token. The test then finds the photo and the comment as files under the app's files
 * folder. The other rows either open a store page when their app is missing or start a send intent
 * that carries the saved photo. The helpers comment, logIn and waitForStart each consume the next
 * dialog or started activity, so they must be called in the order the app raises those steps.
 */
package net.daum.android.pix2.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import net.daum.android.pix2.R;
import net.daum.android.pix2.activity.MainActivity;
import net.daum.android.pix2.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The share rows that hand the saved photo to Facebook, Messenger and other apps. */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest extends PixScreen {

	/** Waits for the comment dialog, types the comment and presses OK. */
	void comment(String text) throws Exception {
		// The dialog appears only after work the tap triggers, so the test polls for it before
		// reading it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title proves this is the Facebook comment dialog rather than some other
		// alert.
		assertEquals(activity.getString(R.string.share_comment_title_format, "facebook"), shadowOf(dialog).getTitle());
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the OK handler posted before the test moves on.
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the latest-dialog record makes the next comment call wait for a new dialog
		// instead of finding this one again.
		ShadowAlertDialog.reset();
	}

	/** Answers the login request on the sign-in screen (button 1 continues, 2 cancels). */
	void logIn(int button) {
		// Consumes the sign-in intent the activity started, so this must run after the comment
		// dialog has been accepted.
		Intent request = shadowOf(activity).getNextStartedActivity();
		Activity login = Robolectric.buildActivity(FacebookActivity.class, request).setup().get();
		((ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(button).performClick();
		// Hands the sign-in screen's result code and intent back to the activity, so the share
		// flow resumes as if a real sign-in screen had returned.
		shadowOf(activity).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/**
	 * Polls until the activity has started something, then consumes and returns that intent; the
	 * next call waits for a later start.
	 */
	Intent waitForStart() throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void facebookPostsSavedPhotoWithComment() throws Exception {
		// With no current token, the share must ask for sign-in, which logIn then answers.
		AccessToken.setCurrentAccessToken(null);
		pickTemplate(0);
		tapShare(2);
		comment("Sea day");
		logIn(1);
		waitForStatus(activity.getString(R.string.save_status_share_success, "Facebook"));
		File[] posted = new File(activity.getFilesDir(), "facebook/me/photos").listFiles();
		// The folder holds one jpg and one text file in no guaranteed listing order, so the jpg is
		// picked by its extension and the text file is the other one.
		File jpg = posted[0].getName().endsWith(".jpg") ? posted[0] : posted[1];
		File txt = posted[0] == jpg ? posted[1] : posted[0];
		File saved = new File(BitmapUtils.getFolderString()).listFiles()[0];
		// The upload must be byte-identical to the copy saved in the gallery folder.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(jpg.toPath()));
		assertEquals("Sea day", new String(Files.readAllBytes(txt.toPath()), "UTF-8"));
	}

	@Test
	public void cancelledLoginLetsLaterTapsWork() throws Exception {
		// Both taps must raise the dialog and a sign-in request; if the cancelled first sign-in
		// blocked later taps, the second comment call would wait forever.
		AccessToken.setCurrentAccessToken(null);
		tapShare(2);
		comment("");
		logIn(2);
		tapShare(2);
		comment("");
		// A sign-in that answers without a token fails the share.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		waitForStatus(activity.getString(R.string.save_status_share_fail_format, "Facebook"));
	}

	/** An upload that fails on the device (a file stands where its folder goes) fails the share. */
	@Test
	public void failedUploadFailsShare() throws Exception {
		// A token that carries publish_actions and expires at Long.MAX_VALUE lets the share skip
		// the sign-in step.
		AccessToken.setCurrentAccessToken(new AccessToken("t", Collections.singleton("publish_actions"), new Date(Long.MAX_VALUE)));
		// A plain file named facebook occupies the path where the upload's folder would go.
		new File(activity.getFilesDir(), "facebook").createNewFile();
		tapShare(2);
		comment("");
		waitForStatus(activity.getString(R.string.save_status_share_fail_format, "Facebook"));
	}

	/** Without Messenger its store page opens; with it, Messenger gets the saved file. */
	@Test
	public void messengerGetsSavedFile() throws Exception {
		pickTemplate(0);
		tapShare(1);
		// With no Messenger package installed, the tap opens the web store link for it.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.orca"), waitForStart().getData());
		PackageInfo messenger = new PackageInfo();
		messenger.packageName = "com.facebook.orca";
		shadowOf(activity.getPackageManager()).installPackage(messenger);
		tapShare(1);
		Intent send = waitForStart();
		// The send intent must be started for a result, with request code 110.
		assertEquals(110, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		assertEquals("com.facebook.orca", send.getPackage());
		File saved = new File(BitmapUtils.getFolderString()).listFiles()[0];
		// Messenger gets a file uri that points at the saved copy, not at the source photo.
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void twitterAndInstagramOpenStoreOrShareWithHashtags() throws Exception {
		pickTemplate(0);
		pickFilter(1);
		tapShare(3);
		// With neither the target app nor the store app installed, the link is a web address.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android"), waitForStart().getData());
		PackageInfo play = new PackageInfo();
		play.packageName = "com.android.vending";
		// Once com.android.vending is installed, the store link changes to the market: scheme, as
		// the next assertion shows.
		shadowOf(activity.getPackageManager()).installPackage(play);
		tapShare(4);
		assertEquals(Uri.parse("market://details?id=com.instagram.android"), waitForStart().getData());
		PackageInfo instagram = new PackageInfo();
		instagram.packageName = "com.instagram.android";
		shadowOf(activity.getPackageManager()).installPackage(instagram);
		tapShare(4);
		Intent send = waitForStart();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.instagram.android", send.getPackage());
		File saved = new File(BitmapUtils.getFolderString()).listFiles()[0];
		assertEquals(Uri.parse("file://" + saved.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The caption follows from the template and filter picked above, and ends with a space.
		assertEquals("#PIX2.G01LOVE #love ", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void otherAppsGetPhotoOrNoAppToast() throws Exception {
		// With activity checking on, a start that no installed activity can handle fails, which is
		// the path that leads to the no_app toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		// No app takes images (not even the gallery's own incoming share).
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, MainActivity.class));
		tapShare(5);
		assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
		ComponentName app = new ComponentName("some.app", "some.app.Share");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		// Registers an app that accepts ACTION_SEND with an image type, so the second tap finds a
		// handler.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
		tapShare(5);
		Intent send = waitForStart();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// With no template picked, the stream is the source photo itself.
		assertEquals(Uri.parse("file://" + SEA), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("#PIX2 #only_filters ", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
