package o;

/**
 * Names of the app's stores.
 */
public final class FragmentPagerAdapter {
    /** The name of the app's own preferences. */
    public static final String asBinder = "app_prefs";

    private FragmentPagerAdapter() {
    }
}
