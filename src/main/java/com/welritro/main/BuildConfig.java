package com.welritro.main;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean( null );
}
