package ro.an.monthlybudget;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
