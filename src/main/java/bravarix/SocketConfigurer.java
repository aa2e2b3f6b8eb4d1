/*
 * Wraps a connection's current SSL socket factory in one that delegates every call to it. Each
 * socket the wrapper creates passes through the protected configure when it is an SSLSocket, and
 * subclasses do their adjustments there.
 */
package bravarix;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a subclass adjust each TLS socket that an HTTPS connection opens.
 */
abstract class SocketConfigurer {
  protected abstract void configure(SSLSocket socket);

  public final void configure(@NotNull HttpsURLConnection connection) {
    // The previous factory is captured first, so the wrapper delegates to it rather than to
    // itself.
    final SSLSocketFactory factory = connection.getSSLSocketFactory();
    connection.setSSLSocketFactory(new SSLSocketFactory() {
      @Override
      public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
      }

      @Override
      public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
      }

      @Override
      public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return configured(factory.createSocket(socket, host, port, autoClose));
      }

      @Override
      public Socket createSocket(String host, int port) throws IOException {
        return configured(factory.createSocket(host, port));
      }

      @Override
      public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return configured(factory.createSocket(host, port, localHost, localPort));
      }

      @Override
      public Socket createSocket(InetAddress host, int port) throws IOException {
        return configured(factory.createSocket(host, port));
      }

      @Override
      public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return configured(factory.createSocket(address, port, localAddress, localPort));
      }
    });
  }

  @NotNull
  private Socket configured(@NotNull Socket socket) {
    // Sockets that are not SSLSocket are returned untouched.
    if (socket instanceof SSLSocket) {
      configure((SSLSocket) socket);
    }
    return socket;
  }
}
