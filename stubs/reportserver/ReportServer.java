// Stand-in for the adventure report server (reports.example) that ReportThread calls: prints the
// path and query of each request as received and answers 200.
// Run: java -cp <classes> reportserver.ReportServer [port]   (port 80 unless given)
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;

public class ReportServer implements HttpHandler {
	private HttpServer mServer;
	private PrintStream mOut;

	public ReportServer(int port, PrintStream out) throws IOException {
		mOut = out;
		mServer = HttpServer.create(new InetSocketAddress(port), 0);
		mServer.createContext("/", this);
	}

	public void start() {
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String query = uri.getRawQuery();
		synchronized (mOut) {
			mOut.println(exchange.getRequestMethod() + " " + uri.getRawPath()
					+ (query != null ? "?" + query : ""));
			mOut.flush();
		}
		byte[] body = "OK".getBytes("US-ASCII");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		ReportServer server = new ReportServer(port, System.out);
		server.start();
		System.out.println("Report server listening on port " + server.getPort());
	}
}
