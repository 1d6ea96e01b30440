package stubsiocs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SIOCS server (the time-clock system SiocsRequest talks to), which can't be had
 * here. One CRLF-ended line per connection, one CRLF-ended reply, then the socket is closed:
 * "0,IMEI" (registration) and "type,IMEI,date,time,lon,lat" (a clocking, recorded) are answered
 * with the user name given for that IMEI at start; an unknown IMEI gets "ERROR,IMEI_not_registered".
 *
 * Run: java stubsiocs.SiocsServer port IMEI=UserName ...   (the app reads -Dpinpointm.siocs.port)
 */
public class SiocsServer {
	public final Map<String, String> users = new HashMap<>();
	public final List<String> clockings = new CopyOnWriteArrayList<>();
	private ServerSocket socket;

	/** Each argument is "IMEI=UserName". */
	public SiocsServer(String... imeiUsers) {
		for (String arg : imeiUsers)
			users.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
	}

	/** Starts listening on 127.0.0.1 (port 0: a free one) and returns the port. */
	public int start(int port) throws Exception {
		ServerSocket listener = socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(() -> serve(listener), "stub-siocs");
		thread.setDaemon(true);
		thread.start();
		return socket.getLocalPort();
	}

	public void stop() throws Exception {
		socket.close();
	}

	private void serve(ServerSocket listener) {
		while (!listener.isClosed()) {
			try (Socket client = listener.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				OutputStream out = client.getOutputStream();
				out.write((reply(in.readLine()) + "\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
				if (!listener.isClosed())
					e.printStackTrace();
			}
		}
	}

	String reply(String line) {
		String[] fields = line.split(",");
		String user = fields.length > 1 ? users.get(fields[1]) : null;
		if (user == null)
			return "ERROR,IMEI_not_registered";
		if (!fields[0].equals("0"))
			clockings.add(line);
		return user;
	}

	public static void main(String[] args) throws Exception {
		SiocsServer server = new SiocsServer(java.util.Arrays.copyOfRange(args, 1, args.length));
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("SIOCS stand-in listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
