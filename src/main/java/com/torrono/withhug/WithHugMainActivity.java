/*
 * Main screen that creates StartWithHug and EndWithHug, starts the former in onCreate and closes
 * it in onDestroy, logging each lifecycle step.
 */
package com.torrono.withhug;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class WithHugMainActivity extends Activity {
	
	private StartWithHug startWithHug;
	private EndWithHug endWithHug;
	private final String TAG = "WithHugMainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate Strat");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startWithHug = new StartWithHug(this);
		endWithHug = new EndWithHug(this);
		startWithHug.start();
		Log.i(TAG, "onCreate End");
	}
	
	@Override
	protected void onStart() {
		Log.i(TAG, "onStart Strat");
		super.onStart();
		Log.i(TAG, "onStart End");
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume Strat");		
		super.onResume();
		Log.i(TAG, "onResume End");
	}
	
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause Strat");
		super.onPause();
		Log.i(TAG, "onPause End");
	}
	
	@Override
	protected void onStop() {
		Log.i(TAG, "onStop Strat");
		super.onStop();
		Log.i(TAG, "onStop End");
	}
	
	@Override
	protected void onRestart() {
		Log.i(TAG, "onRestart Strat");
		super.onRestart();
		Log.i(TAG, "onRestart End");
	}
	
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy Strat");
		super.onDestroy();
		// Closed after super.onDestroy, pairing with the start call made in onCreate.
		startWithHug.close();
		Log.i(TAG, "onDestroy End");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls endWithHug.show() and returns true, which consumes the event so the
		// default back handling does not run; every other key goes to the default handler.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			endWithHug.show();
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

}
