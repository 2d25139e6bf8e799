package o;

/**
 * Names of the app's stores.
 */
public final class PreferenceNames {
    /** The name of the app's own preferences. */
    public static final String APP_PREFS = "app_prefs";

    private PreferenceNames() {
    }
}
