/*
 * Reports whether the free edition's build config marks a debug build.
 */
package ch.garmevio.ledflashlight.core.tools;

import ch.garmevio.ledflashlight.free.BuildConfig;

public class _Debug {

	public static boolean hasDebugFlags() {
		return BuildConfig.DEBUG;
	}
}
