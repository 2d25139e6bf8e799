// Stand-in for Play services' sign-in options: the scopes that a sign-in asks for. read is the default sign-in,
// asInterface the e-mail scope, and the builder asBinder collects scopes in read and builds with onTransact().
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {
    public static final Scope asInterface = new Scope("email");
    public static final GoogleSignInOptions read = new GoogleSignInOptions(Collections.singleton(new Scope("profile")));

    private final Set<Scope> scopes;

    private GoogleSignInOptions(Set<Scope> scopes) {
        this.scopes = scopes;
    }

    public Set<Scope> getScopes() {
        return this.scopes;
    }

    public static final class asBinder {
        public final Set<Scope> read;

        public asBinder(GoogleSignInOptions options) {
            this.read = new LinkedHashSet<>(options.scopes);
        }

        public GoogleSignInOptions onTransact() {
            return new GoogleSignInOptions(new LinkedHashSet<>(this.read));
        }
    }
}
