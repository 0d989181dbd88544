/*
 * Gun picker screen. It lists nine guns through GunListAdapter, with a footer button below the
 * list. Tapping a row plays a loading sound and returns the row index to the caller as the
 * "GUNTYPE" extra with RESULT_OK, then finishes. Its sound pool is built in onResume and released
 * in onPause, so sounds only play while the screen is in the foreground.
 */
package com.norroza.ARShooting;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GunSelect extends ListActivity {
	/**
	 * Static and replaced on every resume. onPause sets both fields to null, and onResume fills
	 * them again.
	 */
	private static SoundPool soundPool;
	private static HashMap soundIds;
	private ImageButton footerButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gun_select);
		List list = new ArrayList();
		list.add(new GunItem(this,R.drawable.gun_coltpython,"Colt Python"));
		list.add(new GunItem(this,R.drawable.gun_deserteagle,"Desert Eagle 50AE"));
		list.add(new GunItem(this,R.drawable.gun_coltgovernment_tb_less,"Colt Goverment"));
		list.add(new GunItem(this,R.drawable.gun_m93r,"Berreta M93r"));
		list.add(new GunItem(this,R.drawable.gun_m11,"Ingram M11"));
		list.add(new GunItem(this,R.drawable.gun_m870,"Remington m870"));
		list.add(new GunItem(this,R.drawable.gun_ppk,"PPK"));
		// These two entries carry a "not available" line, and the adapter disables their
		// positions.
		list.add(new GunItem(this,R.drawable.gun_ssg,"Steyr SSG" + "\n\n" + getString(R.string.not_available)));
		list.add(new GunItem(this,R.drawable.gun_mp5sd6,"MP5SD6" + "\n\n" + getString(R.string.not_available)));
		
		GunListAdapter theAdapter = new GunListAdapter(this,this,list);
		ListView view = getListView();
		
		// Footerを追加
		View footer = getLayoutInflater().inflate(R.layout.list_footer,
				findViewById(R.id.footer_layout_root));
		// The false flag makes the footer row not selectable, so clicks on it reach only its
		// button and never onListItemClick.
		view.addFooterView(footer, null, false);

		view.setAdapter(theAdapter);

		footerButton = footer.findViewById(R.id.id_ib_footer);
		footerButton.setOnClickListener(new GunSelectMarketListener(this));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		super.onListItemClick(l, v, position, id);
		// Position 0 plays sound key 0 and position 5 plays key 1; every other row plays the
		// generic key 2.
		if(position == 0){
			soundPool.play(((Integer) soundIds.get(0)).intValue(), 1.0f,
	        		1.0f, 0, 0, 1);
		}else if(position == 5){
			soundPool.play(((Integer) soundIds.get(1)).intValue(), 1.0f,
	        		1.0f, 0, 0, 1);	
		}else{
			soundPool.play(((Integer) soundIds.get(2)).intValue(), 1.0f,
	        		1.0f, 0, 0, 1);	
		}
		Intent data = new Intent();
		// The raw position is the gun type. Main uses it as an index into arrays of seven entries,
		// which works because rows 7 and 8 cannot be clicked.
		data.putExtra("GUNTYPE", position);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		soundPool.release();
		soundPool = null;
		soundIds.clear();
		soundIds = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
        // The keys here (0 to 2) are local to this screen and have nothing to do with Main's keys.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        soundIds = new HashMap();
        soundIds.put(0, soundPool.load(this, R.raw.python_load, 1));
        soundIds.put(1, soundPool.load(this, R.raw.m870_load, 1));
        soundIds.put(2, soundPool.load(this, R.raw.auto_load, 1));
	}
	
}
