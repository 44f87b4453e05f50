/*
 * Builds store-specific links to related apps and to a more-apps list. Every public method
 * consults getStore, whose index selects the store variant. getAppLink joins a store code, an app
 * code and a version code into a short link, gives a samsungapps product URI for store 2 and an
 * empty string for store 3. getThisApp and getThisAppVersion read the app and edition from
 * substrings of the package name, and getThisAppLink feeds both into getAppLink.
 */
package ch.garmevio.common.managers;

import android.content.Context;

public class ShortLinkManager {

	private static final String MORE_APPS_GOOGLE = "http://www.applist-host.example/applist_##?android=1&bra=$bra&dev=$dev";
	private static final String MORE_APPS_AMAZON = "http://www.applist-host.example/applist_##?android=1&bra=$bra&dev=$dev&amz=1";
	private static final String MORE_APPS_SAMSUNG = "http://www.applist-host.example/applist_##?android=1&bra=$bra&dev=$dev&sam=1";

	public static final int APP_HOROSCOPE = 1;
	public static final int APP_LED = 2;
	public static final int APP_BATTERY = 3;

	private static final String APP_PACKAGE_BASE_HOROSCOPE = "horoscope";
	private static final String APP_PACKAGE_BASE_LED = "ledflashlight";
	private static final String APP_PACKAGE_BASE_BATTERY = "battery";

	public static final int VERSION_FREE = 1;
	public static final int VERSION_PRO = 2;
	public static final int VERSION_MAIL = 3;

	// Store index: 0 = Google Play, 1 = Amazon, 2 = Samsung, 3 = no links
	private static int getStore() {
		// Returns 0, so every caller takes its Google Play branch.
		return 0;
	}

	public static String getMoreAppsUrl() {
		// Any index outside 0 to 3 falls back to the Google Play list; index 3 yields an empty
		// string instead of a link.
		return getStore() == 0 ? MORE_APPS_GOOGLE
				: getStore() == 1 ? MORE_APPS_AMAZON
						: getStore() == 2 ? MORE_APPS_SAMSUNG
								: getStore() == 3 ? ""
										: MORE_APPS_GOOGLE;
	}

	public static String getStoreName() {
		// Unlike getMoreAppsUrl, an index outside 0 to 3 yields null here rather than a default.
		return getStore() == 0 ? "Google Play"
				: getStore() == 1 ? "Amazon AppStore"
						: getStore() == 2 ? "Samsung Apps"
								: getStore() == 3 ? "Experimental (no links)"
										: null;
	}

	public static String getAppLink(Context context, int app, int version) {
		// Example with store 0, APP_LED and VERSION_PRO: getStoreUrl gives "a", getAppUrl
		// "ledflash" and getVersionUrl "pro", so the fixed prefix is followed by "aledflashpro".
		return getStore() == 3 ? ""
				: getStore() == 2 ? getSamsungAppsDirectLink(app, version)
						: "http://go.applist-host.example/" + getStoreUrl()
								+ getAppUrl(context, app) + getVersionUrl(version);
	}

	public static int getThisApp(Context context) {
		String pName = context.getPackageName();
		if (pName != null) {
			// Checks run in order and the first substring hit wins; a null name or one matching
			// none gives 0.
			if (pName.contains(APP_PACKAGE_BASE_HOROSCOPE))
				return APP_HOROSCOPE;
			if (pName.contains(APP_PACKAGE_BASE_LED))
				return APP_LED;
			if (pName.contains(APP_PACKAGE_BASE_BATTERY))
				return APP_BATTERY;
		}

		return 0;
	}

	public static String getThisAppLink(Context context) {
		// For an unmatched package both lookups return 0, which getAppUrl and getVersionUrl turn
		// into their fallback codes.
		return getAppLink(context, getThisApp(context),
				getThisAppVersion(context));
	}

	private static int getThisAppVersion(Context context) {
		String pName = context.getPackageName();
		if (pName != null) {
			// A plain substring test, so ".free" anywhere in the name counts; a name with neither
			// marker gives 0.
			if (pName.contains(".free"))
				return VERSION_FREE;
			if (pName.contains(".pro"))
				return VERSION_PRO;
		}

		return 0;
	}

	private static String getStoreUrl() {
		switch (getStore()) {
		case 0:
			return "a";
		case 1:
			return "amz";
		case 2:
			return "sam";
		}

		return "a";
	}

	private static String getAppUrl(Context context, int app) {
		switch (app) {
		case APP_HOROSCOPE:
			return "horoscope";
		case APP_LED:
			return "ledflash";
		case APP_BATTERY:
			return "battery";
		}

		// Unknown app codes, including the 0 from getThisApp, map to the LED code.
		return "ledflash";
	}

	private static String getVersionUrl(int version) {
		switch (version) {
		case VERSION_FREE:
			return "free";
		case VERSION_PRO:
			return "pro";
		case VERSION_MAIL:
			return "mail";
		}

		// Unknown version codes, including 0, map to the mail code.
		return "mail";
	}

	private static String getSamsungAppsDirectLink(int app, int version) {
		// Builds a full package name, e.g. APP_BATTERY with VERSION_PRO gives
		// ch.garmevio.battery.pro; an unknown app code leaves only this prefix.
		String packageName = "ch.garmevio.";

		switch (app) {
		case APP_HOROSCOPE:
			packageName += "horoscope";
			break;
		case APP_LED:
			packageName += "ledflashlight";
			break;
		case APP_BATTERY:
			packageName += "battery";
			break;
		}

		switch (version) {
		case VERSION_FREE:
			packageName += ".free";
			break;
		case VERSION_PRO:
			packageName += ".pro";
			break;
		case VERSION_MAIL:
			packageName += ".free";
			break;
		default:
			return "mail";
		}

		return "samsungapps://ProductDetail/" + packageName;
	}

}
