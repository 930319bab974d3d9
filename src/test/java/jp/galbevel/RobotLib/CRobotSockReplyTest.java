package jp.galbevel.RobotLib;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** CRobotSock.read against a fake register port answering each "R" with the next queued reply. */
public class CRobotSockReplyTest {
	static ServerSocket server;
	static Thread fake;
	static final Queue<String> replies = new ConcurrentLinkedQueue<>();
	static final AtomicInteger requests = new AtomicInteger();

	@BeforeClass
	public static void start() throws Exception {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 6498));
		fake = new Thread(() -> {
			// one connection at a time: CRobotSock closes its socket before reconnecting
			while (true) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
					for (String line; (line = in.readLine()) != null;) {
						if (!line.startsWith("R ")) continue;
						requests.incrementAndGet();
						String r = replies.poll();
						if (r != null) s.getOutputStream().write(r.getBytes("US-ASCII"));
					}
				} catch (Exception e) {
					if (server.isClosed()) return;
				}
			}
		});
		fake.setDaemon(true);
		fake.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.close();
		fake.join(5000); // the port is free once accept returns
	}

	@Test
	public void readRetriesAfterReplyForOtherAddressOrShortReply() {
		CRobotSock sock = new CRobotSock();
		sock.Timeout_msec = 200;
		assertTrue(sock.connect());
		try {
			// a reply for another address is dropped and the request resent
			replies.add("0020 34 12 \r\n");
			replies.add("0010 34 12 \r\n");
			assertEquals(Integer.valueOf(0x1234), sock.readU16(0x10));
			assertEquals(2, requests.getAndSet(0));
			// a short reply: reconnect, then the request is resent
			replies.add("0010 34 \r\n");
			replies.add("0010 cd ab \r\n");
			assertEquals(Integer.valueOf(0xabcd), sock.readU16(0x10));
			assertEquals(2, requests.getAndSet(0));
			// no right reply in three rounds gives null
			for (int i = 0; i < 3; i++) replies.add("0012 34 12 \r\n");
			assertNull(sock.readU16(0x10));
			assertEquals(3, requests.getAndSet(0));
		} finally {
			sock.disconnect();
			replies.clear();
		}
	}
}
