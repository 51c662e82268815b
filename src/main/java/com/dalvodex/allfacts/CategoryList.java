/*
 * Shows the category names from a string array resource in a list, and tapping a row opens
 * FactFlipper with that row's text as the "contentType" extra. A view-holder adapter draws the
 * rows. The action bar gets a home button back to Dashboard and a search action from
 * CustomActionBar. Before the screen pauses, any open search is closed, and the options menu leads
 * to the shared Utils dialogs or to Preferences.
 */
package com.dalvodex.allfacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

public class CategoryList extends CustomActivity {

	private String[] categoryList;
	private ListView lv;
	/**
	 * Request code sent with the FactFlipper launch; this class does not override
	 * onActivityResult.
	 */
	private final int DUMMY_INT = 111;

	/**
	 * Stored as each row's tag, so a recycled row reuses its TextView lookup instead of calling
	 * findViewById again.
	 */
	private static class ViewHolder {
		private TextView categoryTitle;
	}

	private class CategoryListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private String[] mCategories;

		public CategoryListAdapter(Context context, String[] categories) {
			mCategories = categories;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mCategories.length;
		}

		/**
		 * Returns the index, not the category string; the click handler reads the name from the
		 * row's TextView instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A null convertView means no recycled row is available, so a fresh row is inflated
			// and its holder is attached; otherwise the holder comes from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_list_item,
						null);

				holder = new ViewHolder();
				holder.categoryTitle = (TextView) convertView
						.findViewById(R.id.category_item_title_TextView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set on every call, because a recycled row still shows the text of the position it
			// last held.
			holder.categoryTitle.setText(mCategories[position]);

			return convertView;
		}
	}

	/**
	 * Home button; it starts Dashboard with a plain intent, with no flags set here.
	 */
	private class GoHomeAction extends ActionBar.AbstractAction {

		public GoHomeAction() {
			super(R.drawable.ic_title_home_default);
		}

		@Override
		public void performAction(View view) {
			final Intent categoryListToDashboard = new Intent(
					CategoryList.this, Dashboard.class);
			startActivity(categoryListToDashboard);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list_layout);
		initializeActionBar("Categories");

		categoryList = getResources().getStringArray(R.array.category_items);
		lv = (ListView) findViewById(R.id.listView_categories);
		lv.setAdapter(new CategoryListAdapter(this, categoryList));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The row's TextView holds categoryList[position], so for the third row this is
				// the third array entry.
				final String cat = ((TextView) view
						.findViewById(R.id.category_item_title_TextView))
						.getText().toString();

				final Intent categoryListToFactFlipper = new Intent(
						CategoryList.this, FactFlipper.class);
				categoryListToFactFlipper.putExtra("contentType", cat);

				startActivityForResult(categoryListToFactFlipper, DUMMY_INT);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// mSavedActions is non-null only between saveState and restoreState, that is while the
		// search field is open, so this closes the field and puts the saved actions back before
		// leaving.
		if (actionBar.mSavedActions != null
				&& actionBar.mSavedActions.size() > 0) {
			actionBar.dismissInput();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other id is passed to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_goto_item:
			Utils.openGoToDialog(CategoryList.this, 0);
			break;
		case R.id.menu_report_item:
			Utils.openFeedbackDialog(CategoryList.this, "Categories");
			break;
		case R.id.menu_help_item:
			Utils.openHelpDialog(CategoryList.this);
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
		// Does nothing if actionBar is null; otherwise the home action is set before the search
		// button is added.
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setHomeAction(new GoHomeAction());
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar
					.addAction(new CustomActionBar.ShowSearchAction(actionBar));
		}
	}
}
