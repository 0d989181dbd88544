/*
 * Drives Main, the shooting screen, through taps, held touches and the magazine and option
 * buttons. It checks bullets shown, sounds, vibration, animations and saved preferences. launch
 * writes gun_type, gun_option and version to the ARShooting preferences before building Main, and
 * pauses the Choreographer so frame callbacks wait on the looper clock. idle then moves that clock
 * in steps of 10 ms. bullets, background and sounds read state through Robolectric shadows and are
 * shared with GunSelectTest and AdNetworksTest.
 */
package com.norroza.ARShooting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.AnimationDrawable;
import android.os.*;
import android.view.*;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Magazine size for each gun type from 0 to 6, indexed by type.
	 */
	private static final int[] MAGAZINE = { 6, 7, 7, 20, 20, 6, 6 };

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ARShooting", Context.MODE_PRIVATE);
	}

	/** Starts Main past the first-run dialog with a stored gun and option. */
	static ActivityController<Main> launch(int type, int option) {
		// Frames then wait for the clock instead of moving it on.
		ShadowChoreographer.setPaused(true);
		// commit writes synchronously, so Main reads these values when it is created on the next
		// line.
		prefs().edit().putInt("gun_type", type).putInt("gun_option", option).putFloat("version", 1.2f).commit();
		return Robolectric.buildActivity(Main.class).setup();
	}

	static Main start(int type, int option) {
		return launch(type, option).get();
	}

	/** Moves the clock in small steps, so that chained posts run at their times. */
	static void idle(long ms) {
		for (long step; ms > 0; ms -= step) {
			// Steps of at most 10 ms, so 25 ms runs as 10, 10 and 5.
			step = Math.min(ms, 10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
		}
	}

	static int bullets(Main main) {
		ViewGroup magazine = main.findViewById(R.id.ll_magazine_root);
		int n = 0;
		for (int r = 0; r < magazine.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) magazine.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				// A bullet counts only when VISIBLE; INVISIBLE and GONE both count as spent.
				n += row.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
			}
		}
		return n;
	}

	static int background(Main main, int id) {
		// Gives the resource the background was created from, so animation and image ids compare
		// directly.
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static ShadowSoundPool sounds() {
		return shadowOf(Main.soundPool);
	}

	private static boolean droppedCartridge() {
		return sounds().wasResourcePlayed(R.raw.cart_sound_1) || sounds().wasResourcePlayed(R.raw.cart_sound_2)
				|| sounds().wasResourcePlayed(R.raw.cart_sound_3);
	}

	private static long vibrated(Main main) {
		// Length in milliseconds of the last vibration, as the shadow recorded it.
		return shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	private static void touch(Main main, int action) {
		long now = SystemClock.uptimeMillis();
		// Touches at (10, 10) with the same down time and event time; only the action decides
		// between press and release.
		main.findViewById(R.id.iv_gun).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void startShowsColtPythonFullMagazineAndFirstRunDialogOnce() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norroza.ARShooting");
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
		// Started without launch, so nothing is stored: the gun type is 0 and the first-run dialog
		// shows.
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, main.gunType);
		assertEquals(R.anim.anim_coltphthon, background(main, R.id.iv_gun));
		assertEquals(R.drawable.gun_coltpython, background(main, R.id.ib_gun_select));
		assertEquals(6, bullets(main));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ib_option).getVisibility());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.dialog_message), shadowOf(dialog).getMessage());
		assertEquals("CLOSE", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		// The start picture of the screen, as the README's start command names it.
		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target directory must already exist, or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// A second Main opens no new dialog, so the latest dialog is still the first one.
		Robolectric.setupActivity(Main.class);
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eachGunStartsWithItsMagazineAndOptionButton() {
		for (int type = 0; type < MAGAZINE.length; type++) {
			Main main = start(type, 0);
			assertEquals(type, main.gunType);
			assertEquals(MAGAZINE[type], bullets(main));
			// Only types 2 to 5 show the option button.
			assertEquals(type >= 2 && type <= 5 ? View.VISIBLE : View.INVISIBLE,
					main.findViewById(R.id.ib_option).getVisibility());
		}
	}

	@Test
	public void tapFiresOneShotAndDropsCartridgeSoundASecondLater() {
		Main main = start(1, 0);
		main.findViewById(R.id.iv_gun).performClick();

		assertTrue(sounds().wasResourcePlayed(R.raw.deserteagle_shoot));
		// This shot vibrates for 200 ms; the shotgun below vibrates for 300.
		assertEquals(200, vibrated(main));
		assertTrue(((AnimationDrawable) main.findViewById(R.id.iv_gun).getBackground()).isRunning());
		View cart = main.findViewById(R.id.iv_cart);
		assertEquals(View.VISIBLE, cart.getVisibility());
		assertNotNull(cart.getAnimation());
		// One shot takes the seven-round magazine of type 1 down to six.
		assertEquals(6, bullets(main));
		assertFalse(droppedCartridge());
		// The cartridge sound waits for 1000 ms of looper time instead of playing on the tap.
		idle(1000);
		assertTrue(droppedCartridge());
	}

	@Test
	public void revolverAndShotgunEjectNoCartridgeAndEmptyMagazineDoesNothing() {
		Main python = start(0, 0);
		python.findViewById(R.id.iv_gun).performClick();
		idle(1000);
		assertEquals(View.INVISIBLE, python.findViewById(R.id.iv_cart).getVisibility());
		assertEquals(5, bullets(python));
		assertEquals(1, sounds().getResourcePlaybacks(R.raw.python_shoot).size());
		assertFalse(droppedCartridge());

		Main shotgun = start(5, 0);
		shotgun.findViewById(R.id.iv_gun).performClick();
		idle(1000);
		assertEquals(View.INVISIBLE, shotgun.findViewById(R.id.iv_cart).getVisibility());
		// Either shell sound may play; whichever one did is checked for a left volume of 0.3.
		ShadowSoundPool.Playback shell = sounds().wasResourcePlayed(R.raw.shel_sound_1)
				? sounds().getResourcePlaybacks(R.raw.shel_sound_1).get(0)
				: sounds().getResourcePlaybacks(R.raw.shel_sound_2).get(0);
		assertEquals(0.3f, shell.leftVolume, 0.001f);

		// Six taps on the five bullets left: five fire, the sixth fires nothing, so six shots in
		// all.
		for (int i = 0; i < 6; i++) {
			shotgun.findViewById(R.id.iv_gun).performClick();
		}
		assertEquals(0, bullets(shotgun));
		assertEquals(6, sounds().getResourcePlaybacks(R.raw.m870_shoot).size());
		assertEquals(300, vibrated(shotgun));
	}

	@Test
	public void heldFullAutoFiresEvery100msUntilRelease() {
		Main main = start(4, 1);
		touch(main, MotionEvent.ACTION_DOWN);
		// Nothing fires at 99 ms and the first shot comes at 100 ms; shots at 200, 300, 400 and
		// 500 ms leave 15.
		idle(99);
		assertEquals(20, bullets(main));
		idle(1);
		assertEquals(19, bullets(main));
		idle(400);
		assertEquals(15, bullets(main));
		touch(main, MotionEvent.ACTION_UP);
		// After release, nothing more fires.
		idle(1000);
		assertEquals(15, bullets(main));
		assertEquals(5, sounds().getResourcePlaybacks(R.raw.m11_ppk_shoot).size());
	}

	/** Holds the trigger down for a while, then lets go. */
	private static void hold(Main main, long ms) {
		touch(main, MotionEvent.ACTION_DOWN);
		idle(ms);
		touch(main, MotionEvent.ACTION_UP);
	}

	@Test
	public void heldFireRulesBySemiBurstAndEmptyMagazine() {
		Main semi = start(3, 0);
		// Type 3 with option 0 fires once per hold, 20 down to 19.
		hold(semi, 1000);
		assertEquals(19, bullets(semi));

		// Letting go resets the burst.
		Main burst = start(3, 1);
		// Option 1 fires three per hold, 20 down to 17, then 17 down to 14 on a fresh hold.
		hold(burst, 1000);
		assertEquals(17, bullets(burst));
		hold(burst, 1000);
		assertEquals(14, bullets(burst));

		Main full = start(4, 1);
		// 5000 ms at 100 ms would mean 50 shots, but firing stops when the 20-round magazine is
		// empty.
		hold(full, 5000);
		assertEquals(0, bullets(full));
		assertEquals(20, sounds().getResourcePlaybacks(R.raw.m11_ppk_shoot).size());
	}

	@Test
	public void tapOnMagazineReloadsOnlyWhenNotFull() {
		Main main = start(2, 0);
		View magazine = main.findViewById(R.id.ll_magazine_root);
		// The magazine is full, so the tap plays no reload sound.
		magazine.performClick();
		assertFalse(sounds().wasResourcePlayed(R.raw.auto_load));

		main.findViewById(R.id.iv_gun).performClick();
		main.findViewById(R.id.iv_gun).performClick();
		assertEquals(5, bullets(main));
		magazine.performClick();
		assertTrue(sounds().wasResourcePlayed(R.raw.auto_load));
		// Refilled to 7, the magazine of type 2.
		assertEquals(7, bullets(main));
	}

	@Test
	public void optionButtonTogglesImageAnimationAndSavedOption() {
		Main main = start(3, 0);
		assertEquals(R.drawable.opt_semi, background(main, R.id.ib_option));
		View option = main.findViewById(R.id.ib_option);

		// Each click flips the option between 0 and 1 and updates the button image, the gun
		// animation and gun_option.
		option.performClick();
		assertTrue(sounds().wasResourcePlayed(R.raw.option_click));
		assertEquals(1, main.gunOption);
		assertEquals(R.drawable.opt_burst, background(main, R.id.ib_option));
		assertEquals(R.anim.anim_93r_full, background(main, R.id.iv_gun));
		assertEquals(1, prefs().getInt("gun_option", -1));

		option.performClick();
		assertEquals(0, main.gunOption);
		assertEquals(R.drawable.opt_semi, background(main, R.id.ib_option));
		assertEquals(R.anim.anim_93r_semi, background(main, R.id.iv_gun));
		assertEquals(0, prefs().getInt("gun_option", -1));
	}

	@Test
	public void newStartRestoresSavedGunAndOption() {
		Main main = start(0, 0);
		main.findViewById(R.id.ib_gun_select).performClick();
		// Gun 4 comes back from the picker with the option reset to 0, and one option click then
		// makes it 1.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Main.RESULT_OK,
				new Intent().putExtra("GUNTYPE", 4));
		main.findViewById(R.id.ib_option).performClick();

		// A new Main built without launch reads the stored 4 and 1.
		Main again = Robolectric.setupActivity(Main.class);
		assertEquals(4, again.gunType);
		assertEquals(1, again.gunOption);
		assertEquals(R.anim.anim_m11_full, background(again, R.id.iv_gun));
		assertEquals(R.drawable.opt_full, background(again, R.id.ib_option));
		assertEquals(20, bullets(again));
	}
}
