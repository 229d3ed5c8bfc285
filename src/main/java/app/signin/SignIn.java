/*
 * Static registration for sign-in with Google Play services. It holds two client keys and the two
 * builders that create SignInClientImpl instances. It also holds the profile and email scopes,
 * plus two Api descriptors that each pair a name with a builder and a key.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class SignIn {
    public static final Api.ClientKey<SignInClientImpl> CLIENT_KEY = new Api.ClientKey<>();
    public static final Api.ClientKey<SignInClientImpl> INTERNAL_CLIENT_KEY = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> SIGN_IN_CLIENT_BUILDER = new SignInClientFactory();
    static final Api.AbstractClientBuilder<SignInClientImpl, SignInInternalOptions> INTERNAL_CLIENT_BUILDER = new SignInInternalFactory();
    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");
    /**
     * Declared after SIGN_IN_CLIENT_BUILDER and CLIENT_KEY because static initializers run in
     * textual order; moving it above them would pass nulls.
     */
    public static final Api<SignInOptions> API = new Api<>("SignIn.API", SIGN_IN_CLIENT_BUILDER, CLIENT_KEY);
    public static final Api<SignInInternalOptions> INTERNAL_API = new Api<>("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);
}
