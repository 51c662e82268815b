/*
 * Extends the library action bar with an inline search mode. ShowSearchAction saves the current
 * actions, title and home action, clears the bar, shows a text field and adds a SimpleSearchAction
 * button. A query of two or more characters, sent by Enter or by the button, starts FactFlipper
 * with "searchParameter" and contentType "Search", then hides the field and restores what was
 * saved. The saved fields are shared state: saveState fills them and restoreState reapplies and
 * then clears them.
 */
package com.dalvodex.allfacts;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

public class CustomActionBar extends ActionBar {

	/**
	 * Non-null only while search mode is open; activities read it in onPause to decide whether to
	 * call dismissInput.
	 */
	protected ActionList mSavedActions;
	/**
	 * Input field from the bar's layout; it is moved into the actions container when search opens.
	 */
	private EditText mTextInput;
	private CharSequence mSavedTitle;
	private Action mSavedHomeAction;

	public static class ShowSearchAction extends AbstractAction {
		CustomActionBar aBar;

		public ShowSearchAction(CustomActionBar aBar) {
			super(R.drawable.ic_title_search_default);
			this.aBar = aBar;
		}

		@Override
		public void performAction(View view) {
			// The save must come before removeAllActions and clearHomeAction, or it would capture
			// an empty bar.
			aBar.saveState();
			aBar.removeAllActions();
			aBar.setTitle("");
			aBar.clearHomeAction();
			aBar.setInputVisibility(true);
			aBar.addAction(new SimpleSearchAction(aBar));
		}
	}

	public static class SimpleSearchAction extends AbstractAction {
		CustomActionBar aBar;

		SimpleSearchAction(CustomActionBar aBar) {
			super(R.drawable.ic_title_search_default);
			this.aBar = aBar;

			// setOnKeyListener replaces any earlier listener, so only the newest
			// SimpleSearchAction handles Enter on the shared field.
			aBar.mTextInput.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					// Only ACTION_DOWN is handled, so the Enter key's up event does not start a
					// second search.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						String input = aBar.getInputValue().toString();
						// For example, "a" shows the toast and "ab" starts the search; short input
						// returns false, which leaves the key event unconsumed.
						if (input.length() >= 2) {
							final Intent newSearch = new Intent(
									view.getContext(), FactFlipper.class);
							newSearch.putExtra("searchParameter", input);
							newSearch.putExtra("contentType", "Search");

							aBar.getContext().startActivity(newSearch);
							Utils.hideSoftKeyboard(view);
							aBar.setInputVisibility(false);
							aBar.restoreState();
							return true;
						} else {
							Toast toast = Toast.makeText(view.getContext(),
									"Type in at least 2 characters",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.TOP, 0, 0);
							toast.show();
						}
					}
					return false;
				}
			});
		}

		@Override
		public void performAction(View view) {

			String input = aBar.getInputValue().toString();
			if (input.length() >= 2) {
				final Intent newSearch = new Intent(view.getContext(),
						FactFlipper.class);
				newSearch.putExtra("searchParameter", input);
				newSearch.putExtra("contentType", "Search");

				aBar.getContext().startActivity(newSearch);
				Utils.hideSoftKeyboard(view);
				aBar.setInputVisibility(false);
				aBar.restoreState();
				aBar = null;
			} else {
				Toast toast = Toast.makeText(view.getContext(),
						"Type in at least 2 characters", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		}
	}

	public CustomActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextInput = (EditText) mBarView.findViewById(R.id.actionbar_text_input);
	}

	public void addCustomView(View view, int viewId) {
		mActionsView.addView(view, viewId);
	}

	public void saveState() {
		// The list is reused when present, so an earlier save is discarded rather than appended
		// to.
		if (mSavedActions != null) {
			mSavedActions.clear();
		} else {
			mSavedActions = new ActionList();
		}

		final int lim = mActionsView.getChildCount();
		for (int i = 0; i < lim; i++) {
			final View v = mActionsView.getChildAt(i);
			if (v != null) {
				final Object tag = v.getTag();
				// Only children tagged with an Action are saved; any other child is skipped.
				if (tag instanceof Action) {
					mSavedActions.add((Action) tag);
				}
			}
		}

		if (mTitleView != null) {
			mSavedTitle = mTitleView.getText();
		}

		if (mHomeBtn != null) {
			mSavedHomeAction = (Action) mHomeBtn.getTag();
		}
	}

	public View getActionView(final Action action) {
		// The home button is checked first; the method returns null if no action view matches. It
		// needs a non-null action and home button.
		if (!action.equals(mHomeBtn.getTag())) {
			final int lim = mActionsView.getChildCount();
			for (int i = 0; i < lim; i++) {
				final View v = mActionsView.getChildAt(i);
				if (v != null) {
					final Object tag = v.getTag();
					if (tag instanceof Action && action.equals(tag)) {
						return v;
					}
				}
			}
		} else {
			return mHomeBtn;
		}
		return null;
	}

	public void setActionDrawable(int position, int drawableRes) {
		// No bounds check: position must be an existing child index, and that child must contain
		// an actionbar_item ImageButton.
		ImageButton myActionButton = (ImageButton) mActionsView
				.getChildAt(position).findViewById(R.id.actionbar_item);
		myActionButton.setImageResource(drawableRes);
	}

	public void restoreState() {
		// Clearing first keeps the restored actions from being added next to the search button.
		removeAllActions();

		if (mSavedActions != null) {
			addActions(mSavedActions);
			mSavedActions.clear();
		}

		if (mSavedTitle != null) {
			setTitle(mSavedTitle);
		}

		if (mSavedHomeAction != null) {
			setHomeAction(mSavedHomeAction);
		}

		// Resetting to null ends search mode, so a later onPause does not dismiss again.
		mSavedActions = null;
		mSavedTitle = null;
		mSavedHomeAction = null;
	}

	public void dismissInput() {
		Utils.hideSoftKeyboard(this);
		setInputVisibility(false);
		restoreState();
		// The thrown and caught exception only prints the current call stack; execution continues
		// normally.
		try {
			throw new Exception();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setInputVisibility(boolean visible) {
		if (visible) {
			mTextInput.setVisibility(View.VISIBLE);
			// addView fails on a view that already has a parent, so the field is added only once.
			if (!mActionsView.equals(mTextInput.getParent())) {
				mActionsView.addView(mTextInput);
			}
			mActionsView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			mTextInput.requestFocus();
			InputMethodManager mgr = (InputMethodManager) mTextInput
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(mTextInput, 0);
		} else {
			// Hiding clears the text, so the next search starts empty; the field stays in the
			// container as INVISIBLE.
			mActionsView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
			mTextInput.setText("");
			mTextInput.setVisibility(View.INVISIBLE);
		}
	}

	public CharSequence getInputValue() {
		return mTextInput.getText();
	}
}
