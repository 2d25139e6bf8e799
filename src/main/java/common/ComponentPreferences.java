/*
 * Stores an app component in the default shared preferences as its flattened string and reads it
 * back, giving null when the key holds nothing.
 */
package common;

import android.content.ComponentName;
import android.content.Context;
import android.support.v7.preference.PreferenceManager;

/**
 * App components stored in the default preferences, in their flattened form.
 */
public final class ComponentPreferences {
    private ComponentPreferences() {
    }

    public static ComponentName getComponent(Context context, String key) {
        String flat = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        // A string that ComponentName cannot parse also gives null.
        return flat == null ? null : ComponentName.unflattenFromString(flat);
    }

    public static void putComponent(Context context, String key, ComponentName component) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, component.flattenToString())
                .apply();
    }
}
