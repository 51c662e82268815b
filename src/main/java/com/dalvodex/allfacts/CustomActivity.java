/*
 * Common base that keeps actionBar bound to the current layout and gives every screen the same
 * options menu.
 */
package com.dalvodex.allfacts;

import android.app.Activity;
import android.view.Menu;

/**
 * Base of the app's screens. actionBar is the layout's CustomActionBar, found again after every
 * setContentView; the options menu is simple_menu, whose items the screens handle themselves.
 */
public class CustomActivity extends Activity {

	protected CustomActionBar actionBar;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Looked up after the super call so that the newly set layout is the one searched.
		actionBar = (CustomActionBar) findViewById(R.id.actionbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.simple_menu, menu);
		return true;
	}
}
