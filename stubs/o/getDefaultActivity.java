// Stand-in for Play services' sign-in result: the account (read) and the status (asInterface()).
package o;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public final class getDefaultActivity {
    public final GoogleSignInAccount read;
    private final Status status;

    getDefaultActivity(Status status, GoogleSignInAccount account) {
        this.status = status;
        this.read = account;
    }

    public Status asInterface() {
        return this.status;
    }
}
