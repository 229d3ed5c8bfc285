// Stand-in for Play services' SignInClientImpl, because Play services is not served.
package com.google.android.gms.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class SignInClientImpl implements Api.Client {
    private final boolean requiresSignIn;
    private final Bundle signInOptionsBundle;

    /**
     * Context, looper, settings and both listeners are dropped here; Play services uses them to
     * connect to its sign-in service.
     */
    public SignInClientImpl(Context context, Looper looper, boolean requiresSignIn, ClientSettings clientSettings,
            Bundle signInOptionsBundle, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.requiresSignIn = requiresSignIn;
        this.signInOptionsBundle = signInOptionsBundle;
    }

    public static Bundle createBundleFromClientSettings(ClientSettings clientSettings) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.google.android.gms.signin.internal.clientRequestedAccount", clientSettings.getAccount());
        return bundle;
    }

    public boolean requiresSignIn() {
        return requiresSignIn;
    }

    public Bundle getGetServiceRequestExtraArgs() {
        return signInOptionsBundle;
    }
}
