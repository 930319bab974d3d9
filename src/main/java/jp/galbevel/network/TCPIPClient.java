package jp.galbevel.network;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

/**
 * One request to a local service: sends the request line and reads back the one Java-serialized
 * object the service answers with.
 */
public class TCPIPClient {
	public static Object getObject(String host, int port, int timeoutMsec, String request)
			throws UnknownHostException, IOException, ClassNotFoundException {
		Socket socket = new Socket(host, port);
		try {
			socket.setSoTimeout(timeoutMsec);
			OutputStream out = socket.getOutputStream();
			out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			return in.readObject();
		} finally {
			socket.close();
		}
	}
}
