// Stand-in for the avatar host (gravatar.com): GET /avatar/<md5 of the email>?s=SIZE answers the image file of
// the given folder whose name is the hash (with or without an extension such as .png or .jpg), else 404.
// Run: java stubs/AvatarServer.java PORT IMAGE_DIR
// Program: -Davatar.url=http://localhost:PORT/avatar/ (avatars are loaded while uiSettings.loadGravatars is on).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AvatarServer {
	public static void main(String[] args) throws IOException {
		final int port = Integer.parseInt(args[0]);
		final Path dir = Paths.get(args[1]);
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/avatar/", exchange -> {
			try (exchange) {
				answer(exchange, dir);
			}
		});
		server.start();
		System.out.println("avatar stand-in on port " + port + ", images from " + dir.toAbsolutePath());
	}

	private static void answer(HttpExchange exchange, Path dir) throws IOException {
		final String hash = exchange.getRequestURI().getPath().substring("/avatar/".length());
		final Path file = hash.matches("[0-9a-f]{32}") ? find(dir, hash) : null;
		if (file == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		final byte[] bytes = Files.readAllBytes(file);
		final String name = file.getFileName().toString();
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Path find(Path dir, String hash) throws IOException {
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, hash + "*")) {
			for (Path file : files) {
				final String name = file.getFileName().toString();
				if (Files.isRegularFile(file) && (name.equals(hash) || name.startsWith(hash + "."))) {
					return file;
				}
			}
		}
		return null;
	}
}
