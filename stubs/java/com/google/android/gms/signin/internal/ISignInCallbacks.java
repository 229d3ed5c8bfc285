// Stand-in for Play services' ISignInCallbacks, because Play services is not served.
package com.google.android.gms.signin.internal;

public interface ISignInCallbacks {
}
