package o;

import android.util.Log;

/**
 * Reports errors that the app handles.
 */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Log.e("Security", "Handled error", error);
    }
}
