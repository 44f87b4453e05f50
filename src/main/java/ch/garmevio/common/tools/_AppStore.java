package ch.garmevio.common.tools;

import ch.garmevio.common.managers.ShortLinkManager;

/**
 * The store this build is made for.
 */
public class _AppStore {

	// 1 Google Play, 2 Amazon
	private static final int GOOGLE_PLAY = 1;

	public static int getStore() {
		return GOOGLE_PLAY;
	}

	/**
	 * A store that takes no links leaves Feedback and More apps nowhere to go.
	 */
	public static boolean hideTwoTabs() {
		return ShortLinkManager.getMoreAppsUrl().length() == 0;
	}
}
