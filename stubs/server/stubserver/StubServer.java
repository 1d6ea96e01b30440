package stubserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Stand-in for the PinPoint M app server, which can't be had here. It speaks the app's line
 * protocol on loopback: one request "/cmd len json" per connection, answered with
 * "#ok len body" or "#fail len text" (len counts the whole reply in bytes), then the socket is
 * closed. The answers are computed from the in-memory state kept by {@link Store}.
 *
 * Run: java stubserver.StubServer [port]   (the app reads -Dpinpointm.server.ip/.port)
 */
public class StubServer {
	public final Store store = new Store();
	private ServerSocket socket;

	/** Starts listening on 127.0.0.1 (port 0: a free one) and returns the port. */
	public int start(int port) throws Exception {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "stub-server");
		thread.setDaemon(true);
		thread.start();
		return socket.getLocalPort();
	}

	public void stop() throws Exception {
		socket.close();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				OutputStream out = client.getOutputStream();
				out.write(reply(in.readLine()).getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	String reply(String line) {
		String status = "#ok";
		String body;
		try {
			int first = line.indexOf(' ');
			int second = line.indexOf(' ', first + 1);
			String cmd = line.substring(0, first);
			JSONObject req = new JSONObject(line.substring(second + 1));
			synchronized (store) {
				body = store.answer(cmd, req);
			}
		} catch (Store.Fail fail) {
			status = "#fail";
			body = fail.getMessage().replace(' ', '_');
		} catch (Exception e) {
			status = "#fail";
			body = ("Bad request: " + e).replace(' ', '_');
		}
		// The length counts the whole reply, header included, as the client reads it.
		int size = body.getBytes(StandardCharsets.UTF_8).length + status.length() + 2;
		int len = size + String.valueOf(size).length();
		if (String.valueOf(len).length() != String.valueOf(size).length())
			len++;
		return status + " " + len + " " + body;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer();
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 5050);
		System.out.println("Stub server listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
