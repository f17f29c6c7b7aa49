/*
 * Base activity that replaces the action bar with an inflated custom layout and gives subclasses
 * its back, avatar and title views. Subclasses call setActionBarLayout after setContentView.
 * mBack, mAvatar and mTitle stay null when there is no action bar or the layout lacks those ids.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.utils.Utils;

public class BaseActivity extends Activity {
	// App Normal ActionBar Layout
	public static final int DEFAULT_FINDMEITU_ACTIONBAR_RES_ID = R.layout.custom_actionbar_no_menu;
	public ImageView mBack;
	public ImageView mAvatar;
	public TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * setActionBarLayout default create actionbar
	 *
	 * @param resId
	 */
	public void setActionBarLayout(int resId) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Below KitKat the action bar gets a solid background from a colour resource.
			if (Utils.getBuildSDKVersion() < Build.VERSION_CODES.KITKAT) {
				actionBar.setBackgroundDrawable(getResources().getDrawable(
						R.color.learn_find_meitu_cover));
			}
			// The home icon is hidden and custom views are enabled so that the inflated layout
			// takes the whole bar.
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; setCustomView below supplies the match-parent layout
			// params.
			View v = inflator.inflate(resId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
			actionBar.setCustomView(v, layout);
			mBack = (ImageView) v.findViewById(R.id.back);
			mAvatar = (ImageView) v.findViewById(R.id.avatar);
			mTitle = (TextView) v.findViewById(R.id.title);
		}
	}
}
