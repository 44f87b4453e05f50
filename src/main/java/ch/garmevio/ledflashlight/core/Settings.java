/*
 * Shows the preference screen defined in XML and offers static getters and setters over the same
 * default shared preferences, so other code reads what the user chose there. Every setter goes
 * through putBoolean, which commits synchronously. The key strings must match those in the XML, or
 * the screen and the accessors would work on separate values.
 */
package ch.garmevio.ledflashlight.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The settings screen, and the accessors that read and write the same preferences.
 */
public class Settings extends PreferenceActivity {

	private static final String LIGHT_ON_STARTUP = "LightOnStartup";
	private static final String LIGHT_AUTO_TURN_OFF = "LightAutoTurnOff";
	private static final String ENABLE_SOUND = "EnableSound";
	private static final String ALWAYS_PORTRAIT = "AlwaysPortrait";
	private static final String ALWAYS_LANDSCAPE = "AlwaysLandscape";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}

	// The defaults below are those of the preferences XML
	private static SharedPreferences getPrefs(Context context) {
		// The default shared preferences are the store PreferenceActivity writes to, so the screen
		// and these accessors share one file.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously and returns whether it succeeded; that result is not used
		// here.
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getLightOnStartup(Context context) {
		return getPrefs(context).getBoolean(LIGHT_ON_STARTUP, false);
	}

	public static void setLightOnStartup(Context context, boolean value) {
		putBoolean(context, LIGHT_ON_STARTUP, value);
	}

	/**
	 * Minutes until the light switches off by itself, 0 for never.
	 */
	public static int getLightAutoTurnOff(Context context) {
		// The value is kept as a string and parsed; a missing key gives "0", and a non-numeric
		// string throws NumberFormatException.
		return Integer.parseInt(getPrefs(context).getString(LIGHT_AUTO_TURN_OFF, "0"));
	}

	public static boolean getEnableSound(Context context) {
		// Unlike the other flags, sound defaults to on.
		return getPrefs(context).getBoolean(ENABLE_SOUND, true);
	}

	/**
	 * Portrait and landscape are separate keys, each read and written on its own.
	 */
	public static boolean getAlwaysPortrait(Context context) {
		return getPrefs(context).getBoolean(ALWAYS_PORTRAIT, false);
	}

	public static void setAlwaysPortrait(Context context, boolean value) {
		putBoolean(context, ALWAYS_PORTRAIT, value);
	}

	public static boolean getAlwaysLandscape(Context context) {
		return getPrefs(context).getBoolean(ALWAYS_LANDSCAPE, false);
	}

	public static void setAlwaysLandscape(Context context, boolean value) {
		putBoolean(context, ALWAYS_LANDSCAPE, value);
	}
}
