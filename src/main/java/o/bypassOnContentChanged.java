package o;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnetix.turboscan.ApplicationController;

/**
 * Gives the app's preferences by name.
 */
public final class bypassOnContentChanged {
    private bypassOnContentChanged() {
    }

    public static SharedPreferences asBinder(String name) {
        return ApplicationController.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
