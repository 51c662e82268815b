/*
 * Stand-in for the outside action bar widget com.markupartist.android.widget.ActionBar, which no
 * registry serves. It holds only the members the app calls, and builds its views from the app's
 * R.layout.actionbar and R.layout.actionbar_item.
 */
package com.markupartist.android.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodex.allfacts.R;

import java.util.LinkedList;

public class ActionBar extends RelativeLayout implements View.OnClickListener {

	private final LayoutInflater mInflater;
	protected final View mBarView;
	protected final View mHomeLayout;
	protected final ImageButton mHomeBtn;
	protected final View mBackIndicator;
	protected final TextView mTitleView;
	protected final LinearLayout mActionsView;

	/**
	 * Only the layout is inflated here and attrs goes straight to the superclass, so a title set
	 * in the layout XML is never shown; the library's ActionBar reads its title attribute from
	 * attrs and sets it as the bar's title.
	 */
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mBarView = mInflater.inflate(R.layout.actionbar, this, false);
		addView(mBarView);
		mHomeLayout = mBarView.findViewById(R.id.actionbar_home);
		mHomeBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_home_btn);
		mBackIndicator = mBarView.findViewById(R.id.actionbar_home_is_back);
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		mActionsView = (LinearLayout) mBarView.findViewById(R.id.actionbar_actions);
	}

	public void setHomeAction(Action action) {
		mHomeBtn.setOnClickListener(this);
		mHomeBtn.setTag(action);
		mHomeBtn.setImageResource(action.getDrawable());
		mHomeLayout.setVisibility(View.VISIBLE);
	}

	public void clearHomeAction() {
		mHomeLayout.setVisibility(View.GONE);
	}

	public void setDisplayHomeAsUpEnabled(boolean show) {
		mBackIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void addActions(ActionList actionList) {
		for (Action action : actionList) {
			addAction(action);
		}
	}

	public void addAction(Action action) {
		addAction(action, mActionsView.getChildCount());
	}

	public void addAction(Action action, int index) {
		final View view = mInflater.inflate(R.layout.actionbar_item, mActionsView, false);
		final ImageButton button = (ImageButton) view.findViewById(R.id.actionbar_item);
		button.setImageResource(action.getDrawable());
		view.setTag(action);
		view.setOnClickListener(this);
		mActionsView.addView(view, index);
	}

	public void removeAllActions() {
		mActionsView.removeAllViews();
	}

	public void removeAction(Action action) {
		for (int i = 0; i < mActionsView.getChildCount(); i++) {
			if (action.equals(mActionsView.getChildAt(i).getTag())) {
				mActionsView.removeViewAt(i);
				return;
			}
		}
	}

	@Override
	public void onClick(View view) {
		final Object tag = view.getTag();
		if (tag instanceof Action) {
			((Action) tag).performAction(view);
		}
	}

	public interface Action {
		int getDrawable();

		void performAction(View view);
	}

	public static abstract class AbstractAction implements Action {
		private final int mDrawable;

		public AbstractAction(int drawable) {
			mDrawable = drawable;
		}

		@Override
		public int getDrawable() {
			return mDrawable;
		}
	}

	public static class IntentAction extends AbstractAction {
		private final Context mContext;
		private final Intent mIntent;

		public IntentAction(Context context, Intent intent, int drawable) {
			super(drawable);
			mContext = context;
			mIntent = intent;
		}

		@Override
		public void performAction(View view) {
			try {
				mContext.startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, R.string.actionbar_activity_not_found, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static class ActionList extends LinkedList<Action> {
	}
}
