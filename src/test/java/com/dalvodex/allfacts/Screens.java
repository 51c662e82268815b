/*
 * Helpers the tests share for opening screens, waiting and acting like a user. Screens are built
 * with Robolectric activity controllers. next follows the intent a screen recorded as started, and
 * waitFor turns the main looper until the app's background work shows up. counter, fact and title
 * read the widgets the app updates.
 */
package com.dalvodex.allfacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.markupartist.android.widget.ActionBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app's screens the way a user does, for the tests. */
final class Screens {

	static Dashboard dashboard() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalvodex.allfacts");
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, launch).setup().get();
		// The facts array is filled after start, so every test that builds the dashboard waits for
		// it here.
		waitFor(() -> Utils.allFactsArray != null);
		return dashboard;
	}

	/** Starts the activity that the given one asked for, with the intent it sent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		Class<?> started = Class.forName(intent.getComponent().getClassName());
		// Failing on a different class reports a wrong navigation here instead of as a cast error.
		if (started != type) {
			fail("started " + started.getSimpleName() + ", not " + type.getSimpleName());
		}
		return (T) Robolectric.buildActivity(started.asSubclass(Activity.class), intent).setup().get();
	}

	static FactFlipper flipper(String contentType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FactFlipper.class)
				.putExtra("contentType", contentType);
		// Opened directly with a contentType extra, without going through the screens that would
		// normally start it.
		FactFlipper flipper = Robolectric.buildActivity(FactFlipper.class, intent).setup().get();
		waitFor(() -> counter(flipper).length() > 0);
		return flipper;
	}

	/** Runs the main looper, frames included, until the condition holds; 20 s at most. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 2000; i++) {
			// Advancing the looper clock runs posted work and frames; the real sleep below gives
			// work on other threads time to progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	static String counter(Activity flipper) {
		return current(flipper, R.id.viewFlip_count);
	}

	static String fact(Activity flipper) {
		return current(flipper, R.id.viewFlip_content);
	}

	private static String current(Activity flipper, int id) {
		View view = ((ViewFlipper) flipper.findViewById(id)).getCurrentView();
		// An empty flipper has no current child, and reading that as an empty string lets waitFor
		// poll until content appears.
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
	}

	/** The bar's action button whose action shows the given drawable. */
	static View action(Activity activity, int drawable) {
		ViewGroup actions = (ViewGroup) activity.findViewById(R.id.actionbar_actions);
		for (int i = 0; i < actions.getChildCount(); i++) {
			Object tag = actions.getChildAt(i).getTag();
			// Actions are matched by the drawable they show, read from the tag on each action
			// view; null is returned when none matches.
			if (tag instanceof ActionBar.Action && ((ActionBar.Action) tag).getDrawable() == drawable) {
				return actions.getChildAt(i);
			}
		}
		return null;
	}

	static void click(Activity activity, int drawable) {
		// Throws NullPointerException when no action with that drawable is in the bar.
		action(activity, drawable).performClick();
		// Idling runs whatever the click posted before the test checks the results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger moved across the screen by dx, dy in a tenth of a second. */
	static void swipe(Activity activity, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// Every swipe starts at 240, 300 and moves in five steps 20 ms apart, so a 300-pixel move
		// runs at about 3000 pixels per second, well above SimpleGestureFilter's limits.
		float x = 240, y = 300;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x + dx * i / 5, y + dy * i / 5, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
