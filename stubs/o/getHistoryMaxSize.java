// Stand-in for Play services' check that an account holds scopes.
package o;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class getHistoryMaxSize {
    private getHistoryMaxSize() {
    }

    public static boolean asBinder(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.getGrantedScopes().containsAll(Arrays.asList(scopes));
    }
}
