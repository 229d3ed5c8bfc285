/*
 * Api.Client extension that receives sign-in results and a notice when the connection closes.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

public interface SignInCallbacks extends Api.Client {
    void onSignInResult(com.google.android.gms.signin.internal.ISignInCallbacks callbacks);

    void onConnectionClosed();
}
