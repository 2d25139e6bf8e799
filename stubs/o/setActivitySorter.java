// Stand-in for Play services' sign-in client. onTransact() gives the sign-in screen's intent, which asks for the
// options' scopes ("scopes"); asBinder() signs in silently with the account that signed in last, and fails with
// status 4 (sign-in required) while there is none.
package o;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;

public final class setActivitySorter {
    private final Context context;
    private final GoogleSignInOptions options;

    public setActivitySorter(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent onTransact() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("scopes",
                this.options.getScopes().stream().map(String::valueOf).toArray(String[]::new));
    }

    public Task<GoogleSignInAccount> asBinder() {
        createBigPictureStyle<GoogleSignInAccount> task = new createBigPictureStyle<>();
        GoogleSignInAccount account = getDataModel.read(this.context).RemoteActionCompatParcelizer();
        if (account != null) {
            task.asBinder(account);
        } else {
            task.asInterface(new getAutoSizeTextType(new Status(4)));
        }
        return task;
    }
}
