// Stand-in for the vendor's report server: bug reports (/api/bugreport/bravarix, a zip), crash
// footprints (/api/crashtrace/bravarix, /api/bugstat/bravarix, text) and survey answers
// (any path with "survey" in it). Each request body is stored as a file under the given folder;
// survey answers are also written out as text.
// Run: java stubs/ReportServer.java PORT STORE_DIR
// Program: -Dbug.report.url=http://localhost:PORT/api/bugreport/bravarix
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class ReportServer {
  private static final AtomicInteger counter = new AtomicInteger();

  public static void main(String[] args) throws Exception {
    int port = Integer.parseInt(args[0]);
    Path store = Paths.get(args[1]);
    Files.createDirectories(store);
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", exchange -> handle(exchange, store));
    server.start();
    System.out.println("ReportServer storing posts under " + store.toAbsolutePath() + " on http://localhost:" + port + "/");
  }

  private static void handle(HttpExchange exchange, Path store) throws IOException {
    if (!"POST".equals(exchange.getRequestMethod())) {
      answer(exchange, 405, "only POST is accepted\n".getBytes(StandardCharsets.UTF_8));
      return;
    }
    String path = exchange.getRequestURI().getPath();
    byte[] body = exchange.getRequestBody().readAllBytes();
    String kind = path.contains("survey") ? "survey"
        : path.contains("bugreport") ? "bugreport"
        : path.contains("crashtrace") ? "crashtrace"
        : path.contains("bugstat") ? "bugstat" : "other";
    String name = String.format("%s-%04d", kind, counter.incrementAndGet());
    Path file = store.resolve(name + (kind.equals("bugreport") ? ".zip" : ".bin"));
    Files.write(file, body);
    System.out.println("stored " + body.length + " bytes from " + path + " as " + file.getFileName());

    if (kind.equals("survey")) {
      Files.writeString(store.resolve(name + ".txt"), describeSurvey(body), StandardCharsets.UTF_8);
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      try (DataOutputStream out = new DataOutputStream(reply)) {
        out.writeUTF("stored as " + name);
      }
      answer(exchange, 200, reply.toByteArray());
    } else {
      answer(exchange, 200, ("stored as " + name + "\n").getBytes(StandardCharsets.UTF_8));
    }
  }

  private static String describeSurvey(byte[] body) throws IOException {
    StringBuilder text = new StringBuilder();
    try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(body))) {
      text.append("survey=").append(in.readUTF()).append('\n');
      int count = in.readInt();
      for (int i = 0; i < count; i++) {
        text.append(in.readUTF()).append('=').append(in.readUTF()).append('\n');
      }
    }
    return text.toString();
  }

  private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
