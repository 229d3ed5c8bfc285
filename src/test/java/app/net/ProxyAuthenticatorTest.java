/*
 * Checks that ProxyAuthenticator answers a 401 that offers both Digest and Basic challenges by
 * asking the process-wide default Authenticator and returning a new request carrying Basic
 * credentials.
 */
package app.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// OkHttp picks its Android platform, so the test runs on the Android host.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyAuthenticatorTest {
    @After
    public void clearAuthenticator() {
        // Authenticator.setDefault is global to the JVM, so it is reset after each test to keep
        // others unaffected.
        Authenticator.setDefault(null);
    }

    @Test
    public void basicChallengeOf401IsAnswered() throws IOException {
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Credentials come back only for the Basic scheme with the "area" prompt; anything
                // else gets null, so the Digest challenge listed first cannot be answered.
                return "Basic".equals(getRequestingScheme()) && "area".equals(getRequestingPrompt())
                        ? new PasswordAuthentication("u", "p".toCharArray()) : null;
            }
        });
        Request request = new Request.Builder().url("http://localhost/a").build();
        Response response = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(401)
                .addHeader("WWW-Authenticate", "Digest realm=\"area\"")
                .addHeader("WWW-Authenticate", "Basic realm=\"area\"")
                .build();

        Request answer = ProxyAuthenticator.INSTANCE.authenticate(Proxy.NO_PROXY, response);

        // The header must use the Basic scheme with the credentials returned above.
        assertEquals("Basic dTpw", answer.header("Authorization"));
    }
}
