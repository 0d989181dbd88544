/*
 * Exercises the gun picker. Main's gun button starts GunSelect with request code 123, and the list
 * shows nine gun rows and a footer. Picking a row plays that gun's load sound and finishes with
 * the row index as the GUNTYPE extra. Main then applies that result to its fields, preferences,
 * magazine and images. GunSelect's SoundPool is read from a static field, and picks go through
 * performItemClick with a freshly built row view.
 */
package com.norroza.ARShooting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GunSelectTest {
	private static GunSelect open(Intent intent) {
		// setup runs create, start and resume, so the list and its adapter exist when the activity
		// is returned.
		return Robolectric.buildActivity(GunSelect.class, intent).setup().get();
	}

	private static ShadowSoundPool sounds() {
		// Read after each open and before the pick whose sound is checked, as each test below
		// does.
		return shadowOf((SoundPool) ReflectionHelpers.getStaticField(GunSelect.class, "soundPool"));
	}

	/** Picks a row as a tap on it does. */
	private static void pick(GunSelect gunSelect, int position) {
		ListView list = gunSelect.getListView();
		// The row view is built fresh for the click, and the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void gunButtonPlaysClickAndOpensGunSelectForRequest123() {
		Main main = MainTest.start(0, 0);
		main.findViewById(R.id.ib_gun_select).performClick();
		assertTrue(MainTest.sounds().wasResourcePlayed(R.raw.gun_image_click));
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(GunSelect.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(123, started.requestCode);
	}

	@Test
	public void listHasNineGunsWithGreyUnavailableRowsAndAFooter() {
		GunSelect gunSelect = open(new Intent());
		ListView list = gunSelect.getListView();
		// Nine guns plus the footer row at index 9.
		assertEquals(10, list.getAdapter().getCount());
		int[] icons = { R.drawable.gun_coltpython, R.drawable.gun_deserteagle, R.drawable.gun_coltgovernment_tb_less,
				R.drawable.gun_m93r, R.drawable.gun_m11, R.drawable.gun_m870, R.drawable.gun_ppk, R.drawable.gun_ssg,
				R.drawable.gun_mp5sd6 };
		for (int i = 0; i < icons.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			ImageView icon = (ImageView) row.findViewWithTag("icon");
			TextView text = (TextView) row.findViewWithTag("text");
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			// Rows 0 to 6 are enabled; rows 7 and 8 are disabled, marked not available and drawn
			// grey.
			boolean available = i < 7;
			assertEquals(available, list.getAdapter().isEnabled(i));
			assertEquals(available, !text.getText().toString().contains(gunSelect.getString(R.string.not_available)));
			assertEquals(available, text.getCurrentTextColor() != Color.GRAY);
		}
		TextView m93r = (TextView) list.getAdapter().getView(3, null, list).findViewWithTag("text");
		assertEquals("Berreta M93r", m93r.getText());
		// A grey row recycled for an available gun gets the usual colour back.
		View recycled = list.getAdapter().getView(0, list.getAdapter().getView(7, null, list), list);
		assertEquals(m93r.getCurrentTextColor(), ((TextView) recycled.findViewWithTag("text")).getCurrentTextColor());
		assertFalse(list.getAdapter().isEnabled(9));
		assertNotNull(list.getAdapter().getView(9, null, list).findViewById(R.id.id_ib_footer));
	}

	@Test
	public void pickedGunGoesBackToMainWithFullMagazineAndItsSounds() {
		// Main starts on gun 3 with option 1, so the result has to overwrite both.
		ActivityController<Main> controller = MainTest.launch(3, 1);
		Main main = controller.get();
		main.findViewById(R.id.ib_gun_select).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		GunSelect gunSelect = open(started);
		ShadowSoundPool selectSounds = sounds();
		// Row 5 is the gun whose load sound is m870_load.
		pick(gunSelect, 5);

		assertTrue(selectSounds.wasResourcePlayed(R.raw.m870_load));
		assertTrue(gunSelect.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(gunSelect).getResultCode());
		Intent answer = shadowOf(gunSelect).getResultIntent();
		assertEquals(5, answer.getIntExtra("GUNTYPE", -1));

		// Handing the result to Main sets gun 5 and resets the option to 0, and saves both under
		// gun_type and gun_option.
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, answer);
		assertEquals(5, main.gunType);
		assertEquals(0, main.gunOption);
		assertEquals(5, MainTest.prefs().getInt("gun_type", -1));
		assertEquals(0, MainTest.prefs().getInt("gun_option", -1));
		// Six bullets, the magazine of type 5.
		assertEquals(6, MainTest.bullets(main));
		assertEquals(R.anim.anim_m870_o_sight, MainTest.background(main, R.id.iv_gun));
		assertEquals(R.drawable.gun_m870, MainTest.background(main, R.id.ib_gun_select));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ib_option).getVisibility());
		assertEquals(R.drawable.opt_w_open_sight, MainTest.background(main, R.id.ib_option));

		// After a pause and resume, a shot still uses the new gun's sound.
		controller.pause().resume();
		main.findViewById(R.id.iv_gun).performClick();
		assertTrue(MainTest.sounds().wasResourcePlayed(R.raw.m870_shoot));
	}

	@Test
	public void rowsPlayTheirOwnLoadSound() {
		// Pairs of row and expected load sound: rows 0, 5 and 3 each have a different sound.
		int[][] rowSounds = { { 0, R.raw.python_load }, { 5, R.raw.m870_load }, { 3, R.raw.auto_load } };
		for (int[] rowSound : rowSounds) {
			GunSelect gunSelect = open(new Intent());
			ShadowSoundPool sounds = sounds();
			pick(gunSelect, rowSound[0]);
			assertTrue(sounds.wasResourcePlayed(rowSound[1]));
			// Across the three load sounds exactly one playback per pick, so these picks play no
			// extra load sound.
			assertEquals(1, sounds.getResourcePlaybacks(R.raw.python_load).size()
					+ sounds.getResourcePlaybacks(R.raw.m870_load).size()
					+ sounds.getResourcePlaybacks(R.raw.auto_load).size());
		}
	}

	@Test
	public void footerButtonOpensTheMarket() {
		GunSelect gunSelect = open(new Intent());
		ListView list = gunSelect.getListView();
		// The footer button sits in row 9's view and starts a VIEW intent for the market details
		// page.
		list.getAdapter().getView(9, null, list).findViewById(R.id.id_ib_footer).performClick();
		Intent market = shadowOf(gunSelect).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.projectx.ARShootingUltimate", market.getDataString());
	}
}
