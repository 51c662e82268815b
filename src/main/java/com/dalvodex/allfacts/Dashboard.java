/*
 * Home screen of the app. On create it loads the saved click counter into Utils, caches the
 * category names, and builds an action bar with share and search actions. It then starts a
 * background load that reads the "all" raw text resource into Utils.allFactsArray, one fact per
 * line. Content boxes open the category list, favorites, random facts, a promotion screen, the
 * gestures dialog and the rating dialog. onStop writes the counter back to the same preferences
 * file.
 */
package com.dalvodex.allfacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.ads.Ads;
import com.markupartist.android.widget.ActionBar;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Dashboard extends CustomActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_layout);

		// Get click counter
		SharedPreferences settings = getSharedPreferences(
				"askForRatingCounter", MODE_PRIVATE);
		// Defaults to 0 when nothing has been saved yet.
		Utils.clickCounter = settings.getInt("clickCounter", 0);

		// Get array of categories
		Utils.categoryArray = getResources().getStringArray(
				R.array.category_items);

		// Init ActionBar
		initializeActionBar(getString(R.string.app_name));

		// Load all facts in the background
		new LoadAllFactsTaskBlackOps().execute();
	}

	/**
	 * doInBackground reads the file off the main thread, and onPostExecute assigns the result on
	 * the main thread. Utils.allFactsArray keeps its earlier value until the load finishes, and
	 * becomes null if the resource is missing or reading fails.
	 */
	protected class LoadAllFactsTaskBlackOps extends
			AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			return loadFactsFromTextRes("all");
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			Utils.allFactsArray = result;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Same rule as in CategoryList: a non-empty saved list means search mode is open, so it is
		// closed before pausing.
		if (actionBar.mSavedActions != null
				&& actionBar.mSavedActions.size() > 0) {
			actionBar.dismissInput();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		// Any exception is caught and printed, so a failed save never stops super.onStop from
		// running; commit writes synchronously.
		try {
			settings = getSharedPreferences("askForRatingCounter",
					MODE_PRIVATE);
			editor = null;

			if (settings != null) {
				editor = settings.edit();
			}

			if (editor != null) {
				editor.putInt("clickCounter", Utils.clickCounter);
				editor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only leaving the app from its last screen ends the process; a Dashboard that the
		// system destroys, or one opened above other screens, leaves them running.
		if (isFinishing() && isTaskRoot())
			System.exit(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-inflates the layout for the new configuration and rebuilds the action bar before
		// passing the change to the superclass.
		setContentView(R.layout.dashboard_layout);
		initializeActionBar(getString(R.string.app_name));
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_goto_item:
			Utils.openGoToDialog(Dashboard.this, 0);
			break;
		case R.id.menu_report_item:
			Utils.openFeedbackDialog(Dashboard.this,
					getString(R.string.app_name));
			break;
		case R.id.menu_help_item:
			Utils.openHelpDialog(Dashboard.this);
			break;
		case R.id.menu_preferences_item:
			final Intent settingsActivity = new Intent(getBaseContext(),
					Preferences.class);
			startActivity(settingsActivity);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void initializeActionBar(String title) {
		// Built before the null check, so the share intent is created even when there is no bar to
		// add it to.
		ActionBar.Action shareBtn = new ActionBar.IntentAction(Dashboard.this, createShareIntent(),
				R.drawable.ic_title_share_default);

		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.addAction(shareBtn);
			actionBar.addAction(new CustomActionBar.ShowSearchAction(actionBar));
		}
	}

	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The subject and body name the app and carry a store link built from the package name;
		// the chooser makes the user pick a target each time.
		shareIntent
				.putExtra(Intent.EXTRA_SUBJECT,
						"Check this app out: " + getString(R.string.app_name))
				.putExtra(
						Intent.EXTRA_TEXT,
						"I found a nice app. Check it out. It's called "
								+ getString(R.string.app_name)
								+ "\n\nhttps://play.google.com/store/apps/details?id="
								+ getPackageName() + "\n\n\n\n\n\n\n\n\n\n"
								+ getString(R.string.app_name)
								+ "\n\nhttps://play.google.com/store/apps/details?id="
								+ getPackageName());
		return Intent.createChooser(shareIntent, "Share app");
	}

	// Content Boxes

	public void onActionOneClick(View v) {
		final Intent dashboardToCategoryList = new Intent(Dashboard.this,
				CategoryList.class);
		startActivity(dashboardToCategoryList);
	}

	public void onActionTwoClick(View v) {
		final Intent dashboardToFactFlipper = new Intent(Dashboard.this,
				FactFlipper.class);
		dashboardToFactFlipper.putExtra("contentType", "Favorites");
		startActivity(dashboardToFactFlipper);
	}

	public void onActionThreeClick(View v) {
		Ads.showPromote(this);
	}

	public void onActionFourClick(View v) {
		final Intent dashboardToFactFlipper = new Intent(Dashboard.this,
				FactFlipper.class);
		dashboardToFactFlipper.putExtra("contentType", "Random");
		startActivity(dashboardToFactFlipper);
	}

	public void onActionFiveClick(View v) {
		Utils.openGesturesDialog(this);
	}

	public void onActionSixClick(View v) {
		Utils.openRatingDialog(Dashboard.this, 0);
	}

	/**
	 * Returns null when no raw resource has that name, when getIdentifier gives 0, or when reading
	 * throws; otherwise it returns one element per line, so a three-line file gives three elements
	 * and an empty file gives an empty array.
	 */
	private String[] loadFactsFromTextRes(String categoryTitle) {

		InputStreamReader isr = null;
		BufferedReader br = null;

		try {
			int id = getResources().getIdentifier(categoryTitle, "raw",
					getPackageName());
			if (id != 0) {
				InputStream is = this.getResources().openRawResource(id);
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);

				final ArrayList<String> factList = new ArrayList<String>();
				String line = null;
				while ((line = br.readLine()) != null) {
					factList.add(line);
				}
				// Closed only after a full read; the exception paths return without closing the
				// reader.
				br.close();

				final String[] factArray = new String[factList.size()];
				return factList.toArray(factArray);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
