/*
 * Forwards onCreate, onStart, onResume and onStop to SMTActivitiesHelper, each only after the
 * matching superclass call has returned.
 */
package ch.garmevio.common.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * SMTBaseFragmentActivity provides a basic implementation for an activity
 * supporting Fragments.
 * 
 */
public class SMTBaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onStart() {
		super.onStart();
		SMTActivitiesHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SMTActivitiesHelper.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SMTActivitiesHelper.onResume(this);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {

		// The helper gets the same saved state, which Android passes as null on a fresh start.
		super.onCreate(savedInstanceState);
		SMTActivitiesHelper.onCreate(this, savedInstanceState);
	}
}
