package app.signin;

import com.google.android.gms.common.api.Api;

/**
 * Options type for SignIn.INTERNAL_API; it declares no fields.
 */
public final class SignInInternalOptions implements Api.ApiOptions {

    // Always throws a NullPointerException.
    @Override
    public final boolean equals(Object other) {
        throw null;
    }

    // Always throws a NullPointerException.
    @Override
    public final int hashCode() {
        throw null;
    }
}
