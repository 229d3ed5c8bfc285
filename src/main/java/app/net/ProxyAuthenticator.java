package app.net;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.util.List;

import re.b_2;
import re.f_2;
import re.k_2;
import re.p_2;
import re.u_2;
import re.w_2;

/**
 * Answers "Basic" challenges with credentials from {@link java.net.Authenticator}.
 */
public final class ProxyAuthenticator implements b_2 {
  public static final b_2 INSTANCE = new ProxyAuthenticator();

  /**
   * Tries only Basic challenges, in the order the response lists them. Returns null when none of
   * them yields credentials.
   */
  @Override public u_2 a(Proxy proxy, w_2 response) throws IOException {
    List<f_2> challenges = response.m();
    u_2 request = response.u();

    p_2 url = request.j();
    for (int i = 0, size = challenges.size(); i < size; i++) {
      f_2 challenge = challenges.get(i);
      // Scheme names are compared without regard to case.
      if (!"Basic".equalsIgnoreCase(challenge.b())) continue;

      PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
          url.q(), resolveProxyAddress(proxy, url), url.A(), url.E(), challenge.a(),
          challenge.b(), url.G(), Authenticator.RequestorType.SERVER);
      // A null from the system Authenticator means it has no credentials for this challenge, so
      // the next challenge is tried.
      if (auth == null) continue;

      String credential = k_2.a(auth.getUserName(), new String(auth.getPassword()));
      return request.m()
          .h("Authorization", credential)
          .g();
    }

    return null;
  }

  /**
   * Same as the server case, but the proxy's socket host and port are used instead of the URL's.
   * The header is Proxy-Authorization.
   */
  @Override public u_2 b(Proxy proxy, w_2 response) throws IOException {
    List<f_2> challenges = response.m();
    u_2 request = response.u();

    p_2 url = request.j();
    for (int i = 0, size = challenges.size(); i < size; i++) {
      f_2 challenge = challenges.get(i);
      if (!"Basic".equalsIgnoreCase(challenge.b())) continue;

      // The proxy's address is cast to InetSocketAddress to read its host and port.
      InetSocketAddress socketAddress = (InetSocketAddress) proxy.address();

      PasswordAuthentication auth = Authenticator.requestPasswordAuthentication(
          socketAddress.getHostName(), resolveProxyAddress(proxy, url), socketAddress.getPort(),
          url.E(), challenge.a(), challenge.b(), url.G(), Authenticator.RequestorType.PROXY);
      if (auth == null) continue;

      String credential = k_2.a(auth.getUserName(), new String(auth.getPassword()));
      return request.m()
          .h("Proxy-Authorization", credential)
          .g();
    }

    return null;
  }

  // The proxy's address when a non-direct proxy is used, otherwise the resolved host of the URL.
  private InetAddress resolveProxyAddress(Proxy proxy, p_2 url) throws IOException {
    // getByName may do a blocking DNS lookup. It throws UnknownHostException, an IOException, when
    // the host cannot be resolved.
    return (proxy != null && proxy.type() != Proxy.Type.DIRECT)
        ? ((InetSocketAddress) proxy.address()).getAddress()
        : InetAddress.getByName(url.q());
  }
}
