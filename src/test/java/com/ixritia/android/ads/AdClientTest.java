/*
 * Runs the ad view inside Main against a local HttpServer that answers ad, click and image
 * requests with bodies chosen by each test. It checks the request headers, the drawn banner, tap
 * handling and retry timers. adAnswer and clickAnswer set what the server replies, while
 * adRequests and adQueries record accepted ad requests across the server's threads. Each test
 * builds Main through mainAdView and waits with await, which mixes real sleeps with looper idling;
 * destroy tears the activity down. The last test calls the width, truncation and colour-blend
 * helpers directly.
 */
package com.ixritia.android.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.view.animation.AlphaAnimation;
import com.adwhirl.AdWhirlLayout;
import com.norroza.ARShooting.Main;
import com.norroza.ARShooting.R;
import com.sun.net.httpserver.*;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** The ad client against the test's own stand-in of the ad server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja-rJP")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdClientTest {
	/**
	 * Every ad body carries this as its Url, and the /click context answers it with clickAnswer.
	 */
	private static final String CLICK_URL = "http://ads.example/click?ad=7";
	private static HttpServer server;
	/** What the server answers to an ad or click request; null drops the connection. */
	private static volatile String adAnswer;
	/**
	 * clear resets only this one to null, so a tap's click request is dropped unless the test sets
	 * a body. adAnswer carries over between tests, so each test sets it first.
	 */
	private static volatile String clickAnswer;
	/**
	 * Copy-on-write lists, because the server's handler threads add to them while the test thread
	 * reads.
	 */
	private static final List<Headers> adRequests = new CopyOnWriteArrayList<>();
	private static final List<String> adQueries = new CopyOnWriteArrayList<>();
	private ActivityController<?> controller;

	@BeforeClass
	public static void startServer() throws IOException {
		// Bound once for the whole class on the loopback address; a backlog of 0 leaves the system
		// default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/sp_ad/sp/ad2.jsp", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			// Only these two queries are recorded and answered; any other query gets an empty 404
			// and leaves both lists unchanged.
			if (!"sid=YOUR_AD_ID".equals(query) && !"sid=20000000001".equals(query)) {
				reply(exchange, 404, "");
				return;
			}
			adQueries.add(query);
			adRequests.add(exchange.getRequestHeaders());
			// The request is recorded before the reply, so by the time the view turns visible, its
			// headers are already in the lists.
			reply(exchange, 200, adAnswer);
		});
		server.createContext("/click", exchange -> reply(exchange, 200, clickAnswer));
		server.createContext("/images/", exchange -> {
			// Maps /images/<name> to res/drawable/<name> relative to the working directory; for
			// example, /images/gun_m11.png reads res/drawable/gun_m11.png.
			String name = exchange.getRequestURI().getPath().substring("/images/".length());
			byte[] png = Files.readAllBytes(Paths.get("res/drawable", name));
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		server.start();
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		// A null body closes the exchange without sending any headers, so the client gets no
		// response at all.
		if (body == null) {
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// For HttpServer, a length of -1 means no body while 0 means chunked, so an empty 404
		// sends -1.
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void clear() {
		adRequests.clear();
		adQueries.clear();
		clickAnswer = null;
	}

	@After
	public void destroy() {
		// Detaching the views cancels the ad views' polling.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private static String ad(int type, String text, String color) {
		// Builds one ad as JSON: type selects the text banner (0) or image banner (1), and both
		// URLs point under /images/.
		return "{\"Type\":\"" + type + "\",\"Icon\":\"http://images.example/images/gun_m11.png\",\"Text0\":\"" + text
				+ "\",\"TextColor\":\"FFFFFF\",\"ImgUrl\":\"http://images.example/images/gun_ppk.png\",\"Color\":\""
				+ color + "\",\"Url\":\"" + CLICK_URL + "\"}";
	}

	/** Idles the main looper while the ad view's one-second poll runs in real time. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 300 rounds of 50 ms, about 15 seconds, before the final assert fails.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Main adds its own ad view for the mediation layout's custom event. */
	private AdView mainAdView() {
		controller = Robolectric.buildActivity(Main.class).setup();
		Main main = (Main) controller.get();
		// callAdVision adds the AdView to the AdWhirlLayout; idling runs what it posted to the
		// main thread before the child is read.
		main.callAdVision();
		shadowOf(Looper.getMainLooper()).idle();
		// Laid out; from now on frames wait for the clock, so the fade stays on the view to be seen.
		ShadowChoreographer.setPaused(true);
		return (AdView) ((AdWhirlLayout) main.findViewById(R.id.id_adwhirl)).getChildAt(0);
	}

	private static Bitmap draw(View view) {
		// Draws at the laid-out size, 320x48 for the ad view here, so pixel coordinates match the
		// view's own.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Pixels on a gradient or a scaled image may differ from the colour by a few steps. */
	private static void assertColor(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			// Checks all four bytes, alpha included, within 4 steps; for example, an expected red
			// of 0x8F accepts 0x8B to 0x93.
			assertEquals(expected >>> shift & 0xFF, actual >>> shift & 0xFF, 4);
		}
	}

	/** The tap returns before its click is fetched, and what the answer opens is opened on the UI thread. */
	private static Intent tap(AdView view, Main main) throws Exception {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNull(shadowOf(main).getNextStartedActivity());
		// The answer waits behind the frames of the fade out, which wait for the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The poll ends when the view's clickState field reads 0 again; only then is any started
		// activity read.
		await(() -> ReflectionHelpers.<Integer>getField(view, "clickState") == 0);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void fetchesWithDeviceHeadersAndFadesInTextBanner() throws Exception {
		// Colour 204080 and a text wider than 36 half-width characters, so the banner splits it
		// over two lines.
		adAnswer = ad(0, "Two lines: this text is wider than thirty-six half-width characters", "204080");
		// Stored before Main starts, so the uid header below carries this value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"3f0e2a9c41d7b865");
		AdView adView = mainAdView();
		// The view stays hidden until the fetched ad is ready, then fades in.
		assertEquals(View.INVISIBLE, adView.getVisibility());
		await(() -> adView.getVisibility() == View.VISIBLE);

		assertEquals("sid=YOUR_AD_ID", adQueries.get(0));
		Headers headers = adRequests.get(0);
		assertEquals("3f0e2a9c41d7b865", headers.getFirst("yichaadv-uid"));
		assertEquals("com.norroza.ARShooting", headers.getFirst("yichaadv-appid"));
		assertEquals(Build.MODEL, headers.getFirst("yichaadv-model"));
		assertEquals(Build.VERSION.RELEASE, headers.getFirst("yichaadv-osver"));
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), headers.getFirst("yichaadv-sdkver"));
		assertEquals(System.getProperty("os.name"), headers.getFirst("yichaadv-sys"));

		assertTrue(adView.getAnimation() instanceof AlphaAnimation);
		assertEquals(320, adView.getWidth());
		assertEquals(48, adView.getHeight());
		Bitmap shown = draw(adView);
		// The gradient runs from the colour halfway to white down to the ad's colour.
		assertColor(0xFF8F9FBF, shown.getPixel(319, 0));
		assertColor(0xFF204080, shown.getPixel(319, 47));
		// The icon, 38 pixels square, is inset by 5.
		assertColor(0xFF8B5A1A, shown.getPixel(9, 24));
		AdTextBannerView banner = ReflectionHelpers.getField(adView, "textBanner");
		// Line1 is the first 36 characters, ending in the 't' at index 35; the rest becomes line2.
		assertEquals("Two lines: this text is wider than t", ReflectionHelpers.getField(banner, "line1"));
		assertEquals("hirty-six half-width characters", ReflectionHelpers.getField(banner, "line2"));
	}

	@Test
	public void typeOneShowsImageBanner() throws Exception {
		adAnswer = ad(1, "", "204080");
		AdView adView = mainAdView();
		await(() -> adView.getVisibility() == View.VISIBLE);
		Bitmap shown = draw(adView);
		// The 160x96 image stretched over the 320x48 ad.
		assertColor(0xFF4A4A4A, shown.getPixel(20, 24));
		assertColor(0xFF4A4A4A, shown.getPixel(300, 24));
	}

	@Test
	public void tapOpensTheClickUrlsAdUrlAndNothingOnEmptyOrFailedAnswer() throws Exception {
		adAnswer = ad(1, "", "204080");
		AdView adView = mainAdView();
		await(() -> adView.getVisibility() == View.VISIBLE);
		Main main = (Main) controller.get();

		// With no clickAnswer, the click connection is dropped and nothing opens.
		assertNull(tap(adView, main));
		clickAnswer = "{\"AdUrl\":\"\"}";
		// An empty AdUrl also opens nothing.
		assertNull(tap(adView, main));
		clickAnswer = "{\"AdUrl\":\"http://shop.example/item?id=3\"}";
		Intent opened = tap(adView, main);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://shop.example/item?id=3", opened.getDataString());
		// After the tap that opens the page, the view is left hidden.
		assertEquals(View.INVISIBLE, adView.getVisibility());
	}

	/** The first answer shows nothing, and only the timer of its error code asks again. */
	private void assertWaitsThenAsksAgain(String answer, int errorCode, int timerSeconds) throws Exception {
		adAnswer = answer;
		AdView adView = mainAdView();
		// displayMode takes the error code once the answer fails: 101 for a dropped connection,
		// 102 for a body that is not an ad.
		await(() -> adView.displayMode == errorCode);
		int asked = adQueries.size();
		// 2.5 s of real time is longer than the one-second poll; no new query in that time shows
		// the poll does not retry by itself.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asked, adQueries.size());
		assertEquals(View.INVISIBLE, adView.getVisibility());

		adAnswer = ad(1, "", "204080");
		// Moving the looper clock by the timer length fires the retry, which now gets a type 1 ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(timerSeconds));
		await(() -> adView.getVisibility() == View.VISIBLE);
		assertTrue(adQueries.size() > asked);
	}

	@Test
	public void failedRequestWaitsOnItsTimerThenAsksAgain() throws Exception {
		// A null answer closes the connection: code 101, with a retry after 180 seconds.
		assertWaitsThenAsksAgain(null, 101, 180);
	}

	@Test
	public void answerThatIsNoAdWaitsOnItsTimerThenAsksAgain() throws Exception {
		// Plain text that is not an ad: code 102, with a retry after 30 seconds.
		assertWaitsThenAsksAgain("no ad today", 102, 30);
	}

	@Test
	public void demoScreenAsksForItsAdId() throws Exception {
		adAnswer = ad(1, "", "204080");
		// CopyOfYichaAd2 is started on its own, without Main; its list and its first ad query are
		// checked.
		controller = Robolectric.buildActivity(CopyOfYichaAd2.class).setup();
		assertNotNull(controller.get().findViewById(android.R.id.list));
		await(() -> !adQueries.isEmpty());
		assertEquals("sid=20000000001", adQueries.get(0));
	}

	@Test
	public void textWidthTruncationAndColourBlendRules() {
		// Half-width letters, spaces and half-width katakana count 1 each and ideographs count 2:
		// 日本 is 4, ｱｲ is 2.
		assertEquals(0, AdImageUtils.getDisplayWidth(""));
		assertEquals(3, AdImageUtils.getDisplayWidth("a b"));
		assertEquals(4, AdImageUtils.getDisplayWidth("日本"));
		assertEquals(2, AdImageUtils.getDisplayWidth("ｱｲ"));

		// The arguments are a start index and a width limit: from 0 within 5, 日本 takes 4 and
		// adding 語 would make 6; from 2 within 4, 語ab is exactly 4.
		assertEquals("日本", AdImageUtils.truncateByWidth("日本語abc", 0, 5));
		assertEquals("語ab", AdImageUtils.truncateByWidth("日本語abc", 2, 4));
		assertEquals("", AdImageUtils.truncateByWidth("", 0, 4));

		// Each channel is the integer midpoint, written in lowercase hex: (0x40+0xFF)/2 is 0x9F,
		// (0x80+0xFF)/2 is 0xBF, and (0x00+0x14)/2 is 0x0a.
		assertEquals("#9fbfff", AdImageUtils.blendColors("#4080FF", "#FFFFFF"));
		assertEquals("#0a0a0a", AdImageUtils.blendColors("#000000", "#141414"));

		// One line up to 36, two lines of 36 beyond that, the rest dropped past 72.
		Context context = Robolectric.setupActivity(android.app.Activity.class);
		String digits = "0123456789".repeat(8);
		// Each row holds the input, then the expected line1 and line2. Eight ideographs have width
		// 16, so they fit one line. 19 full-width Ａ have width 38, so 18 go to line1 and 1 to
		// line2. Of 80 digits, only indexes 0 to 71 are kept.
		String[][] texts = { { "日本語のテキスト", "日本語のテキスト", "" }, { "Ａ".repeat(19), "Ａ".repeat(18), "Ａ" },
				{ digits, digits.substring(0, 36), digits.substring(36, 72) } };
		for (String[] text : texts) {
			AdTextBannerView banner = new AdTextBannerView(context, "#204080", null, text[0], "#FFFFFF", null);
			assertEquals(text[1], ReflectionHelpers.getField(banner, "line1"));
			assertEquals(text[2], ReflectionHelpers.getField(banner, "line2"));
		}
	}
}
