// Stand-in for the robot's local app manager on localhost:6495 (button lock, speech recognition,
// speech language, stop detection), as reached through jp.galbevel.network.TCPIPClient.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.galbevel.sotatalk.SpeechRecog;

/**
 * Each connection carries one JSON request line ({"cmd":...}) and gets one Java-serialized object back:
 * <ul>
 * <li>BUTTON_LOCK / BUTTON_UNLOCK: keeps the lock state and answers the String
 * "BUTTON_LOCK: buttons locked OK" / "BUTTON_UNLOCK: buttons unlocked OK" ("already ..." when unchanged);</li>
 * <li>SET_ASR_LANG: keeps "lang" and answers "SET_ASR_LANG [&lt;old&gt; -&gt; ]&lt;lang&gt; OK" ("... NG" without a lang);</li>
 * <li>VAD_STOP_DETECT: ends every speech recognition still waiting (it answers null) and answers
 * "VAD_STOP_DETECT &lt;n&gt; stopped OK";</li>
 * <li>ASR: the next SpeechRecog.RecogResult of the results file (a JSON array in the field names of
 * RecogResult, Sentence and Word). A null element, or no element left, stands for nobody speaking:
 * the reply is null after the request's "timeout" msec (sooner on VAD_STOP_DETECT or close).</li>
 * </ul>
 * Any other cmd gets "&lt;cmd&gt; NG". Run: java -cp ... stubs.AppManager results.json
 */
public class AppManager implements Closeable {
	public static final int PORT = 6495;

	private final ServerSocket server;
	private final Thread acceptor;
	private final Deque<SpeechRecog.RecogResult> results = new ArrayDeque<SpeechRecog.RecogResult>();
	private boolean buttonLocked = false;
	private String asrLang = null;
	private int stopCount = 0;
	private int waiting = 0;
	private boolean closed = false;

	/** Listens on loopback port 6495 and answers ASR requests from resultsFile (null: no results). */
	public AppManager(File resultsFile) throws IOException {
		if (resultsFile != null) {
			load(resultsFile);
		}
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		acceptor = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "AppManager");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Replaces the results still to be answered with the array in the JSON file. */
	public void load(File resultsFile) throws IOException {
		Reader r = new InputStreamReader(new FileInputStream(resultsFile), StandardCharsets.UTF_8);
		try {
			SpeechRecog.RecogResult[] read = new Gson().fromJson(r, SpeechRecog.RecogResult[].class);
			synchronized (this) {
				results.clear();
				if (read != null) {
					// ArrayDeque takes no nulls: a null element is kept as a marker.
					for (SpeechRecog.RecogResult res : read) {
						results.add(res == null ? NOBODY : res);
					}
				}
			}
			System.out.println("[AppManager] " + (read == null ? 0 : read.length) + " results from " + resultsFile);
		} finally {
			r.close();
		}
	}

	private static final SpeechRecog.RecogResult NOBODY = new SpeechRecog.RecogResult();

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: java -cp ... stubs.AppManager results.json");
			System.exit(2);
		}
		new AppManager(new File(args[0]));
		System.out.println("app manager stand-in on localhost:" + PORT);
		Thread.currentThread().join();
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "AppManager-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			String line = readLine(s.getInputStream());
			Object reply;
			try {
				reply = line == null ? "NG" : handle(line);
			} catch (RuntimeException e) {
				reply = "NG"; // a field of the wrong kind, e.g. a timeout that is no number
				System.out.println("[AppManager] " + line + " -> NG: " + e);
			}
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.writeObject(reply);
			out.flush();
		} catch (IOException e) {
			System.out.println("[AppManager] " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** The request line up to "\n", UTF-8; null when the client sent nothing. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			buf.write(c);
		}
		if (c == -1 && buf.size() == 0) {
			return null;
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
	}

	Object handle(String line) {
		String cmd = null;
		JsonObject req = null;
		try {
			JsonElement e = JsonParser.parseString(line);
			if (e.isJsonObject()) {
				req = e.getAsJsonObject();
				if (req.has("cmd") && !req.get("cmd").isJsonNull()) {
					cmd = req.get("cmd").getAsString();
				}
			}
		} catch (RuntimeException e) {
			// not JSON
		}
		Object reply;
		if (cmd == null) {
			reply = "NG";
		} else if (cmd.equals("BUTTON_LOCK") || cmd.equals("BUTTON_UNLOCK")) {
			boolean lock = cmd.equals("BUTTON_LOCK");
			boolean was;
			synchronized (this) {
				was = buttonLocked;
				buttonLocked = lock;
			}
			reply = cmd + ": buttons " + (was == lock ? "already " : "") + (lock ? "locked" : "unlocked") + " OK";
		} else if (cmd.equals("SET_ASR_LANG")) {
			String lang = req.has("lang") && !req.get("lang").isJsonNull() ? req.get("lang").getAsString() : null;
			if (lang == null || lang.isEmpty()) {
				reply = cmd + " NG";
			} else {
				String was;
				synchronized (this) {
					was = asrLang;
					asrLang = lang;
				}
				reply = cmd + " " + (was == null ? "" : was + " -> ") + lang + " OK";
			}
		} else if (cmd.equals("VAD_STOP_DETECT")) {
			int n;
			synchronized (this) {
				n = waiting;
				stopCount++;
				notifyAll();
			}
			reply = cmd + " " + n + " stopped OK";
		} else if (cmd.equals("ASR")) {
			int timeout = req.has("timeout") ? req.get("timeout").getAsInt() : 0;
			reply = recognize(timeout);
		} else {
			reply = cmd + " NG";
		}
		System.out.println("[AppManager] " + line + " -> " + describe(reply));
		return reply;
	}

	/** The next result; for a null element or none left, null once timeout msec passed or detection stopped. */
	private synchronized SpeechRecog.RecogResult recognize(int timeout) {
		SpeechRecog.RecogResult next = results.poll();
		if (next != null && next != NOBODY) {
			return next;
		}
		long end = System.currentTimeMillis() + Math.max(timeout, 0);
		int stops = stopCount;
		waiting++;
		try {
			long left;
			while (!closed && stops == stopCount && (left = end - System.currentTimeMillis()) > 0) {
				wait(left);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			waiting--;
		}
		return null;
	}

	private static String describe(Object reply) {
		if (reply instanceof SpeechRecog.RecogResult) {
			SpeechRecog.RecogResult r = (SpeechRecog.RecogResult) reply;
			return "RecogResult recognized=" + r.recognized + " basicresult=" + r.basicresult
					+ (r.recognized && r.Sentencelist != null ? " " + Arrays.toString(r.getStrings()) : "");
		}
		return String.valueOf(reply);
	}

	public void close() throws IOException {
		synchronized (this) {
			closed = true;
			notifyAll();
		}
		server.close();
		try {
			acceptor.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
