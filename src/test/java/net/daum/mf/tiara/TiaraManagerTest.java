/*
 * Drives the TiaraManager singleton against a loopback HttpServer that the JVM's HTTP proxy
 * properties point at, so each beacon GET arrives with its absolute URL. The server records the
 * URL and the Cookie header in received, and next() takes them in arrival order. A test can also
 * make the server send a Set-Cookie, or hold every answer with gate. setUp clears the singleton by
 * reflection and sets the app's versionName to 1.0. tearDown uninitializes the manager, releases
 * gate, stops the server and restores the time zone and proxy properties.
 */
package net.daum.mf.tiara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The beacon hosts are reached through a proxy on loopback: the server below gets every GET with
 * its absolute url and Cookie header.
 */
@RunWith(RobolectricTestRunner.class)
public class TiaraManagerTest {

	/**
	 * Filled from the server's handler threads and drained by next().
	 */
	private final LinkedBlockingQueue<String[]> received = new LinkedBlockingQueue<>();
	/**
	 * Read on handler threads, hence volatile. While it is null, no Set-Cookie header is sent.
	 */
	private volatile String setCookie;
	/**
	 * A zero count lets answers go out at once. A test can swap in a count of 1 to hold every
	 * answer, for at most 10 s each.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(0);
	/**
	 * Captured before any test changes it, so tearDown can put it back.
	 */
	private final TimeZone timeZone = TimeZone.getDefault();
	private HttpServer server;
	private Context context;
	private TiaraManager tiara;

	@Before
	public void setUp() throws Exception {
		// Port 0 picks a free port, which is read back for http.proxyPort.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// With a pool, an answer held on gate does not stop later requests from being received.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			received.add(new String[] {exchange.getRequestURI().toString(), exchange.getRequestHeaders().getFirst("Cookie")});
			try {
				gate.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (setCookie != null) {
				exchange.getResponseHeaders().add("Set-Cookie", setCookie);
			}
			// A length of -1 sends the answer with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		Field instance = TiaraManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static instance makes getInstance build a fresh manager, so no state
		// carries over from an earlier test.
		instance.set(null, null);
		tiara = TiaraManager.getInstance();
		context = RuntimeEnvironment.getApplication();
		setVersionName("1.0");
	}

	@After
	public void tearDown() {
		tiara.uninitializeTiara(context);
		// Releasing gate lets any handler still waiting finish before the server stops.
		gate.countDown();
		server.stop(0);
		TimeZone.setDefault(timeZone);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void setVersionName(String versionName) {
		// This is the version TiaraManager reports. It shows up in param4, for example pix2%7C1.0.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = versionName;
	}

	/** The next request: {absolute url, Cookie header}. */
	private String[] next() throws InterruptedException {
		String[] request = received.poll(10, TimeUnit.SECONDS);
		assertNotNull("no beacon arrived", request);
		return request;
	}

	/** Starts again as on the next launch, once the version seen last is stored. */
	private void relaunch(String versionName) throws InterruptedException {
		String stored = tiara.getAppVersionName();
		// Waits, with no time limit, until the current version is stored under "pix2". The next
		// initializeTiara compares against that stored version to pick the beacon type.
		while (!stored.equals(context.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE).getString("pix2", null))) {
			Thread.sleep(10);
		}
		tiara.uninitializeTiara(context);
		setVersionName(versionName);
		tiara.initializeTiara(context, "pix2", true);
	}

	@Test
	public void initialBeaconFollowsVersionAndCarriesAddedParameters() throws Exception {
		tiara.addParameter("shop", "a b");
		// The sequence traces the choice: nothing stored with 1.0 gives DOWNLOAD, stored 1.0 with
		// 1.1 gives UPDATE, and stored 1.1 with 1.1 gives LIVE. A parameter added before
		// initialization is still sent, form-encoded as shop=a+b.
		tiara.initializeTiara(context, "pix2", true);
		String download = next()[0];
		assertTrue(download, download.startsWith("http://track.beacon.example/queen/footsteps?url=app%3A%2F%2Fpix2&param1="));
		assertTrue(download, download.contains("&param3=DOWNLOAD&param4=pix2%7C1.0&"));
		assertTrue(download, download.contains("&version=1.0.0&tz="));
		assertTrue(download, download.contains("&shop=a+b"));

		relaunch("1.1");
		assertTrue(next()[0].contains("&param3=UPDATE&param4=pix2%7C1.1&"));

		tiara.removeParameter("shop");
		relaunch("1.1");
		String live = next()[0];
		assertTrue(live, live.contains("&param3=LIVE&param4=pix2%7C1.1&"));
		assertFalse(live, live.contains("shop="));
	}

	private static ActivityManager.RunningTaskInfo task(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		return task;
	}

	/** Also: a zone west of UTC is sent as its whole hours (tz=-5 for New York). */
	@Test
	public void exitWhenAppLeavesForegroundAndLiveOnReturn() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		// With false, initialization sends no beacon: the first request the server sees is the
		// EXIT below.
		tiara.initializeTiara(context, "pix2", false);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task(context.getPackageName())));
		// While the app's own task is on top, stopping sends nothing. Only the second stop, with
		// another app on top, sends EXIT.
		tiara.onTiaraStop(context);
		shadowOf(am).setTasks(Collections.singletonList(task("com.other.app")));
		tiara.onTiaraStop(context);
		String exit = next()[0];
		// -5 is expected on any date, which matches the zone's standard offset rather than its
		// daylight one.
		assertTrue(exit, exit.contains("&param3=EXIT&") && exit.contains("&tz=-5&"));
		tiara.onTiaraResume(context, null);
		assertTrue(next()[0].contains("&param3=LIVE&"));
	}

	@Test
	public void campaignReferrerReachesLaterBeacons() throws Exception {
		tiara.initializeEventTrack(context, "pix2");
		// This referrer sends no beacon: the first request received comes from the call below.
		tiara.trackCompaignEvent("market://details?id=x&te3=only");
		tiara.trackCompaignEvent("utm_source=ad&te2=spring&te3=banner&ruid=r42");
		String[] campaign = next();
		assertTrue(campaign[0], campaign[0].startsWith("http://track.beacon.example/queen/campaign?te2=spring&te3=banner&param1="));
		// te2 and te3 go into the campaign URL, while ruid is sent as the request's Cookie header.
		assertEquals("ruid=r42", campaign[1]);

		tiara.initializeTiara(context, "pix2", true);
		String download = next()[0];
		// The referrer is kept, so the later DOWNLOAD beacon carries te2 as cid and te3 as ch.
		assertTrue(download, download.contains("&param3=DOWNLOAD&") && download.contains("&cid=spring&ch=banner"));
	}

	@Test
	public void cookiesSetByBeaconServerGoBackAndToWebView() throws Exception {
		// Every answer from here on sets TUID for the whole .beacon.example domain, which covers
		// both the track and click hosts.
		setCookie = "TUID=t1; Domain=.beacon.example; Path=/";
		tiara.initializeEventTrack(context, "pix2");
		tiara.sendLive();
		// The first beacon goes out without a cookie, and its answer stores TUID.
		assertNull(next()[1]);
		tiara.trackAppToAppEvent();
		String[] click = next();
		assertEquals("http://click.beacon.example/tiara.front/front/click/?referer=http://dummy.example/mapp/&url=t__nil_logo=pix2", click[0]);
		// The cookie set by the track host's answer is sent to the click host.
		assertEquals("TUID=t1", click[1]);

		// getTiaraCookies gives back the raw Set-Cookie header text.
		assertArrayEquals(new String[] {setCookie}, tiara.getTiaraCookies());
		tiara.setTiaraCookies();
		// After copying, the WebView cookie store answers with name=value only.
		assertEquals("TUID=t1", CookieManager.getInstance().getCookie("http://beacon.example/"));
	}

	@Test
	public void lifecycleBeaconsGoAheadOfQueuedEvents() throws Exception {
		// Holds every answer until the countDown below, so the beacons that follow are all
		// requested while the first is still unanswered.
		gate = new CountDownLatch(1);
		tiara.initializeEventTrack(context, "pix2");
		tiara.trackEvent(new TiaraEventTrackParamsBuilder("first"));
		next();
		tiara.trackEvent(new TiaraEventTrackParamsBuilder(""));
		tiara.trackEvent(new TiaraEventTrackParamsBuilder("editor"));
		tiara.sendExit();
		gate.countDown();
		assertTrue(next()[0].contains("&param3=EXIT&"));
		String event = next()[0];
		// No beacon for the empty page name is seen: EXIT is followed directly by the editor
		// event.
		assertTrue(event, event.startsWith("http://track.beacon.example/queen/event?page=editor&param1="));
	}
}
