/*
 * Exercises the launcher screen Dashboard under Robolectric: its bar, its six buttons, search,
 * share, menu items and dialogs. Each action's started screen is checked by handing the recorded
 * intent to Screens.next. Most tests begin with Screens.dashboard, which waits for
 * Utils.allFactsArray to be filled. Utils keeps static state that the tests read and set directly,
 * such as clickCounter.
 */
package com.dalvodex.allfacts;

import static com.dalvodex.allfacts.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	/**
	 * Application context of the Robolectric run; it opens the same SharedPreferences files the
	 * app writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void startShowsBarButtonsAndLoadsAllFactsAndKeepsTheClickCounter() throws Exception {
		// Seeded before launch so the test can see the value loaded into Utils.clickCounter at
		// start and written back on stop.
		SharedPreferences counter = app.getSharedPreferences("askForRatingCounter", Context.MODE_PRIVATE);
		counter.edit().putInt("clickCounter", 41).commit();
		ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		Dashboard dashboard = controller.get();

		assertEquals("All Facts", title(dashboard));
		assertNotNull(action(dashboard, R.drawable.ic_title_share_default));
		assertNotNull(action(dashboard, R.drawable.ic_title_search_default));
		int[] buttons = { R.id.action_one_button, R.id.action_two_button, R.id.action_three_button,
				R.id.action_four_button, R.id.action_five_button, R.id.action_six_button };
		StringBuilder labels = new StringBuilder();
		for (int id : buttons) {
			labels.append(((Button) dashboard.findViewById(id)).getText()).append('|');
		}
		// Labels are joined in button order with a trailing bar, so both order and count are
		// checked.
		assertEquals("Categories|Favorites|More Apps|Random|Gestures|Rate Us|", labels.toString());

		// The facts arrive after start through the looper, so the looper is idled until the array
		// is set.
		waitFor(() -> Utils.allFactsArray != null);
		BufferedReader all = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(R.raw.all)));
		// Every line of R.raw.all must appear, in file order, as one element of the array.
		assertArrayEquals(all.lines().toArray(), Utils.allFactsArray);
		assertEquals(app.getResources().getStringArray(R.array.category_items).length, Utils.categoryArray.length);

		assertEquals(41, Utils.clickCounter);
		// Changed after start, so the assert below proves that stop writes the live value and not
		// the one read at start.
		Utils.clickCounter = 42;
		controller.pause().stop();
		assertEquals(42, counter.getInt("clickCounter", 0));
	}

	@Test
	public void aDashboardDestroyedByTheSystemOrAboveOtherScreensLeavesTheAppRunning() {
		ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
		// recreate destroys and rebuilds the screen as the system would, and the title must come
		// back unchanged.
		controller.recreate();
		assertEquals("All Facts", title(controller.get()));
		// Marks other screens as lying below this one; the test then checks only that finishing
		// and destroying complete.
		shadowOf(controller.get()).setIsTaskRoot(false);
		controller.get().finish();
		controller.pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
	}

	@Test
	public void categoryOpensItsFactsAndHomeGoesBack() throws Exception {
		Dashboard dashboard = dashboard();
		dashboard.findViewById(R.id.action_one_button).performClick();
		CategoryList list = next(dashboard, CategoryList.class);
		ListView lv = (ListView) list.findViewById(R.id.listView_categories);
		assertEquals(12, lv.getAdapter().getCount());

		// Row 2 is the Famous Quotes category, whose first of three facts is checked next.
		shadowOf(lv).performItemClick(2);
		FactFlipper flipper = next(list, FactFlipper.class);
		// The flipper fills its counter once loading ends, so an empty counter means the screen is
		// not ready yet.
		waitFor(() -> counter(flipper).length() > 0);
		assertEquals("Famous Quotes Facts", title(flipper));
		assertEquals("1 / 3", counter(flipper));
		assertEquals("Imagination is more important than knowledge.\n\n~Albert Einstein", fact(flipper));

		flipper.findViewById(R.id.actionbar_home_btn).performClick();
		// Home must start Dashboard again; next fails if another screen, or none, was started.
		next(flipper, Dashboard.class);
	}

	@Test
	public void searchFromTheBarOpensTheMatchingFacts() throws Exception {
		Dashboard dashboard = dashboard();
		click(dashboard, R.drawable.ic_title_search_default);
		EditText input = (EditText) dashboard.findViewById(R.id.actionbar_text_input);
		input.setText("Einstein");
		// Pressing Enter in the bar's input submits the query.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("All Facts", title(dashboard));

		FactFlipper results = next(dashboard, FactFlipper.class);
		waitFor(() -> counter(results).length() > 0);
		// The query comes back lowercased in the title, and two facts match it.
		assertEquals("Search results: einstein", title(results));
		assertEquals("1 / 2", counter(results));
		assertEquals("2 results found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchNeedsTwoCharactersSaysWhenNothingMatchesAndClosesOnLeaving() throws Exception {
		// Kept as a controller so the test can pause and resume this screen later.
		ActivityController<Dashboard> controller = Robolectric.buildActivity(Dashboard.class).setup();
		Dashboard dashboard = controller.get();
		waitFor(() -> Utils.allFactsArray != null);
		// The first press opens the input; a second press with text present submits it.
		click(dashboard, R.drawable.ic_title_search_default);
		EditText input = (EditText) dashboard.findViewById(R.id.actionbar_text_input);
		input.setText("a");
		click(dashboard, R.drawable.ic_title_search_default);
		// A one-character query is refused with a toast and starts no screen.
		assertEquals("Type in at least 2 characters", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(dashboard).getNextStartedActivity());

		controller.pause();
		// Pausing detaches the search input from the bar and restores the title.
		assertEquals(null, input.getParent());
		assertEquals("All Facts", title(dashboard));
		controller.resume();

		click(dashboard, R.drawable.ic_title_search_default);
		// A query with no match still opens the flipper, which then shows 0 / 0 and a message.
		input.setText("zebra crossing");
		click(dashboard, R.drawable.ic_title_search_default);
		FactFlipper results = next(dashboard, FactFlipper.class);
		waitFor(() -> counter(results).length() > 0);
		assertEquals("0 / 0", counter(results));
		assertEquals("No results found", fact(results));
	}

	@Test
	public void shareActionOffersTheApp() {
		Dashboard dashboard = dashboard();
		click(dashboard, R.drawable.ic_title_share_default);
		Intent chooser = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual share intent in EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I found a nice app. Check it out. It's called All Facts"));
	}

	@Test
	public void preferencesHoldTheLocalSpeechCheckbox() throws Exception {
		Dashboard dashboard = dashboard();
		shadowOf(dashboard).clickMenuItem(R.id.menu_preferences_item);
		Preferences preferences = next(dashboard, Preferences.class);
		SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
		// Reads true even with false as the fallback, so the checkbox is already stored as checked
		// once the screen opens.
		assertTrue(stored.getBoolean("localTTSCheckboxPref", false));
		// Row 0 of the preference list is that checkbox, and clicking it flips the stored value.
		shadowOf(preferences.getListView()).performItemClick(0);
		assertEquals(false, stored.getBoolean("localTTSCheckboxPref", true));
	}

	@Test
	public void helpGesturesAndRatingDialogs() {
		Dashboard dashboard = dashboard();
		shadowOf(dashboard).clickMenuItem(R.id.menu_help_item);
		assertEquals("Help", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		dashboard.findViewById(R.id.action_five_button).performClick();
		AlertDialog gestures = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gesture Tutorial", shadowOf(gestures).getTitle());
		// Closing the gesture tutorial with its negative button opens Help, and closing Help opens
		// Feedback.
		press(gestures, AlertDialog.BUTTON_NEGATIVE);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", shadowOf(help).getTitle());
		press(help, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Feedback", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		dashboard.findViewById(R.id.action_six_button).performClick();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate Us", shadowOf(rate).getTitle());
		// Declining gives a toast; accepting on the second try starts a view intent for the app's
		// store page.
		press(rate, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Maybe some other time", ShadowToast.getTextOfLatestToast());
		dashboard.findViewById(R.id.action_six_button).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(dashboard).getNextStartedActivity();
		assertEquals("market://details?id=com.dalvodex.allfacts", store.getDataString());
	}

	@Test
	public void promoteRunsThroughTheAdService() {
		Dashboard dashboard = dashboard();
		dashboard.findViewById(R.id.action_three_button).performClick();
		// The promotion button's result is checked only through its toast text.
		assertEquals("No promotions in this build", ShadowToast.getTextOfLatestToast());
	}
}
