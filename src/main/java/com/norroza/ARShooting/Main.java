/*
 * Main screen of a camera-backed shooting toy. It restores the saved gun type and option, shows
 * the matching gun animation and bullet icons, and fires on a click or, for the automatic guns,
 * through a repeating Handler loop. Each shot uses a bullet, plays the shot sound, vibrates and
 * restarts the animation, and a casing sound follows a second later through ShootSoundTask. A new
 * gun comes back from GunSelect through onActivityResult, and onResume loads that gun's sounds
 * into the static pool, which ShootSoundTask also reads. The ad callbacks add banner views into
 * the AdWhirl layout.
 */
package com.norroza.ARShooting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.ixritia.android.ads.AdView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import jp.co.nobot.libAdMaker.libAdMaker;

import mediba.ad.sdk.android.MasAdView;

public class Main extends Activity implements OnClickListener, com.adwhirl.i {
	private DisplayMetrics displayMetrics;
	private libAdMaker adMaker;
	private ImageView gunView;

	private LinearLayout magazineRoot;
	private ImageButton gunSelectButton;
	private ImageButton optionButton;
	private ImageView cartView;
	private AnimationDrawable gunAnimation;
	private Animation cartAnimation;
	private Vibrator vibrator;

	// 各銃の装弾数
	private static final int[] magazineSizes = { 6, 7, 7, 20, 20, 6, 6 };
	/**
	 * Vibration length in milliseconds for each shot, indexed by gunType like magazineSizes.
	 */
	private static final int[] vibrateDurations = { 150, 200, 100, 100, 100,
			300, 100 };
	/**
	 * There are twenty bullet icon slots, enough for the largest magazine of 20. ammo must never
	 * exceed this length.
	 */
	private static final int[] bulletViewIds = { R.id.iv_bullet1_1,
			R.id.iv_bullet1_2, R.id.iv_bullet1_3, R.id.iv_bullet1_4,
			R.id.iv_bullet1_5, R.id.iv_bullet1_6, R.id.iv_bullet1_7,
			R.id.iv_bullet1_8, R.id.iv_bullet1_9, R.id.iv_bullet1_10,
			R.id.iv_bullet2_1, R.id.iv_bullet2_2, R.id.iv_bullet2_3,
			R.id.iv_bullet2_4, R.id.iv_bullet2_5, R.id.iv_bullet2_6,
			R.id.iv_bullet2_7, R.id.iv_bullet2_8, R.id.iv_bullet2_9,
			R.id.iv_bullet2_10 };

	/**
	 * Overwritten from magazineSizes in onCreate before the first use.
	 */
	private int ammo = 7;
	/**
	 * Ranges from 0 to 6 and indexes magazineSizes and vibrateDurations. It is public so FireTask
	 * and ShootSoundTask can read it.
	 */
	public int gunType = 0;
	/**
	 * Either 0 or 1. What it changes depends on the gun: the sight picture, or semi, burst or full
	 * fire.
	 */
	public int gunOption = 0;
	public static SoundPool soundPool;
	/**
	 * Sound ids by key: 0 is the option click, 1 the gun image click, 2 the shot, 3 the reload,
	 * and 4 to 6 the casing or shell sounds.
	 */
	public static HashMap soundIds;
	private static SharedPreferences prefs;
	Runnable fireRunnable;
	/**
	 * Delay before the first automatic shot and between automatic shots.
	 */
	int fireDelay = 100; // Default 100msec
	Handler fireHandler = new Handler();
	/**
	 * Shots left in the current burst. fire(1) counts it down, and releasing the touch sets it
	 * back to 3.
	 */
	int burstShots = 3;
	private Runnable soundRunnable;
	private Handler soundHandler = new Handler();
	Random random = new Random();
	private AdWhirlLayout adWhirlLayout;
	private int screenHeight = 0;

	/**
	 * Hides all twenty icons, then shows the first ammo of them. For example, ammo 6 leaves slots
	 * 0 to 5 visible.
	 */
	private void refreshBullets() {
		for (int i = 0; i < bulletViewIds.length; ++i) {
			ImageView iv = findViewById(bulletViewIds[i]);
			iv.setVisibility(View.INVISIBLE);
		}
		for (int i = 0; i < ammo; ++i) {
			ImageView iv = findViewById(bulletViewIds[i]);
			iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets gunType, the animation background and the selector image, and chooses how firing is
	 * triggered. Types 3 and 4 fire while the gun is held down; the others fire on each tap. A
	 * value outside 0 to 6 changes nothing except hiding the casing view. The background changes
	 * here, so callers must read gunAnimation again afterwards.
	 */
	private void selectGun(int value, int option) {
		cartView.setVisibility(View.GONE);
		switch (value) {
		case 0:
			gunType = 0;
			gunView.setBackgroundResource(R.anim.anim_coltphthon);
			gunSelectButton.setBackgroundResource(R.drawable.gun_coltpython);
			setFireListener(true);
			break;
		case 1:
			gunType = 1;
			gunView.setBackgroundResource(R.anim.anim_deserteagle);
			gunSelectButton.setBackgroundResource(R.drawable.gun_deserteagle);
			setFireListener(true);
			break;
		case 2:
			gunType = 2;
			if (option == 0) {
				gunView.setBackgroundResource(R.anim.anim_colt_gove_tb_less);
			} else {
				gunView.setBackgroundResource(R.anim.anim_colt_gove_tb);
			}
			gunSelectButton
					.setBackgroundResource(R.drawable.gun_coltgovernment_tb_less);
			setFireListener(true);
			break;
		case 3:
			gunType = 3;
			if (option == 0) {
				gunView.setBackgroundResource(R.anim.anim_93r_semi);
			} else {
				gunView.setBackgroundResource(R.anim.anim_93r_full);
			}
			gunSelectButton.setBackgroundResource(R.drawable.gun_m93r);
			setFireListener(false);
			break;
		case 4:
			gunType = 4;
			if (option == 0) {
				gunView.setBackgroundResource(R.anim.anim_m11_semi);
			} else {
				gunView.setBackgroundResource(R.anim.anim_m11_full);
			}
			gunSelectButton.setBackgroundResource(R.drawable.gun_m11);
			setFireListener(false);
			break;
		case 5:
			gunType = 5;
			if (option == 0) {
				gunView.setBackgroundResource(R.anim.anim_m870_o_sight);
			} else {
				gunView.setBackgroundResource(R.anim.anim_m870_tb_less);
			}
			gunSelectButton.setBackgroundResource(R.drawable.gun_m870);
			setFireListener(true);
			break;
		case 6:
			gunType = 6;
			gunView.setBackgroundResource(R.anim.anim_ppk);
			gunSelectButton.setBackgroundResource(R.drawable.gun_ppk);
			setFireListener(true);
			break;
		}
	}

	/**
	 * Clears the other listener, so only one firing path is active at a time.
	 */
	private void setFireListener(boolean oneShot) {
		if (oneShot == true) {
			gunView.setOnTouchListener(null);
			gunView.setOnClickListener(this);
		} else {
			gunView.setOnClickListener(null);
			gunView.setOnTouchListener(new FireTouchListener(this));
		}
	}

	/**
	 * Builds a libAdMaker view and adds it to the AdWhirl layout at full width. onPause, onResume
	 * and onDestroy later call its other methods.
	 */
	private void showAdMaker() {
        adMaker = new libAdMaker(this);
        adMaker.a_3 = "YOUR_SITE_ID";
        adMaker.b = "YOUR_ZONE_ID";
		adMaker.a("http://images.ad-maker.info/apps/YOUR_APP_ID.html");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adWhirlLayout.addView(adMaker, params);
		adMaker.d();
	}

	/**
	 * Hides the option button for types 0, 1 and 6. For the others it shows the image for the
	 * current gunOption, so gunOption must be set before this is called.
	 */
	private void updateOptionButton(int type) {
		switch (type) {
		case 0:// python
			optionButton.setVisibility(View.INVISIBLE);
			break;
		case 1:// deserteagle
			optionButton.setVisibility(View.INVISIBLE);
			break;
		case 2:// gover
			optionButton.setVisibility(View.VISIBLE);
			if (gunOption == 0) {
				optionButton.setBackgroundResource(R.drawable.opt_w_sight1);
			} else {
				optionButton.setBackgroundResource(R.drawable.opt_w_sight2);
			}
			break;
		case 3:// m93r
			optionButton.setVisibility(View.VISIBLE);
			if (gunOption == 0) {
				optionButton.setBackgroundResource(R.drawable.opt_semi);
			} else {
				optionButton.setBackgroundResource(R.drawable.opt_burst);
			}
			break;
		case 4:// m11
			optionButton.setVisibility(View.VISIBLE);
			if (gunOption == 0) {
				optionButton.setBackgroundResource(R.drawable.opt_semi);
			} else {
				optionButton.setBackgroundResource(R.drawable.opt_full);
			}
			break;
		case 5:// m870
			optionButton.setVisibility(View.VISIBLE);
			if (gunOption == 0) {
				optionButton.setBackgroundResource(R.drawable.opt_w_open_sight);
			} else {
				optionButton.setBackgroundResource(R.drawable.opt_w_sight1);
			}
			break;
		case 6:// ppk
			optionButton.setVisibility(View.INVISIBLE);
			break;
		}

	}

	/**
	 * Returns true if the locale's language is "ja" or its country is "JP".
	 */
	private boolean isJapanese() {
		boolean isJapanese = false;
		Locale locale = this.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		if (language.equals("ja") || country.equals("JP")) {
			isJapanese = true;
		}
		return isJapanese;
	}

	/**
	 * Mode 0 fires a single shot, mode 1 a burst and mode 2 full auto. Nothing happens when the
	 * magazine is empty, or in burst mode once burstShots reaches 0. When modes 1 and 2 fire, they
	 * post fireRunnable again, so the loop keeps going until a guard fails or the touch is
	 * released. With 20 rounds at 100 ms, full auto empties the magazine in about two seconds, and
	 * a burst stops after 3 shots.
	 */
	public final void fire(int mode) {
		if ((ammo > 0)
				&& ((mode != 1) || (mode == 1 && burstShots > 0))) {
			// Types 0 and 5 show no ejected casing and skip the casing animation.
			if (gunType == 5 || gunType == 0) {
				cartView.setVisibility(View.INVISIBLE);
			} else {
				cartView.setVisibility(View.VISIBLE);
			}

			soundPool.play(((Integer) soundIds.get(2)).intValue(), 1.0f,
					1.0f, 0, 0, 1);
			vibrator.vibrate(vibrateDurations[gunType]);
			// Stopping first makes the animation play from its first frame on every shot, because
			// start does nothing while it is already running.
			gunAnimation.stop();
			gunAnimation.start();
			if (gunType != 0 && gunType != 5) {
				cartView.startAnimation(cartAnimation);
			}
			// ShootSoundTask plays the casing sound one second after the shot.
			soundHandler.postDelayed(soundRunnable, 1000);
			ammo--;
			refreshBullets();
			// Mode 2 counts burstShots down as well, but only mode 1 checks it.
			if (mode > 0) {
				fireHandler.postDelayed(fireRunnable, fireDelay);
				burstShots--;
			}

		}
	}

	/**
	 * In a Japanese locale this adds an AdView to the AdWhirl layout. Otherwise it falls back to
	 * the libAdMaker banner.
	 */
	public void callAdVision() {
		if (isJapanese()) {
			AdView adView = new AdView(this, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adWhirlLayout.addView(adView, params);
			adView.setAdId("YOUR_AD_ID");
		} else {
			showAdMaker();
		}
	}

	public void callAdmaker() {
		showAdMaker();

	}

	/**
	 * Same locale split as callAdVision, but a Japanese locale gets a MasAdView.
	 */
	public void callMediba() {
		if (isJapanese()) {
			MasAdView madView = new MasAdView(this);
			// テストモード
			madView.testMode(false);
			// リフレッシュ時のアニメーション
			madView.setRefreshAnimation(3);
			// リクエスト間隔
			madView.setRequestInterval(10);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			adWhirlLayout.addView(madView, params);
		} else {
			showAdMaker();
		}
	}

	/**
	 * Request code 123 matches the GunSelect launch in onClick. A new gun always starts with
	 * option 0, saved and set before selectGun and updateOptionButton read it. The magazine is
	 * then filled for the new type. onResume runs after this and loads the new gun's sounds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("gun_type", data.getIntExtra("GUNTYPE", 0));
			editor.putInt("gun_option", 0);
			editor.commit();

			gunOption = 0;
			selectGun(data.getIntExtra("GUNTYPE", 0), gunOption);
			updateOptionButton(gunType);
			gunAnimation = (AnimationDrawable) gunView.getBackground();
			ammo = magazineSizes[gunType];
			refreshBullets();
		}
	}

	/**
	 * Dispatches on view identity. The magazine area reloads only when the gun is not full, so
	 * tapping a full magazine plays nothing. The option button toggles gunOption between 0 and 1,
	 * redraws the button and the gun, saves the option, and takes the new animation.
	 */
	public void onClick(View v) {
		if (v == gunView) {
			fire(0);
		} else if (v == magazineRoot) {
			if (ammo < magazineSizes[gunType]) {
				soundPool.play(((Integer) soundIds.get(3)).intValue(),
						1.0f, 1.0f, 0, 0, 1);
				ammo = magazineSizes[gunType];
				refreshBullets();
			}
		} else if (v == gunSelectButton) {
			soundPool.play(((Integer) soundIds.get(1)).intValue(), 1.0f,
					1.0f, 0, 0, 1);
			startActivityForResult(new Intent(this, GunSelect.class), 123);
		} else if (v == optionButton) {
			soundPool.play(((Integer) soundIds.get(0)).intValue(), 1.0f,
					1.0f, 0, 0, 1);
			if (gunOption == 0) {
				gunOption = 1;
			} else {
				gunOption = 0;
			}
			updateOptionButton(gunType);
			selectGun(gunType, gunOption);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("gun_option", gunOption);
			editor.commit();
			gunAnimation = (AnimationDrawable) gunView.getBackground();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		prefs = getSharedPreferences("ARShooting", MODE_PRIVATE);
		cartAnimation = AnimationUtils.loadAnimation(this,
				R.anim.anim_translate_cart);

		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundIds = new HashMap();

		gunSelectButton = findViewById(R.id.ib_gun_select);
		gunSelectButton.setOnClickListener(this);

		optionButton = findViewById(R.id.ib_option);
		optionButton.setOnClickListener(this);

		gunView = findViewById(R.id.iv_gun);
		cartView = findViewById(R.id.iv_cart);
		magazineRoot = findViewById(R.id.ll_magazine_root);
		magazineRoot.setOnClickListener(this);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		gunType = prefs.getInt("gun_type", 0);
		gunOption = prefs.getInt("gun_option", 0);
		selectGun(gunType, gunOption);
		gunAnimation = (AnimationDrawable) gunView.getBackground();
		updateOptionButton(gunType);

		// This fills the magazine for the restored gun, so every launch starts fully loaded.
		ammo = magazineSizes[gunType];
		refreshBullets();

		fireRunnable = new FireTask(this);

		soundRunnable = new ShootSoundTask(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The display height feeds the translate animation built in onResume.
		screenHeight = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay().getHeight();
		adWhirlLayout = findViewById(R.id.id_adwhirl);
		adWhirlLayout.f = this;

		adMaker = null;
	}

	protected void onDestroy() {
		super.onDestroy();
		if (adMaker != null) {
			adMaker.e();
			adMaker = null;
		}
	}

	/**
	 * Releases the camera and the sound pool. onResume builds a new pool before any sound is
	 * played again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		CameraManager.releaseCamera();
		soundPool.release();
		if (adMaker != null) {
			adMaker.f();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the pool on every resume. Keys 0 and 1 are always loaded, and keys 2 and up are
		// loaded for the current gun only. Type 5 loads two shell sounds, to match ShootSoundTask
		// picking from two. Types 1 to 4 and 6 load three casing sounds. Type 0 loads none,
		// because ShootSoundTask plays nothing for it.
		soundIds.clear();
		soundPool.release();
		soundPool = null;
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundIds.put(0, soundPool.load(this, R.raw.option_click, 1));
		soundIds.put(1, soundPool.load(this, R.raw.gun_image_click, 1));
		switch (gunType) {
		case 0:
			soundIds.put(2, soundPool.load(this, R.raw.python_shoot, 1));
			soundIds.put(3, soundPool.load(this, R.raw.python_load, 1));
			break;
		case 1:
			soundIds.put(2, soundPool.load(this, R.raw.deserteagle_shoot, 1));
			soundIds.put(3, soundPool.load(this, R.raw.auto_load, 1));
			soundIds.put(4, soundPool.load(this, R.raw.cart_sound_1, 1));
			soundIds.put(5, soundPool.load(this, R.raw.cart_sound_2, 1));
			soundIds.put(6, soundPool.load(this, R.raw.cart_sound_3, 1));
			break;
		case 2:
			soundIds.put(2, soundPool.load(this, R.raw.g1911_shoot, 1));
			soundIds.put(3, soundPool.load(this, R.raw.auto_load, 1));
			soundIds.put(4, soundPool.load(this, R.raw.cart_sound_1, 1));
			soundIds.put(5, soundPool.load(this, R.raw.cart_sound_2, 1));
			soundIds.put(6, soundPool.load(this, R.raw.cart_sound_3, 1));
			break;
		case 3:
			soundIds.put(2, soundPool.load(this, R.raw.m93r_shoot, 1));
			soundIds.put(3, soundPool.load(this, R.raw.auto_load, 1));
			soundIds.put(4, soundPool.load(this, R.raw.cart_sound_1, 1));
			soundIds.put(5, soundPool.load(this, R.raw.cart_sound_2, 1));
			soundIds.put(6, soundPool.load(this, R.raw.cart_sound_3, 1));
			break;
		case 4:
			soundIds.put(2, soundPool.load(this, R.raw.m11_ppk_shoot, 1));
			soundIds.put(3, soundPool.load(this, R.raw.auto_load, 1));
			soundIds.put(4, soundPool.load(this, R.raw.cart_sound_1, 1));
			soundIds.put(5, soundPool.load(this, R.raw.cart_sound_2, 1));
			soundIds.put(6, soundPool.load(this, R.raw.cart_sound_3, 1));
			break;
		case 5:
			soundIds.put(2, soundPool.load(this, R.raw.m870_shoot, 1));
			soundIds.put(3, soundPool.load(this, R.raw.m870_load, 1));
			soundIds.put(4, soundPool.load(this, R.raw.shel_sound_1, 1));
			soundIds.put(5, soundPool.load(this, R.raw.shel_sound_2, 1));
			break;
		case 6:
			soundIds.put(2, soundPool.load(this, R.raw.m11_ppk_shoot, 1));
			soundIds.put(3, soundPool.load(this, R.raw.auto_load, 1));
			soundIds.put(4, soundPool.load(this, R.raw.cart_sound_1, 1));
			soundIds.put(5, soundPool.load(this, R.raw.cart_sound_2, 1));
			soundIds.put(6, soundPool.load(this, R.raw.cart_sound_3, 1));
			break;
		}

		CameraManager.markStopped();
		CameraManager.startPreview();

		if (adMaker != null) {
			adMaker.d();
		}

		RotateAnimation rot = new RotateAnimation(0.0f, -90.0f, 0.0f, 0.0f);
		rot.setFillAfter(true);
		TranslateAnimation trs = new TranslateAnimation(0, 0, 0, screenHeight);
		trs.setFillAfter(true);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(rot);
		set.setFillAfter(true);

		// The notice dialog appears while the stored "version" differs from 1.2. Saving 1.2
		// straight away means it is shown once and not on later resumes.
		if (prefs.getFloat("version", 0) != 1.2f) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setMessage(getString(R.string.dialog_message));

			builder.setPositiveButton("CLOSE", new DialogDismissListener(this));

			builder.setCancelable(true);
			builder.create().show();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putFloat("version", 1.2f);
			editor.commit();
		}

	}

}
