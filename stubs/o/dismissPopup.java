// Stand-in for Play services' reading of a sign-in screen's result: the data holds the account's e-mail ("account")
// and the granted scopes ("scopes"); without an account the sign-in failed (status 12501).
package o;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashSet;
import java.util.Set;

public final class dismissPopup {
    private dismissPopup() {
    }

    public static getDefaultActivity RemoteActionCompatParcelizer(Intent data) {
        String email = data.getStringExtra("account");
        if (email == null) {
            return new getDefaultActivity(new Status(12501), null);
        }
        Set<Scope> scopes = new LinkedHashSet<>();
        String[] granted = data.getStringArrayExtra("scopes");
        for (String scope : granted == null ? new String[0] : granted) {
            scopes.add(new Scope(scope));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(email, scopes);
        getDataModel.signedIn(account);
        return new getDefaultActivity(new Status(0), account);
    }
}
