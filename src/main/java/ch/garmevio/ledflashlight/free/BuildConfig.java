package ch.garmevio.ledflashlight.free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
