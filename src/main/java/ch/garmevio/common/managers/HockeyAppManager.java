package ch.garmevio.common.managers;

import android.content.Context;

import net.hockeyapp.android.CrashManager;

/**
 * Crash reports, handed on to the crash-report client (a stand-in in stubs/, see README).
 */
public class HockeyAppManager {

	public static void registerCrashManager(Context context, int app) {
		CrashManager.register(context, app);
	}
}
