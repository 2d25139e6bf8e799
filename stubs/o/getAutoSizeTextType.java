// Stand-in for Play services' call error, carrying its status (asInterface).
package o;

import com.google.android.gms.common.api.Status;

public class getAutoSizeTextType extends Exception {
    public final Status asInterface;

    public getAutoSizeTextType(Status status) {
        super("status " + status.MediaBrowserCompat$ItemReceiver);
        this.asInterface = status;
    }
}
