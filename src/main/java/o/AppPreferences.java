/*
 * Opens a private SharedPreferences file by name through the Application instance, so
 * ApplicationController.onCreate must have run first.
 */
package o;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnetix.turboscan.ApplicationController;

/**
 * Gives the app's preferences by name.
 */
public final class AppPreferences {
    private AppPreferences() {
    }

    public static SharedPreferences get(String name) {
        return ApplicationController.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
