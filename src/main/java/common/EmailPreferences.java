package common;

import android.content.Context;
import android.support.v7.preference.PreferenceManager;

/**
 * E-mail settings kept in the default preferences.
 */
public final class EmailPreferences {
    private EmailPreferences() {
    }

    /** Whether e-mail intents go out without a MIME type. */
    public static boolean skipMimeType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("email_skip_mime_type", false);
    }
}
