// Stand-in for Play services' call error that its status can resolve.
package o;

import com.google.android.gms.common.api.Status;

public final class setTextSize extends getAutoSizeTextType {
    public setTextSize(Status status) {
        super(status);
    }
}
