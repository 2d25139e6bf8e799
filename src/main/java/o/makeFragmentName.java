package o;

import android.util.Log;

/**
 * Reports errors that the app handles.
 */
public final class makeFragmentName {
    private makeFragmentName() {
    }

    public static void onTransact(Throwable error) {
        Log.e("Security", "Handled error", error);
    }
}
