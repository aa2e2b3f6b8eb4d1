// Stand-in for the vendor's update server. It answers from a build description file
// (properties: product, build, version, file, message, date) in the folder it is given:
//   /bravarix/autoupdate             the update document (XML) naming that build; its update-url
//                                    is the build description below, which the download starts from
//   /updates/bravarix/latest-<channel>  build=, version=, url= of that build
//   /bravarix/changelog.txt, /bravarix/changelog-eap.txt   the folder's changelog.txt
//   /download/<file>                 a file of the folder (the download)
//   /bravarix/autoupdated?id=...     notes that an update was installed
// Run: java stubs/UpdateServer.java PORT DIR   (DIR holds build.properties, changelog.txt, the download)
// Program: -DupdateCheck.url=http://localhost:PORT/bravarix/autoupdate
//          -DupdateCheck.latestBuildUrl=http://localhost:PORT/updates/bravarix/latest-release
//          -DupdateCheck.baseUrl=http://localhost:PORT/bravarix
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

public class UpdateServer {
  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args[0]);
    Path dir = Paths.get(args[1]).toAbsolutePath();
    String base = "http://localhost:" + port;
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/bravarix/autoupdate", exchange -> {
      Properties build = readBuild(dir);
      String download = base + "/download/" + build.getProperty("file");
      String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
          + "<updates>\n"
          + "  <product id=\"" + escape(build.getProperty("product", "bravarix")) + "\">\n"
          + "    <version>\n"
          + "      <build>" + escape(build.getProperty("build")) + "</build>\n"
          + "      <name>" + escape(build.getProperty("version")) + "</name>\n"
          + "      <location>" + escape(download) + "</location>\n"
          + "      <message>" + escape(build.getProperty("message", "Version " + build.getProperty("version") + " is available.")) + "</message>\n"
          + (build.getProperty("date") != null ? "      <date>" + escape(build.getProperty("date")) + "</date>\n" : "")
          + "      <update-url>" + base + "/updates/bravarix/latest-release</update-url>\n"
          + "    </version>\n"
          + "  </product>\n"
          + "</updates>\n";
      answer(exchange, 200, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    });
    server.createContext("/updates/bravarix/", exchange -> {
      Properties build = readBuild(dir);
      String text = "build=" + build.getProperty("build") + "\nversion=" + build.getProperty("version")
          + "\nurl=" + base + "/download/" + build.getProperty("file") + "\n";
      answer(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    });
    server.createContext("/bravarix/changelog", exchange -> serveFile(exchange, dir.resolve("changelog.txt")));
    server.createContext("/download/", exchange -> {
      String name = exchange.getRequestURI().getPath().substring("/download/".length());
      Path file = dir.resolve(name).normalize();
      serveFile(exchange, file.startsWith(dir) ? file : dir.resolve("-"));
    });
    server.createContext("/bravarix/autoupdated", exchange -> {
      System.out.println("update installed: " + exchange.getRequestURI().getQuery());
      answer(exchange, 200, "text/plain", "ok\n".getBytes(StandardCharsets.UTF_8));
    });
    server.start();
    System.out.println("UpdateServer offering " + readBuild(dir).getProperty("version") + " on " + base + "/");
  }

  private static Properties readBuild(Path dir) throws IOException {
    Properties build = new Properties();
    try (InputStream in = Files.newInputStream(dir.resolve("build.properties"))) {
      build.load(in);
    }
    return build;
  }

  private static void serveFile(HttpExchange exchange, Path file) throws IOException {
    if (!Files.isRegularFile(file)) {
      answer(exchange, 404, "text/plain", ("not found: " + file.getFileName() + "\n").getBytes(StandardCharsets.UTF_8));
      return;
    }
    String type = file.toString().endsWith(".txt") ? "text/plain; charset=utf-8" : "application/octet-stream";
    answer(exchange, 200, type, Files.readAllBytes(file));
  }

  private static String escape(String text) {
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
