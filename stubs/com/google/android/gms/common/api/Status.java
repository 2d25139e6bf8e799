// Stand-in for Play services' call status: its code (0 success, 4 sign-in required), with no resolution to offer.
package com.google.android.gms.common.api;

public final class Status {
    public final int MediaBrowserCompat$ItemReceiver;

    public Status(int statusCode) {
        this.MediaBrowserCompat$ItemReceiver = statusCode;
    }

    /** Whether the call succeeded. */
    public boolean read() {
        return this.MediaBrowserCompat$ItemReceiver <= 0;
    }

    /** Whether a resolution is offered; the stand-in has none. */
    public boolean onTransact() {
        return false;
    }
}
