/*
 * Builder that SignIn registers as SIGN_IN_CLIENT_BUILDER for SignIn.API. Client setup calls
 * buildClient, which constructs a SignInClientImpl from the given context, looper, settings and
 * callbacks.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientFactory extends Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> {
    @Override
    public final SignInClientImpl buildClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            SignInOptions options,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The Bundle handed to the client is built from clientSettings alone through
        // createBundleFromClientSettings.
        return new SignInClientImpl(context, looper, true, clientSettings, SignInClientImpl.createBundleFromClientSettings(clientSettings), connectionCallbacks, connectionFailedListener);
    }
}
