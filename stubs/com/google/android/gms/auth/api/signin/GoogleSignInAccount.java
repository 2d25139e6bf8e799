// Stand-in for Play services' signed-in account: its e-mail (onTransact) and the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class GoogleSignInAccount {
    public final String onTransact;
    private final Set<Scope> grantedScopes;

    public GoogleSignInAccount(String email, Set<Scope> grantedScopes) {
        this.onTransact = email;
        this.grantedScopes = grantedScopes;
    }

    public Set<Scope> getGrantedScopes() {
        return this.grantedScopes;
    }
}
