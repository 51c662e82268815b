package com.dalvodex.allfacts;

import static com.dalvodex.allfacts.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void startShowsBarButtonsAndLoadsAllFactsAndKeepsTheClickCounter() throws Exception {
		SharedPreferences counter = app.getSharedPreferences("askForRatingCounter", 0);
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
		assertEquals("Categories|Favorites|More Apps|Random|Gestures|Rate Us|", labels.toString());

		waitFor(() -> Utils.allFactsArray != null);
		BufferedReader all = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(R.raw.all)));
		assertArrayEquals(all.lines().toArray(), Utils.allFactsArray);
		assertEquals(app.getResources().getStringArray(R.array.category_items).length, Utils.categoryArray.length);

		assertEquals(41, Utils.clickCounter);
		Utils.clickCounter = 42;
		controller.pause().stop();
		assertEquals(42, counter.getInt("clickCounter", 0));
	}

	@Test
	public void categoryOpensItsFactsAndHomeGoesBack() throws Exception {
		Dashboard dashboard = dashboard();
		dashboard.findViewById(R.id.action_one_button).performClick();
		CategoryList list = next(dashboard, CategoryList.class);
		ListView lv = (ListView) list.findViewById(R.id.listView_categories);
		assertEquals(12, lv.getAdapter().getCount());

		shadowOf(lv).performItemClick(2);
		FactFlipper flipper = next(list, FactFlipper.class);
		waitFor(() -> counter(flipper).length() > 0);
		assertEquals("Famous Quotes Facts", title(flipper));
		assertEquals("1 / 3", counter(flipper));
		assertEquals("Imagination is more important than knowledge.\n\n~Albert Einstein", fact(flipper));

		flipper.findViewById(R.id.actionbar_home_btn).performClick();
		next(flipper, Dashboard.class);
	}
}
