package com.talrinia.androidemotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talrinia.androidemotion.fragments.CameraFragment;

/**
 * Where the user lands after signing in or skipping: it opens the camera screen.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startActivity(new Intent(this, CameraFragment.class));
		finish();
	}
}
