/*
 * Builds a ViewPager whose adapter creates each tutorial page on demand from its position. On Back
 * it replaces itself with the screen picked from the launching intent.
 */
package com.talrinia.androidemotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.talrinia.androidemotion.fragments.CameraFragment;
import com.talrinia.androidemotion.fragments.TutorialPageFragment;
import com.flurry.android.FlurryAgent;

/**
 * Shows the tutorial pages. Back returns to the screen that opened it: my photos when the
 * "fromAdmin" extra is true, the camera otherwise.
 */
public class TutorialActivity extends FragmentActivity {

	/**
	 * Fixes the pager's page count, so positions 0 to 4 are the only ones passed to
	 * TutorialPageFragment.create.
	 */
	private static final int NUM_PAGES = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// A state pager adapter keeps only the fragments near the current page and saves the
		// others' state, so getItem rebuilds pages when the user swipes back to them.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return TutorialPageFragment.create(position);
			}

			@Override
			public int getCount() {
				return NUM_PAGES;
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		boolean fromAdmin = getIntent().getBooleanExtra("fromAdmin", false);
		Intent i = new Intent(this, fromAdmin ? PhotoAdminActivity.class : CameraFragment.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
