/*
 * Builder that SignIn registers as INTERNAL_CLIENT_BUILDER for INTERNAL_API, typed to
 * SignInInternalOptions. Its buildClient returns no client, so a connection through INTERNAL_API
 * gets no SignInClientImpl from this builder.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInInternalFactory extends Api.AbstractClientBuilder<SignInClientImpl, SignInInternalOptions> {

    @Override
    public final SignInClientImpl buildClient(Context context, Looper looper, ClientSettings clientSettings,
                    SignInInternalOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                    GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Always throws a NullPointerException.
        throw null;
    }
}
