package de.solnelix.farbberater;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
