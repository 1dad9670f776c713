package me.oblafen.android.alchemy;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
