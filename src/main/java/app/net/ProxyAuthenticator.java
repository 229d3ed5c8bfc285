/*
 * Answers HTTP and proxy authentication challenges for OkHttp by asking the JVM-wide
 * java.net.Authenticator for a username and password. Both entry points walk the response's
 * challenges in order, skip any whose scheme is not Basic, and build a copy of the original
 * request carrying a Basic credential header for the first challenge that gets an answer.
 * Returning null tells OkHttp that no retry should be made.
 */
package app.net;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.List;

import com.squareup.okhttp.Challenge;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Answers "Basic" challenges with credentials from {@link java.net.Authenticator}.
 */
public final class ProxyAuthenticator implements com.squareup.okhttp.Authenticator {
  /**
   * Keeps no state, so one shared instance serves every client.
   */
  public static final com.squareup.okhttp.Authenticator INSTANCE = new ProxyAuthenticator();

  @Override public Request authenticate(Proxy proxy, Response response) throws IOException {
    List<Challenge> challenges = response.challenges();
    Request request = response.request();

    HttpUrl url = request.httpUrl();
    for (int i = 0, size = challenges.size(); i < size; i++) {
      Challenge challenge = challenges.get(i);
      // The scheme is compared case-insensitively, so "basic" and "BASIC" also match.
      if (!"Basic".equalsIgnoreCase(challenge.getScheme())) continue;

      // The system authenticator is asked for server credentials for the URL's host and port.
      PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
          url.host(), resolveProxyAddress(proxy, url), url.port(), url.scheme(), challenge.getRealm(),
          challenge.getScheme(), url.url(), Authenticator.RequestorType.SERVER);
      // A null answer moves on to the next Basic challenge instead of failing.
      if (auth == null) continue;

      String credential = Credentials.basic(auth.getUserName(), new String(auth.getPassword()));
      // The first answered challenge wins, and its credential becomes the Authorization header on
      // a rebuilt request.
      return request.newBuilder()
          .header("Authorization", credential)
          .build();
    }

    // Reached when no challenge is Basic or none got credentials.
    return null;
  }

  @Override public Request authenticateProxy(Proxy proxy, Response response) throws IOException {
    List<Challenge> challenges = response.challenges();
    Request request = response.request();

    HttpUrl url = request.httpUrl();
    for (int i = 0, size = challenges.size(); i < size; i++) {
      Challenge challenge = challenges.get(i);
      if (!"Basic".equalsIgnoreCase(challenge.getScheme())) continue;

      // The cast assumes the proxy has a socket address; for a proxy whose address is not an
      // InetSocketAddress it throws ClassCastException.
      InetSocketAddress socketAddress = (InetSocketAddress) proxy.address();

      PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
          socketAddress.getHostName(), resolveProxyAddress(proxy, url), socketAddress.getPort(),
          url.scheme(), challenge.getRealm(), challenge.getScheme(), url.url(), Authenticator.RequestorType.PROXY);
      if (auth == null) continue;

      String credential = Credentials.basic(auth.getUserName(), new String(auth.getPassword()));
      return request.newBuilder()
          .header("Proxy-Authorization", credential)
          .build();
    }

    return null;
  }

  // The proxy's address when a non-direct proxy is used, otherwise the resolved host of the URL.
  private InetAddress resolveProxyAddress(Proxy proxy, HttpUrl url) throws IOException {
    // For a direct connection the URL host is resolved by name, which can block on DNS and throws
    // UnknownHostException, an IOException, if it fails.
    return (proxy != null && proxy.type() != Proxy.Type.DIRECT)
        ? ((InetSocketAddress) proxy.address()).getAddress()
        : InetAddress.getByName(url.host());
  }
}
