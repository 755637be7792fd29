/*
 * Exercises the shared MobileImageFilterLibrary under Robolectric: filter-list selection by name
 * or by id with a display text, synchronous filtering of every preset, and asynchronous filtering
 * through MixFilterOperationQueue. setUp initializes the library and paints an 8x6 test bitmap,
 * and tearDown finalizes the library. Async results come back through the delegate, which records
 * each filter text in delivered. Those results are posted to the main looper, so they only run
 * when a test idles it through drainQueue or awaitDelivered. The ordering tests queue operations
 * that block on latches, which keeps the queue busy while later work piles up behind them.
 */
package net.daum.mf.imagefilter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.daum.mf.imagefilter.delegate.ImageFilterDelegate;
import net.daum.mf.imagefilter.delegate.LoadFilterListDelegate;
import net.daum.mf.imagefilter.filterChain.FilterListData;
import net.daum.mf.imagefilter.loader.FilterListFilter;
import net.daum.mf.imagefilter.renderer.ImageFilteringOperation;
import net.daum.mf.imagefilter.renderer.MixFilterOperationQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's jobs as the app's filter pager, thumbnails and template grid use them.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileImageFilterLibraryTest {

	/**
	 * The same singleton serves every test, so setUp and tearDown are what reset it between tests.
	 */
	private final MobileImageFilterLibrary library = MobileImageFilterLibrary.getInstance();
	private final List<String> delivered = new ArrayList<String>();
	/**
	 * Every result must reach the main looper thread and keep the input's width. The delegate
	 * records the filter's text, not its id: id "5201" is recorded as "V01".
	 */
	private final ImageFilterDelegate delegate = new ImageFilterDelegate() {
		@Override
		public void imageFilterDidFinishWithResult(String filterText, Bitmap result) {
			assertTrue(Looper.myLooper() == getMainLooper());
			assertEquals(image.getWidth(), result.getWidth());
			delivered.add(filterText);
		}
	};
	private Bitmap image;
	/**
	 * Step operations add to this list from the queue's thread while the test reads it, so the
	 * list is synchronized.
	 */
	private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * The count of 5 matches the steps A to E in guaranteedOperationsRunInTheOrderAdded, which is
	 * the only test that counts it down.
	 */
	private final CountDownLatch ranAll = new CountDownLatch(5);

	@Before
	public void setUp() {
		library.initializeLibrary();
		image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		// Each of the 48 pixels gets its own colour, so any moved or changed pixel breaks sameAs.
		// For example, i=47 goes to (7,5) as 0xFF000000 | 0xECD68D. The product stays below 24
		// bits, so alpha stays 0xFF.
		for (int i = 0; i < 48; i++) {
			image.setPixel(i % 8, i / 8, 0xFF000000 | (i * 0x050A03));
		}
	}

	@After
	public void tearDown() {
		library.finalizeLibrary();
	}

	/**
	 * Wraps plain test code as an ImageFilteringOperation so it can be queued beside real filter
	 * jobs.
	 */
	static ImageFilteringOperation operation(final Runnable runnable) {
		return new ImageFilteringOperation() {
			@Override
			public void run() {
				runnable.run();
			}
		};
	}

	/** Waits until every operation queued so far has run, then runs what they posted. */
	static void drainQueue() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// This marker runs only after the operations ahead of it. The 30 s limit turns a stuck
		// queue into a test failure instead of a hang.
		MixFilterOperationQueue.getInstance().execute(operation(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		}));
		assertTrue(done.await(30, TimeUnit.SECONDS));
		shadowOf(getMainLooper()).idle();
	}

	private void awaitDelivered(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Polls every 5 ms, idling the main looper each time, until count results arrive or 30 s
		// pass. A timeout is not reported here: the caller's assertEquals catches it.
		while (delivered.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(5);
			shadowOf(getMainLooper()).idle();
		}
	}

	private List<FilterListFilter> select(SelectedFilterList selection) {
		final List<FilterListFilter> got = new ArrayList<FilterListFilter>();
		// got is returned as soon as this call returns, so the tests below only pass if the
		// success callback has already run by then. A failure callback leaves the list empty.
		library.getSelectedFilterList(selection, new LoadFilterListDelegate() {
			@Override
			public void onSuccessLoadFilterList(List<FilterListFilter> filterList) {
				got.addAll(filterList);
			}

			@Override
			public void onFailedFilterList(String description) {
			}
		});
		return got;
	}

	@Test
	public void selectionComesBackInOrderWithIds() {
		List<String> names = Arrays.asList("Original", "G01", "G02", "G03", "G04", "G05", "G06", "G07", "G08",
				"P02", "P03", "S04", "V01", "V02", "V04", "V05", "V06");
		SelectedFilterList selection = new SelectedFilterList();
		for (String name : names) {
			selection.addFilter(name);
		}
		List<String> texts = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		for (FilterListFilter filter : select(selection)) {
			texts.add(filter.getText());
			ids.add(filter.getId());
		}
		assertEquals(names, texts);
		// The ids pair with the names in order, for example "G01" with "5301" and "V02" with
		// "52021".
		assertEquals(Arrays.asList("0", "5301", "5302", "5303", "5304", "5305", "5306", "5307", "5308",
				"50031", "50041", "5106", "5201", "52021", "5204", "5205", "5206"), ids);
	}

	@Test
	public void selectionByFilterIdsComesBackWithItsAliases() {
		SelectedFilterList selection = new SelectedFilterList();
		// An id with a second argument comes back under that text ("Warm" instead of G01's own).
		// The bare "0" gets its default text, "Original".
		selection.addFilter("5301", "Warm");
		selection.addFilter("0");
		List<FilterListFilter> got = select(selection);
		assertEquals(2, got.size());
		assertEquals("5301", got.get(0).getId());
		assertEquals("Warm", got.get(0).getText());
		assertEquals("0", got.get(1).getId());
		assertEquals("Original", got.get(1).getText());
	}

	@Test
	public void everyPresetFiltersToSameSizedResult() {
		for (String id : FilterListData.FILTER_LIST_DATA.keySet()) {
			Bitmap result = library.filterSyncWithImage(image, id);
			assertNotNull(id, result);
			// The GPU stand-in runs no shader, so the pixels come back as they went in.
			assertTrue(id, result.sameAs(image));
		}
	}

	@Test
	public void asyncResultArrivesOnMainThreadWithFilterText() throws Exception {
		library.filterAsyncWithImage(image, "5201", true, delegate);
		drainQueue();
		assertEquals(Arrays.asList("V01"), delivered);
	}

	@Test
	public void guaranteedWaitsItsTurnAndNewerUnguaranteedReplacesWaitingOnes() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		// This operation holds the queue until release is counted down, so the four requests below
		// all wait behind it.
		MixFilterOperationQueue.getInstance().execute(operation(new Runnable() {
			@Override
			public void run() {
				started.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}));
		// Waiting for start makes sure the blocker is running, not still queued, before the real
		// requests go in.
		assertTrue(started.await(30, TimeUnit.SECONDS));

		// 5303 and 5304 are unguaranteed, and 5305 and 5306 are guaranteed. The expected G04, G05,
		// G06 shows that 5304 replaced the waiting 5303 while both guaranteed ones kept their
		// turn.
		library.filterAsyncWithImage(image, "5303", false, delegate);
		library.filterAsyncWithImage(image, "5304", false, delegate);
		library.filterAsyncWithImage(image, "5305", true, delegate);
		library.filterAsyncWithImage(image, "5306", true, delegate);
		release.countDown();
		awaitDelivered(3);
		// Draining after the third result checks that no dropped request is delivered late.
		drainQueue();

		assertEquals(Arrays.asList("G04", "G05", "G06"), delivered);
	}

	private ImageFilteringOperation step(final String name, final CountDownLatch started, final CountDownLatch release) {
		return operation(new Runnable() {
			@Override
			public void run() {
				ran.add(name);
				started.countDown();
				try {
					release.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				ranAll.countDown();
			}
		});
	}

	@Test
	public void guaranteedOperationsRunInTheOrderAdded() throws Exception {
		MixFilterOperationQueue queue = MixFilterOperationQueue.getInstance();
		// A zero-count latch makes countDown and await do nothing, so B, D and E run straight
		// through.
		CountDownLatch none = new CountDownLatch(0);
		CountDownLatch firstStarted = new CountDownLatch(1);
		CountDownLatch firstRelease = new CountDownLatch(1);
		CountDownLatch thirdStarted = new CountDownLatch(1);
		CountDownLatch thirdRelease = new CountDownLatch(1);
		queue.addOperation(step("A", firstStarted, firstRelease));
		assertTrue(firstStarted.await(30, TimeUnit.SECONDS));
		queue.addOperation(step("B", none, none));
		queue.addOperation(step("C", thirdStarted, thirdRelease));
		queue.addOperation(step("D", none, none));
		firstRelease.countDown();
		// The queue has shrunk to D alone when E is added.
		assertTrue(thirdStarted.await(30, TimeUnit.SECONDS));
		// E goes in while C holds the queue and D is still waiting, so the expected order shows
		// that E lands behind D.
		queue.addOperation(step("E", none, none));
		thirdRelease.countDown();

		assertTrue(ranAll.await(30, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("A", "B", "C", "D", "E"), ran);
	}

	@Test
	public void finalizedLibraryDeliversNothing() throws Exception {
		library.filterAsyncWithImage(image, "5303", true, delegate);
		// Finalizing straight after queueing has to stop delivery, even though drainQueue still
		// lets the queue run and idles the main looper.
		library.finalizeLibrary();
		drainQueue();
		assertEquals(0, delivered.size());
	}
}
