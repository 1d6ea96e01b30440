package com.velvitor.pinpointm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Runs each test against the stand-in server, started in-process on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		System.setProperty("pinpointm.server.ip", "127.0.0.1");
		// Port 0 lets the stub server take a free port. The app reads the address from these two
		// properties.
		System.setProperty("pinpointm.server.port", String.valueOf(server.start(0)));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Answers the next request with "#ok len body" from a listener of its own; later ones reach the stand-in. */
	protected static void answerNext(String body) throws IOException {
		// Binds to loopback with a backlog of 1, for the single request it answers.
		ServerSocket once = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		String port = System.getProperty("pinpointm.server.port");
		System.setProperty("pinpointm.server.port", String.valueOf(once.getLocalPort()));
		new Thread(() -> {
			try (ServerSocket listener = once; Socket client = listener.accept()) {
				new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
				// The port is restored as soon as the request line is read, before replying. That
				// way a request the app makes in answer to the reply already reaches the stub
				// server.
				System.setProperty("pinpointm.server.port", port);
				client.getOutputStream().write(("#ok " + body.length() + " " + body).getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}).start();
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 2000 rounds of 10 ms, about 20 s, before giving up.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a condition met in the last round still passes.
		if (!condition.getAsBoolean())
			throw new AssertionError("condition not met in time");
	}
}
