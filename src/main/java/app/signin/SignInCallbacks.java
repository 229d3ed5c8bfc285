package app.signin;

import com.google.android.gms.common.api.Api;

/**
 * Client that receives the sign-in result and a close notification.
 */
public interface SignInCallbacks extends Api.Client {
    void onSignInResult(y8.f_2 callbacks);

    void onConnectionClosed();
}
