package com.quasavo.hxcb.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The client against a server on this machine.
 */
public class SocketClientTest {

	private final ServerSocket server;
	private final SocketClient client = new SocketClient();

	public SocketClientTest() throws Exception {
		// Port 0 takes any free port, a backlog of 1 lets the queue fill quickly, and only this
		// machine can connect.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// accept waits at most 5 s, so a client that never connects fails the test instead of
		// hanging it.
		server.setSoTimeout(5000);
	}

	@After
	public void stop() throws Exception {
		client.close();
		server.close();
	}

	@Test
	public void sendsAndReceivesExactlyTheAskedLengthOrTimesOut() throws Exception {
		assertEquals(SocketClient.OK, client.connect("127.0.0.1", server.getLocalPort(), 1000));
		try (Socket peer = server.accept()) {
			// The length decides, not the array: only "ping" goes out.
			assertEquals(SocketClient.OK, client.sendData("ping!".getBytes(), 4, 1000));
			// "中" is 3 bytes in UTF-8, so 4 + 3 = 7 bytes reach the server.
			assertEquals(SocketClient.OK, client.sendString("中"));
			byte[] sent = new byte[7];
			new DataInputStream(peer.getInputStream()).readFully(sent);
			assertEquals("ping中", new String(sent, "UTF-8"));

			OutputStream out = peer.getOutputStream();
			out.write("ab".getBytes());
			out.flush();
			// The rest arrives 100 ms later, so the read must wait across two arrivals to reach
			// its length.
			new Thread(() -> {
				try {
					Thread.sleep(100);
					out.write("cdefg".getBytes());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}).start();
			// the read goes on until the length, and no further
			byte[] data = new byte[5];
			assertEquals(5, client.receiveData(data, 5, 1000));
			assertArrayEquals("abcde".getBytes(), data);
			// two bytes wait, five are asked for
			assertEquals(SocketClient.ERROR_TIMEOUT, client.receiveData(data, 5, 200));
			assertArrayEquals("abcde".getBytes(), data);
		}
		// the server closed before the length came
		assertEquals(SocketClient.ERROR_GENERIC, client.receiveData(new byte[5], 5, 1000));
		assertEquals(SocketClient.OK, client.close());
	}

	@Test
	public void errorCodes() throws Exception {
		assertEquals(SocketClient.ERROR_UNCONNECTED, client.sendString("x"));
		assertEquals(SocketClient.ERROR_UNCONNECTED, client.sendData(new byte[1], 1, 100));
		assertEquals(SocketClient.ERROR_UNCONNECTED, client.receiveData(new byte[1], 1, 100));
		assertEquals(SocketClient.ERROR_UNCONNECTED, client.getLastRet());
		// an IPv6 literal left open is refused before any look-up
		assertEquals(SocketClient.ERROR_UNKNOW_HOST, client.connect("[::1", 81, 100));

		// Closed at once, the port has nothing listening, so the connect is refused rather than
		// left waiting.
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		gone.close();
		assertEquals(SocketClient.ERROR_GENERIC, client.connect("127.0.0.1", gone.getLocalPort(), 1000));
		assertEquals(SocketClient.ERROR_UNCONNECTED, client.sendString("x"));

		// a server whose queue is full does not answer: the connect times out, and a send finds
		// no connection
		try (Socket first = new Socket("127.0.0.1", server.getLocalPort()); Socket second = new Socket("127.0.0.1", server.getLocalPort())) {
			assertEquals(SocketClient.ERROR_TIMEOUT, client.connect("127.0.0.1", server.getLocalPort(), 300));
			assertEquals(SocketClient.ERROR_UNCONNECTED, client.sendString("x"));
			assertEquals(SocketClient.ERROR_TIMEOUT, client.getLastRet());
		}
	}
}
