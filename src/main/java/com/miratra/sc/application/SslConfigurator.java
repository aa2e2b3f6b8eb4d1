/*
 * disableVerification sets a process-wide flag, and nothing here clears it again. Until it is set,
 * configureSsl returns without touching the connection. Once it is set, each call builds a new TLS
 * context whose trust manager accepts any certificate chain and reports no accepted issuers. It
 * installs that context's socket factory on the connection, along with a host name verifier that
 * accepts every host.
 */
package com.miratra.sc.application;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.jetbrains.annotations.NotNull;

/**
 * Applies the SSL settings to HTTPS connections; with the setting {@code http.ssl.noVerify} the
 * starter turns off the verification of certificates and host names.
 */
public final class SslConfigurator {
  /**
   * volatile, so a flag set on one thread is seen when connections are configured on another.
   */
  private static volatile boolean verificationDisabled;

  private SslConfigurator() {
  }

  public static void disableVerification() {
    verificationDisabled = true;
  }

  public static void configureSsl(@NotNull HttpsURLConnection connection) {
    if (!verificationDisabled) {
      return;
    }
    try {
      final SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[] {new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return new X509Certificate[0];
        }
      }}, null);
      connection.setSSLSocketFactory(context.getSocketFactory());
      connection.setHostnameVerifier((host, session) -> true);
    } catch (GeneralSecurityException e) {
      // A missing TLS algorithm or a failed init is rethrown unchecked, so callers declare no
      // security exception.
      throw new IllegalStateException(e);
    }
  }
}
