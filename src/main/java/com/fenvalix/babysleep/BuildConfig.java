package com.fenvalix.babysleep;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
