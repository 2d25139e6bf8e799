// Stand-in for Play services' token service, which GoogleAccountCredential asks for a token: it grants one for the
// account that signed in last, and refuses any other.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import o.getDataModel;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        GoogleSignInAccount account = getDataModel.read(context).RemoteActionCompatParcelizer();
        if (account == null || !account.onTransact.equals(accountName)) {
            throw new GoogleAuthException("not signed in: " + accountName);
        }
        return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static void clearToken(Context context, String token) {
    }
}
