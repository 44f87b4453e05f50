package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import ch.garmevio.common.managers.ShortLinkManager;

/**
 * Asks for a review once the app has been started often enough, until the user has answered.
 */
public class ReviewPopupManager {

	private static final String PREFS = "ReviewPopup";
	private static final String STARTS = "Starts";
	private static final String ANSWERED = "Answered";
	// From this start on the review button shows
	private static final int STARTS_BEFORE_ASKING = 5;

	private static ReviewPopupManager mInstance;

	private final SharedPreferences mPrefs;

	public static synchronized ReviewPopupManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new ReviewPopupManager(context.getApplicationContext());
		return mInstance;
	}

	private ReviewPopupManager(Context context) {
		mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Called once per start: counts it.
	 */
	public boolean isTimeToShow(Context context) {
		int starts = mPrefs.getInt(STARTS, 0) + 1;
		mPrefs.edit().putInt(STARTS, starts).commit();
		return starts >= STARTS_BEFORE_ASKING && !mPrefs.getBoolean(ANSWERED, false);
	}

	public ReviewPopupButton getButton(Context context) {
		return new ReviewPopupButton(context);
	}

	/**
	 * The user's answer: this app's store page opens, and the button is not shown again.
	 */
	void onButtonClicked(Context context) {
		mPrefs.edit().putBoolean(ANSWERED, true).commit();
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ShortLinkManager.getThisAppLink(context))));
	}
}
