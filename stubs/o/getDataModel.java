// Stand-in for Play services' store of the account that signed in last on this device.
package o;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class getDataModel {
    private static GoogleSignInAccount lastSignedIn;

    private getDataModel() {
    }

    public static getDataModel read(Context context) {
        return new getDataModel();
    }

    /** The account that signed in last, or null. */
    public GoogleSignInAccount RemoteActionCompatParcelizer() {
        return getDataModel.lastSignedIn;
    }

    static void signedIn(GoogleSignInAccount account) {
        getDataModel.lastSignedIn = account;
    }
}
