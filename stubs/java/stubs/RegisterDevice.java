package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the robot board's register server (no board exists here). Listens on
 * localhost:6498 and speaks CRobotSock's line protocol: "w addr b0 b1 ..." stores the bytes at
 * addr, "R addr size" answers "addr b0 b1 ... " (hex, CRLF). A plain 64 KiB memory, zero at start;
 * every write is printed, and any client may write. Run: java -cp ... stubs.RegisterDevice
 */
public class RegisterDevice implements Runnable {
	public static final int PORT = 6498;
	private final byte[] memory = new byte[0x10000];
	private final ServerSocket server;
	private final Set<Socket> clients = new HashSet<Socket>();
	private final Thread acceptor;

	public RegisterDevice(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		acceptor = new Thread(this, "RegisterDevice");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static void main(String[] args) throws Exception {
		new RegisterDevice(PORT);
		System.out.println("register device stand-in on localhost:" + PORT);
		Thread.currentThread().join();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				synchronized (clients) {
					if (server.isClosed()) {
						s.close();
						return;
					}
					clients.add(s);
				}
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				});
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = s.getOutputStream();
			String line;
			while ((line = in.readLine()) != null) {
				String reply = handle(line.trim());
				if (reply != null) {
					out.write(reply.getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
			synchronized (clients) {
				clients.remove(s);
			}
		}
	}

	/** One command line; the reply line for a read, null for a write or a line it can't read. */
	String handle(String line) {
		String[] t = line.split("\\s+");
		try {
			if (t[0].equals("w") && t.length >= 3) {
				int addr = Integer.parseInt(t[1], 16);
				byte[] data = new byte[t.length - 2];
				for (int i = 0; i < data.length; i++) {
					data[i] = (byte) Integer.parseInt(t[i + 2], 16);
				}
				write(addr, data);
				System.out.println("[RegisterDevice] w " + line.substring(2));
				return null;
			}
			if (t[0].equals("R") && t.length == 3) {
				int addr = Integer.parseInt(t[1], 16);
				byte[] data = read(addr, Integer.parseInt(t[2]));
				StringBuilder sb = new StringBuilder(String.format("%04x", addr));
				for (byte b : data) {
					sb.append(String.format(" %02x", b));
				}
				return sb.append(" \r\n").toString();
			}
		} catch (RuntimeException e) {
			// not a command of the protocol
		}
		System.out.println("[RegisterDevice] bad line: " + line);
		return null;
	}

	public synchronized void write(int addr, byte[] data) {
		System.arraycopy(data, 0, memory, addr, data.length);
	}

	public synchronized byte[] read(int addr, int size) {
		byte[] data = new byte[size];
		System.arraycopy(memory, addr, data, 0, size);
		return data;
	}

	/**
	 * Stops listening and drops every connected client, so the port is free again on return (the
	 * listening socket is really closed only once the thread blocked in accept has left it).
	 */
	public void close() throws IOException {
		server.close();
		try {
			acceptor.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (clients) {
			for (Socket s : clients) {
				s.close();
			}
			clients.clear();
		}
	}
}
