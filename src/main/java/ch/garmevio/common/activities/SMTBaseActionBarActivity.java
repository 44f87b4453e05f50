package ch.garmevio.common.activities;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Every lifecycle hook calls the framework's super method first, then the matching
 * SMTActivitiesHelper method, so the helper runs after Android has finished that lifecycle step.
 */
public class SMTBaseActionBarActivity extends ActionBarActivity {
	@Override
	protected void onStart() {
		super.onStart();
		SMTActivitiesHelper.onStart(this);
	};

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

	/**
	 * Called when the activity is first started. Derived classes must call
	 * the superclass first:
	 * 
	 * <pre>
	 * super.onCreate(savedInstanceState)
	 * </pre>
	 * 
	 * @param savedInstanceState
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		SMTActivitiesHelper.onCreate(this, savedInstanceState);
	}


}
