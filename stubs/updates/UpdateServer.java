/*
 * Stand-in for the distribution server updates.example, which cannot be had here.
 * It serves the files of one folder by request path, and a missing file is a 404. The app's fixed
 * URLs reach it through the JVM's proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=its port),
 * so it also answers absolute URIs such as GET http://updates.example/supportapp/tools/csspast.dat.
 * Run alone: java stubs/updates/UpdateServer.java [folder] [port]
 */
package updates;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
	/** The folder that holds supportapp/tools/csspast.dat. */
	public static final File DEFAULT_FOLDER = new File("stubs/updates.example");

	/** Serves folder on 127.0.0.1:port (0 picks a free port). */
	public static HttpServer start(File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		File folder = args.length > 0 ? new File(args[0]) : DEFAULT_FOLDER;
		HttpServer server = start(folder, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("updates.example stand-in: " + folder + " on 127.0.0.1:" + server.getAddress().getPort());
	}
}
