/*
 * Drives FactFlipper, the screen that pages through a set of facts, through buttons, swipes, menu
 * items and Dashboard's Go to dialog. Each test first calls Screens.dashboard so that
 * Utils.allFactsArray and Utils.categoryArray are loaded. Flippers are then opened either directly
 * with a contentType extra or from the intent another screen sent. Position is read from the
 * counter text, for example 2 / 3, and the fact from the ViewFlipper child on show.
 */
package com.dalvodex.allfacts;

import static com.dalvodex.allfacts.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FactFlipperTest {

	@Test
	public void buttonsAndSwipesFlipWithWrapAround() {
		dashboard();
		FactFlipper flipper = flipper("Celebrities");
		// Prev from the first fact wraps to the last, so 1 / 3 becomes 3 / 3, and next then wraps
		// back to 1 / 3.
		flipper.findViewById(R.id.prev_fact).performClick();
		assertEquals("3 / 3", counter(flipper));
		assertEquals("Walt Disney was afraid of mice.\nOr so one of his animators liked to claim.", fact(flipper));
		flipper.findViewById(R.id.next_fact).performClick();
		assertEquals("1 / 3", counter(flipper));

		// Swiping 300 pixels left moves forward one fact, and swiping right moves back one.
		swipe(flipper, -300, 0);
		assertEquals("2 / 3", counter(flipper));
		swipe(flipper, 300, 0);
		assertEquals("1 / 3", counter(flipper));
		// A downward swipe shows a random fact, so only the counter's form is checked, along with
		// the fact being one of all the facts.
		swipe(flipper, 0, 300);
		String random = counter(flipper);
		assertTrue(random, random.matches("[123] / 3"));
		// Stored facts use * where the screen shows a line break, so the text is converted back
		// before looking it up.
		assertTrue(Arrays.asList(Utils.allFactsArray).contains(fact(flipper).replace("\n", "*")));
	}

	@Test
	public void ratingDialogOpensAtTheHundredthFlip() {
		dashboard();
		FactFlipper flipper = flipper("Nature");
		// Starting at 98, the first flip leaves a ProgressDialog as the latest dialog, so no
		// rating yet; the next flip, the hundredth, opens the rating dialog.
		Utils.clickCounter = 98;
		swipe(flipper, -300, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		swipe(flipper, -300, 0);
		AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(rating);
		assertEquals("You flipped trough 100 facts! Rate Us", shadowOf(rating).getTitle().toString());
	}

	@Test
	public void randomOpensAnotherCategoryThanAll() throws Exception {
		Dashboard dashboard = dashboard();
		dashboard.findViewById(R.id.action_four_button).performClick();
		FactFlipper flipper = next(dashboard, FactFlipper.class);
		waitFor(() -> counter(flipper).length() > 0);
		// The title is the category name plus " Facts", and the random pick must be a known
		// category other than All.
		String category = title(flipper).replace(" Facts", "");
		assertNotEquals("All", category);
		assertTrue(category, Arrays.asList(Utils.categoryArray).contains(category));
		// Any fact number is accepted, but the counter must be filled.
		assertTrue(counter(flipper), counter(flipper).matches("\\d+ / \\d+"));
	}

	@Test
	public void starAddsAndRemovesFavoritesAndTheMenuSwitchesBack() throws Exception {
		Dashboard dashboard = dashboard();
		FactFlipper nature = flipper("Nature");
		nature.findViewById(R.id.next_fact).performClick();
		// The empty star marks the shown fact, and the bar then shows the filled star in its
		// place.
		click(nature, R.drawable.ic_title_favorites_false);
		assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
		assertNotNull(action(nature, R.drawable.ic_title_favorites_true));

		// The favourites menu item toggles this same screen between favourites and the category,
		// and it returns to the fact it left, 2 / 3.
		shadowOf(nature).clickMenuItem(R.id.menu_favs_item);
		assertEquals("Favorites", title(nature));
		assertEquals("1 / 1", counter(nature));
		assertEquals("Bamboo can grow almost a metre in a single day.", fact(nature));
		shadowOf(nature).clickMenuItem(R.id.menu_favs_item);
		assertEquals("Nature Facts", title(nature));
		assertEquals("2 / 3", counter(nature));

		dashboard.findViewById(R.id.action_two_button).performClick();
		FactFlipper favorites = next(dashboard, FactFlipper.class);
		assertEquals("1 / 1", counter(favorites));
		// Unstarring the only favourite leaves an empty list with a message.
		click(favorites, R.drawable.ic_title_favorites_true);
		assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
		assertEquals("0 / 0", counter(favorites));
		assertEquals("No favorites yet", fact(favorites));
	}

	@Test
	public void goToOpensTheChosenFactAndContinuesThere() throws Exception {
		Dashboard dashboard = dashboard();
		// Spinner index 5 opens Nature, and fact 2 opens at 2 / 3.
		goTo(dashboard, 5, "2");
		FactFlipper flipper = next(dashboard, FactFlipper.class);
		waitFor(() -> counter(flipper).length() > 0);
		assertEquals("Nature Facts", title(flipper));
		assertEquals("2 / 3", counter(flipper));
	}

	@Test
	public void goToRejectsNumbersOutOfRangeAndTakesAnEmptyFieldAsOne() throws Exception {
		Dashboard dashboard = dashboard();
		// 4 is above the max 3 hint, so the dialog stays open and shows a toast.
		AlertDialog dialog = goTo(dashboard, 8, "4");
		assertEquals("Not a valid number for current selection", ShadowToast.getTextOfLatestToast());
		EditText number = (EditText) dialog.findViewById(R.id.fact_number_EditText);
		// A number beyond int range is refused both by the Go button and by the Enter key, which
		// makes three refusals counting the one above.
		number.setText("99999999999");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		number.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("Not a valid number for current selection", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(dashboard).getNextStartedActivity());

		// An empty field is taken as fact 1, and index 8 opens Short Jokes.
		number.setText("");
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		FactFlipper flipper = next(dashboard, FactFlipper.class);
		waitFor(() -> counter(flipper).length() > 0);
		assertEquals("Short Jokes Facts", title(flipper));
		assertEquals("1 / 3", counter(flipper));
	}

	/** Picks a category with three facts and a number in the Go to dialog, and presses Go. */
	private static AlertDialog goTo(Dashboard dashboard, int category, String fact) {
		shadowOf(dashboard).clickMenuItem(R.id.menu_goto_item);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.categories_Spinner)).setSelection(category, false);
		EditText number = (EditText) dialog.findViewById(R.id.fact_number_EditText);
		// The hint turns to max 3 once the chosen category is applied, so waiting for it makes the
		// range check use that category.
		waitFor(() -> "max 3".equals(String.valueOf(number.getHint())));
		number.setText(fact);
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		return dialog;
	}

	@Test
	public void flipperSavesItsPlaceOnStop() {
		dashboard();
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<FactFlipper> controller = Robolectric.buildActivity(FactFlipper.class,
				new Intent(app, FactFlipper.class).putExtra("contentType", "Science")).setup();
		waitFor(() -> counter(controller.get()).length() > 0);
		controller.get().findViewById(R.id.next_fact).performClick();
		controller.pause().stop();
		ActivityController<FactFlipper> search = Robolectric.buildActivity(FactFlipper.class,
				new Intent(app, FactFlipper.class).putExtra("contentType", "Search").putExtra("searchParameter", "sun")).setup();
		waitFor(() -> counter(search.get()).length() > 0);
		search.pause().stop();
		SharedPreferences settings = app.getSharedPreferences("FunnyFactsPreferences", Context.MODE_PRIVATE);
		assertEquals("Science", settings.getString("lastCategoryVisited", null));
		// The position is stored zero-based: one next click from the first fact saves 1, which
		// shows again as 2 / 3.
		assertEquals(1, settings.getInt("lastFactViewed", -1));
		// The Continue content type reopens the saved category at the saved fact.
		assertEquals("2 / 3", counter(flipper("Continue")));
	}

	@Test
	public void turnedSearchResultsKeepTheirMatchAndFlipOn() {
		dashboard();
		ActivityController<FactFlipper> controller = Robolectric.buildActivity(FactFlipper.class,
				new Intent(RuntimeEnvironment.getApplication(), FactFlipper.class)
						.putExtra("contentType", "Search").putExtra("searchParameter", "Einstein")).setup();
		FactFlipper results = controller.get();
		waitFor(() -> counter(results).length() > 0);
		String first = fact(results);
		Configuration turned = new Configuration(results.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// After the rotation the results must keep the same position and fact and still flip on to
		// the second match.
		controller.configurationChange(turned);
		assertEquals("1 / 2", counter(results));
		assertEquals(first, fact(results));
		results.findViewById(R.id.next_fact).performClick();
		assertEquals("2 / 2", counter(results));
		assertNotEquals(first, fact(results));
	}

	@Test
	public void categoriesMenuItemGoesBackToTheList() throws Exception {
		dashboard();
		FactFlipper flipper = flipper("Nature");
		shadowOf(flipper).clickMenuItem(R.id.menu_cats_item);
		next(flipper, CategoryList.class);
		// The flipper finishes itself when it opens the category list.
		assertTrue(flipper.isFinishing());
	}

	@Test
	public void shareSendsTheFactWithTheAppLine() {
		dashboard();
		FactFlipper flipper = flipper("Science");
		shadowOf(flipper).clickMenuItem(R.id.menu_share_item);
		// The menu item and a long press on the fact both share it, so two chooser intents are
		// queued and checked in order.
		flipper.findViewById(R.id.viewFlip_content).performLongClick();
		for (int i = 0; i < 2; i++) {
			Intent chooser = shadowOf(flipper).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
			assertTrue(text, text.startsWith("Light from the Sun takes about eight minutes to reach the Earth."));
			assertTrue(text, text.contains("- Via the All Facts app -"));
		}
	}
}
