/*
 * Shows the learn-find screen under the custom action bar, and its back arrow finishes the
 * activity.
 */
package com.renvozo.mobile.findmeituphone.activitys;

import android.os.Bundle;
import android.view.View;

import com.renvozo.mobile.findmeituphone.R;

public class LearnFindMeituActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.layout_learn_find_meitu);
		setActionBarLayout(R.layout.custom_actionbar_no_menu);
	}

	@Override
	protected void onResume() {
		// Null checks cover a missing action bar; title and back listener are set again on every
		// resume.
		if (mBack != null) {
			mBack.setVisibility(View.VISIBLE);
			mBack.setOnClickListener(this);
		}

		if (mTitle != null) {
			mTitle.setText(getString(R.string.about_find_meitu_phone));
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back){
			finish();
		}
	}

}
