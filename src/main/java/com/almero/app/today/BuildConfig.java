package com.almero.app.today;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
