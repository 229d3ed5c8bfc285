/*
 * Builds a sign-in client through the static client builder with settings that carry one account,
 * then checks that the client requires sign-in and passes that account in its service request
 * extras under the client-requested-account key. The plain Application config keeps the manifest's
 * application class out of the run.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInClientFactoryTest {
    @Test
    public void buildsASignInClientForTheSettingsAccount() {
        Account account = new Account("user@example.com", "com.google");

        SignInClientImpl client = SignIn.SIGN_IN_CLIENT_BUILDER.buildClient(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), new ClientSettings(account), SignInOptions.DEFAULT_INSTANCE, null, null);

        assertTrue(client.requiresSignIn());
        assertEquals(account, client.getGetServiceRequestExtraArgs()
                .getParcelable("com.google.android.gms.signin.internal.clientRequestedAccount"));
    }
}
