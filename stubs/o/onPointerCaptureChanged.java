// Stand-in for Dropbox's sign-in, which is not rebuilt: read() starts it and grants an access token, which
// RemoteActionCompatParcelizer() then gives (null before any sign-in).
package o;

import android.content.Context;

import java.util.UUID;

public final class onPointerCaptureChanged {
    private static String accessToken;

    public static void read(Context context, String appKey) {
        onPointerCaptureChanged.accessToken = appKey + ":" + UUID.randomUUID();
    }

    public static String RemoteActionCompatParcelizer() {
        return onPointerCaptureChanged.accessToken;
    }
}
