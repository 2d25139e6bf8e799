// Stand-in for Play services' token error, which GoogleAccountCredential handles.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
