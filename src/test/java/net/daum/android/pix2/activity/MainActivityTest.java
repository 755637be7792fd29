/*
 * Robolectric tests of MainActivity, which lists the media store's JPEG and PNG photos and opens
 * PixActivity from a tap, the album picker, the camera, a shared image or a Messenger pick. Each
 * test registers a fresh MediaStoreProvider under the "media" authority, writes small images to
 * external storage with image, and scans them. The activity is then driven through clicks and
 * simulated activity results. Background loads are awaited by idling the main looper, and the
 * editor intent is found by skipping any other intents started before it.
 */
package net.daum.android.pix2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.facebook.messenger.MessengerUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import net.daum.android.pix2.R;
import net.daum.android.pix2.gallery.data.Photo;
import net.daum.android.pix2.host.MediaStoreProvider;
import net.daum.android.pix2.util.MediaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A photo app that holds its images remotely: the uri's last segment is the image's http address; gone.png fails to load. */
	public static class WebPhotos extends ContentProvider {
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Whatever the address, the content served is a 30x20 PNG written fresh to external
			// storage as web.png.
			if (uri.getLastPathSegment().endsWith("gone.png")) {
				throw new FileNotFoundException(uri.toString());
			}
			try {
				return ParcelFileDescriptor.open(image("web.png", Bitmap.CompressFormat.PNG, 0), ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				// Checked exceptions from writing the file are wrapped, since openFile may only
				// throw FileNotFoundException.
				throw new RuntimeException(e);
			}
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * The provider serves only files, so it has no rows; getType reports PNG for every uri.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return "image/png"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private MediaStoreProvider media;

	@Before
	public void setUp() {
		// Registered before each test, so the activity's queries reach this provider.
		media = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** A 30x20 image in external storage, taken (modified) at the given second. */
	static File image(String name, Bitmap.CompressFormat format, long second) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		// A solid fill gives every file a known 30x20 size; a later check reads back the width of
		// 30.
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, 90, out);
		}
		// The time is stored in milliseconds; galleryShowsJpegAndPngNewestFirst relies on these
		// times for its expected order.
		file.setLastModified(second * 1000);
		return file;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 100 rounds of idle plus a 50 ms sleep, about 5 s; the assertion fails when the
		// hundredth round would start.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue(i < 100);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static Intent startedPix(Activity activity) throws InterruptedException {
		// Skips what was started before, such as the chooser or the camera.
		Intent[] next = new Intent[1];
		// getNextStartedActivity consumes each intent it returns, so the loop drains intents until
		// one names PixActivity. The one-element array carries the last intent out of the lambda.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null
				&& next[0].getComponent().getClassName().equals(PixActivity.class.getName()));
		return next[0];
	}

	private static String path(Intent pix) {
		return pix.getStringExtra("requestKeyImagePath");
	}

	private static void assertToast(int resId) {
		assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
	}

	/** With no photos the empty view shows; photos added later are listed, JPEG and PNG only, newest first. */
	@Test
	public void galleryShowsJpegAndPngNewestFirst() throws Exception {
		MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
		View empty = activity.findViewById(R.id.main_empty_wrap);
		GridView grid = (GridView) activity.findViewById(R.id.sample_grid);
		// The empty view shows only after the first, empty load has finished.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, grid.getVisibility());

		File old = image("old.jpg", Bitmap.CompressFormat.JPEG, 1000);
		File newest = image("newest.png", Bitmap.CompressFormat.PNG, 3000);
		File mid = image("mid.jpg", Bitmap.CompressFormat.JPEG, 2000);
		// The WEBP file is the newest yet must not be listed, so a count of 3 shows the type
		// filter at work.
		File webp = image("other.webp", Bitmap.CompressFormat.WEBP, 4000);
		for (File file : new File[] {old, newest, mid, webp}) {
			// Files are scanned in an order that differs from their times, so the order checked
			// below must come from the times.
			media.scan(file);
		}
		// The running activity must pick up rows inserted after it started.
		waitFor(() -> grid.getCount() == 3);
		assertEquals(View.GONE, empty.getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(newest.getPath(), ((Photo) grid.getItemAtPosition(0)).filePath);
		assertEquals(mid.getPath(), ((Photo) grid.getItemAtPosition(1)).filePath);
		assertEquals(old.getPath(), ((Photo) grid.getItemAtPosition(2)).filePath);
	}

	/** A tapped photo opens the editor on its file; an editor given a file that does not decode closes. */
	@Test
	public void tapOpensEditor() throws Exception {
		File photo = image("a.jpg", Bitmap.CompressFormat.JPEG, 1000);
		media.scan(photo);
		MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
		GridView grid = (GridView) activity.findViewById(R.id.sample_grid);
		waitFor(() -> grid.getCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent pix = startedPix(activity);
		assertEquals(photo.getPath(), path(pix));
		// A decodable file keeps the editor open after setup.
		assertFalse(Robolectric.buildActivity(PixActivity.class, pix).setup().get().isFinishing());

		File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
		try (FileOutputStream out = new FileOutputStream(broken)) {
			out.write("not an image".getBytes());
		}
		// The same intent is reused, with its path swapped for a file holding text bytes.
		pix.putExtra("requestKeyImagePath", broken.getPath());
		// The editor already finishes during setup and shows the invalid-image toast.
		assertTrue(Robolectric.buildActivity(PixActivity.class, pix).setup().get().isFinishing());
		assertToast(R.string.invalid_image);
	}

	/** The album button asks for an image; a picked content: or file: uri opens the editor; no app gives a toast. */
	@Test
	public void albumPickOpensEditor() throws Exception {
		File photo = image("a.jpg", Bitmap.CompressFormat.JPEG, 1000);
		MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
		activity.findViewById(R.id.btn_gallery).performClick();
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Results arrive under this request code in callOnActivityResult below.
		assertEquals(999, request.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
		Intent ask = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		assertEquals("image/*", ask.getType());

		// media.scan returns the row's content uri, which MainActivity must resolve back to the
		// file path; the next call passes a file: uri instead.
		shadowOf(activity).callOnActivityResult(999, Activity.RESULT_OK, new Intent().setData(media.scan(photo)));
		assertEquals(photo.getPath(), path(startedPix(activity)));
		shadowOf(activity).callOnActivityResult(999, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(photo.getPath(), path(startedPix(activity)));

		// With activity checking on, the chooser finds no handler, and MainActivity reports that
		// with a toast instead of crashing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.btn_gallery).performClick();
		assertToast(R.string.no_app);
	}

	/** The camera writes to a new DCIM file through the uri it is given; a cancel deletes the file and the gallery stays empty, a failure tells so, a photo is scanned and edited. */
	@Test
	public void cameraPhotoIsScannedAndEdited() throws Exception {
		MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
		View empty = activity.findViewById(R.id.main_empty_wrap);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// One-element arrays let the lambdas below write counts and values.
		int[] loads = new int[1];
		((GridView) activity.findViewById(R.id.sample_grid)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			// Counts each gallery reload, so the test can wait for one after the cancelled shot.
			@Override public void onChanged() { loads[0]++; }
		});
		Uri[] output = new Uri[1];
		File[] shot = new File[1];
		// Each run clicks the camera button, checks the capture request, and leaves its output uri
		// and file in output and shot.
		Runnable takePicture = () -> {
			activity.findViewById(R.id.btn_camera).performClick();
			IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(998, request.requestCode);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
			// As on a device, a file: output for an app targeting SDK < 30 goes out as its media store uri.
			output[0] = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// MediaUtils.getPath maps the output uri back to the file the camera is to write.
			shot[0] = new File(MediaUtils.getPath(activity, output[0]));
			assertTrue(shot[0].getPath().startsWith(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()));
			// The file already exists before the camera writes, so the activity created it.
			assertTrue(shot[0].exists());
		};
		takePicture.run();
		shadowOf(activity).callOnActivityResult(998, Activity.RESULT_CANCELED, null);
		// A cancel with no result intent must remove the file.
		assertFalse(shot[0].exists());
		// The gallery reloads for the camera's new row, and shows no cell for the deleted file.
		waitFor(() -> loads[0] > 0);
		assertEquals(View.VISIBLE, empty.getVisibility());

		takePicture.run();
		// Deleting the file first means RESULT_OK finds no photo.
		shot[0].delete();
		shadowOf(activity).callOnActivityResult(998, Activity.RESULT_OK, null);
		assertToast(R.string.camera_take_error);

		takePicture.run();
		// Writing through the content uri, as a camera app would, fills the file that the row
		// points to.
		try (OutputStream out = activity.getContentResolver().openOutputStream(output[0])) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// With no data intent, the photo is taken from the output the activity handed out.
		shadowOf(activity).callOnActivityResult(998, Activity.RESULT_OK, null);
		// The editor opens from the media scan's callback, with the scanned path.
		assertEquals(shot[0].getPath(), path(startedPix(activity)));

		// A camera that answers with the photo's content: uri.
		takePicture.run();
		try (OutputStream out = activity.getContentResolver().openOutputStream(output[0])) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The same file, but the camera also returns its uri as data; the resulting path must be
		// the same.
		shadowOf(activity).callOnActivityResult(998, Activity.RESULT_OK, new Intent().setData(output[0]));
		assertEquals(shot[0].getPath(), path(startedPix(activity)));
	}

	/** A shared image opens the editor; a uri without a path closes with a toast; an http image is saved first, or closes with a toast when it fails to load. */
	@Test
	public void sharedImageOpensEditor() throws Exception {
		File photo = image("a.jpg", Bitmap.CompressFormat.JPEG, 1000);
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		// Each start reuses the same send intent, with EXTRA_STREAM replaced.
		assertEquals(photo.getPath(), path(startedPix(start(send.putExtra(Intent.EXTRA_STREAM, media.scan(photo))))));

		// Row 99 was never inserted, so this uri resolves to no path.
		MainActivity activity = start(send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/99")));
		assertTrue(activity.isFinishing());
		assertToast(R.string.invalid_image);

		// Registers WebPhotos so that uris under the com.example.photos authority reach it.
		Robolectric.setupContentProvider(WebPhotos.class, "com.example.photos");
		// The last segment is the percent-encoded https address; Uri decodes it before WebPhotos
		// reads it.
		Uri web = Uri.parse("content://com.example.photos/0/https%3A%2F%2Fphotos.example.com%2Fp.png");
		String saved = path(startedPix(start(send.putExtra(Intent.EXTRA_STREAM, web))));
		// The fetched PNG is saved as a new .jpg file, which decodes to the width of 30 written by
		// image.
		assertTrue(saved.endsWith(".jpg"));
		assertEquals(30, BitmapFactory.decodeFile(saved).getWidth());

		activity = start(send.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.photos/0/https%3A%2F%2Fphotos.example.com%2Fgone.png")));
		// The failed load is detected in the background, so the finish is awaited.
		waitFor(activity::isFinishing);
		assertToast(R.string.invalid_image);
		// No editor was started for the failed image.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A Messenger pick opens the editor in pick mode, and the editor's answer goes back to Messenger. */
	@Test
	public void messengerPickAnswersMessenger() throws Exception {
		File photo = image("a.jpg", Bitmap.CompressFormat.JPEG, 1000);
		media.scan(photo);
		// The Messenger category, thread token and participants mark this as a Messenger pick.
		Intent pick = new Intent(Intent.ACTION_PICK).addCategory("com.facebook.orca.category.PLATFORM_THREAD_20150314")
				.putExtra(MessengerUtils.EXTRA_THREAD_TOKEN, "t1").putExtra(MessengerUtils.EXTRA_PARTICIPANTS, "1,2");
		MainActivity activity = start(pick);
		GridView grid = (GridView) activity.findViewById(R.id.sample_grid);
		waitFor(() -> grid.getCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// A Messenger pick starts the editor for a result under this request code, rather than
		// with a plain start.
		assertEquals(110, request.requestCode);
		assertTrue(request.intent.getBooleanExtra("requestKeyIsFacebookMessengerPick", false));
		assertEquals(photo.getPath(), path(request.intent));

		// The editor's send button answers with the (unedited, so already saved) file.
		PixActivity pix = Robolectric.buildActivity(PixActivity.class, request.intent).setup().get();
		// Idling lets layout run, so the tops and bottoms compared below are set.
		shadowOf(Looper.getMainLooper()).idle();
		// The Filter/Template bar sits just above the send button, which stands where the save button does.
		assertEquals(pix.findViewById(R.id.messenger_send_button_wrap).getTop(), pix.findViewById(R.id.view_bottom).getBottom());
		pix.findViewById(R.id.messenger_send_button).performClick();
		assertTrue(pix.isFinishing());
		// Hands the editor's result back to MainActivity, which must then finish with RESULT_OK,
		// the photo's file uri and the image/jpeg type.
		shadowOf(activity).callOnActivityResult(110, shadowOf(pix).getResultCode(), shadowOf(pix).getResultIntent());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(photo), shadowOf(activity).getResultIntent().getData());
		assertEquals("image/jpeg", shadowOf(activity).getResultIntent().getType());
	}
}
