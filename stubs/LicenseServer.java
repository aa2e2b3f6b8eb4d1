// Stand-in for the vendor's licence server (https://<license.server>/bravarix/requestLicense and
// /bravarix/register). It reads each licence request and always refuses it: no licence is ever issued.
// Run: java stubs/LicenseServer.java PORT [REQUEST_LOG_DIR]
// Program: -Dlicense.server=localhost:PORT -Dhttp.ssl.noVerify=true (the server uses a self-signed
// certificate that it makes with the JDK's keytool at start).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.time.Instant;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LicenseServer {
  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args[0]);
    Path logDir = args.length > 1 ? Paths.get(args[1]) : null;
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
    server.createContext("/bravarix/requestLicense", exchange -> refuse(exchange, logDir));
    server.createContext("/bravarix/register", exchange -> {
      byte[] page = "<html><body>Registration is not available here: this licence server issues no licences.</body></html>"
          .getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
      exchange.sendResponseHeaders(200, page.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(page);
      }
    });
    server.start();
    System.out.println("LicenseServer refusing all requests on https://localhost:" + port + "/bravarix/");
  }

  private static void refuse(HttpExchange exchange, Path logDir) throws IOException {
    String request;
    try (DataInputStream in = new DataInputStream(exchange.getRequestBody())) {
      request = in.readUTF();
    } catch (IOException e) {
      request = "";
    }
    String[] fields = request.split("&", -1);
    String name = fields.length > 0 ? URLDecoder.decode(fields[0], StandardCharsets.UTF_8) : "";
    String email = fields.length > 1 ? URLDecoder.decode(fields[1], StandardCharsets.UTF_8) : "";
    String product = fields.length > 2 ? fields[2] : "";
    String line = Instant.now() + "\t" + product + "\t" + name + "\t" + email + "\trefused\n";
    System.out.print(line);
    if (logDir != null) {
      Files.createDirectories(logDir);
      Files.writeString(logDir.resolve("requests.txt"), line, StandardCharsets.UTF_8,
          StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (DataOutputStream out = new DataOutputStream(body)) {
      out.writeBoolean(false);
      out.writeUTF("No license can be issued for " + (email.isEmpty() ? "this request" : email)
          + ": this license server refuses all requests.");
      out.writeByte(1);
    }
    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
    exchange.sendResponseHeaders(200, body.size());
    try (OutputStream out = exchange.getResponseBody()) {
      body.writeTo(out);
    }
  }

  private static SSLContext selfSignedContext() throws Exception {
    Path dir = Files.createTempDirectory("license-stub");
    Path keyStoreFile = dir.resolve("keystore.p12");
    char[] password = "changeit".toCharArray();
    Process keytool = new ProcessBuilder(
        Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
        "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
        "-storetype", "PKCS12", "-keystore", keyStoreFile.toString(),
        "-storepass", new String(password), "-keypass", new String(password))
        .inheritIO().start();
    if (keytool.waitFor() != 0) {
      throw new IOException("keytool failed");
    }
    KeyStore keyStore = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStoreFile.toFile())) {
      keyStore.load(in, password);
    }
    KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keyManagers.init(keyStore, password);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keyManagers.getKeyManagers(), null, null);
    return context;
  }
}
