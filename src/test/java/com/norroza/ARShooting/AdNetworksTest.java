/*
 * Checks which ad view Main's call methods add to the AdWhirlLayout for a given locale, the ids
 * and lifecycle of the libAdMaker view, and the values the com.adwhirl.b.a helpers return.
 * Activities start through MainTest.launch and MainTest.start, which store a gun and option first.
 * Locales change through RuntimeEnvironment.setQualifiers between starts.
 */
package com.norroza.ARShooting;

import static org.junit.Assert.*;

import android.view.View;
import com.adwhirl.AdWhirlLayout;
import com.ixritia.android.ads.AdView;
import jp.co.nobot.libAdMaker.libAdMaker;
import mediba.ad.sdk.android.MasAdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
	private static View onlyAd(Main main) {
		AdWhirlLayout layout = main.findViewById(R.id.id_adwhirl);
		assertSame(main, layout.f);
		// Exactly one child, so each call leaves a single ad view in the layout.
		assertEquals(1, layout.getChildCount());
		return layout.getChildAt(0);
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void adVisionAddsTheOwnAdViewInJapaneseAndAdMakerElsewhere() {
		ActivityController<Main> japanese = MainTest.launch(0, 0);
		japanese.get().callAdVision();
		AdView adView = (AdView) onlyAd(japanese.get());
		// In ja-rJP the AdView gets YOUR_AD_ID, the same sid that AdClientTest's server accepts.
		assertEquals("YOUR_AD_ID", ReflectionHelpers.getField(adView, "adId"));
		japanese.destroy();

		// Switching qualifiers before the next start makes the same call add a libAdMaker instead.
		RuntimeEnvironment.setQualifiers("en-rUS");
		Main english = MainTest.start(0, 0);
		english.callAdVision();
		assertTrue(onlyAd(english) instanceof libAdMaker);
	}

	@Test
	public void adMakerStartsWithItsIdsAndFollowsMainsLifeCycle() {
		ActivityController<Main> controller = MainTest.launch(0, 0);
		controller.get().callAdmaker();
		libAdMaker adMaker = (libAdMaker) onlyAd(controller.get());
		assertEquals("YOUR_SITE_ID", adMaker.a_3);
		assertEquals("YOUR_ZONE_ID", adMaker.b);
		assertEquals(View.VISIBLE, adMaker.getVisibility());

		// Pausing hides the view and resuming shows it again; destroying sets it to GONE.
		controller.pause();
		assertEquals(View.INVISIBLE, adMaker.getVisibility());
		controller.resume();
		assertEquals(View.VISIBLE, adMaker.getVisibility());
		controller.pause().stop().destroy();
		assertEquals(View.GONE, adMaker.getVisibility());
	}

	@Test
	@Config(qualifiers = "ja")
	public void medibaAddsMasAdViewInJapaneseAndAdMakerElsewhere() {
		Main japanese = MainTest.start(0, 0);
		japanese.callMediba();
		assertTrue(onlyAd(japanese) instanceof MasAdView);

		RuntimeEnvironment.setQualifiers("fr-rFR");
		Main french = MainTest.start(0, 0);
		french.callMediba();
		assertTrue(onlyAd(french) instanceof libAdMaker);
	}

	@Test
	public void adWhirlUtilityCachesDensityScalesPixelsAndWritesHex() {
		Main main = MainTest.start(0, 0);
		assertEquals(1.0, com.adwhirl.b.a.a(main), 0);
		// The value read first, 1.0, still comes back after the switch to hdpi.
		RuntimeEnvironment.setQualifiers("hdpi");
		assertEquals(1.0, com.adwhirl.b.a.a(MainTest.start(0, 0)), 0);

		// As asserted, 50 x 1.5 gives 75, and 33 x 1.5 = 49.5 gives 49; a factor of 0 or below
		// returns the input unchanged.
		assertEquals(75, com.adwhirl.b.a.a(50, 1.5));
		assertEquals(49, com.adwhirl.b.a.a(33, 1.5));
		assertEquals(50, com.adwhirl.b.a.a(50, 0));
		assertEquals(50, com.adwhirl.b.a.a(50, -2));

		assertEquals("000fa5ff7f80", com.adwhirl.b.a.a(new byte[] { 0, 0x0f, (byte) 0xa5, (byte) 0xff, 0x7f, (byte) 0x80 }));
		assertEquals("", com.adwhirl.b.a.a(new byte[0]));
	}
}
