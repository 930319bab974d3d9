// Stand-in for the cloud the sotatalk code calls over HTTPS (cloudse.example, api.robot-service.example,
// api2.robotcloud.example): sound effects, fortune telling and use ratio, computed from a WAV folder, the dates and a usage file.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * One HTTPS server on 127.0.0.1:443 for the three cloud hosts (a hosts file maps them to loopback,
 * its certificate names all three). POST endpoints, JSON in and out:
 * <ul>
 * <li>/SotaResource/cloudse/infos {"lastDt"}: one {key, lastDt, isLocal:false} per WAV file of the SE
 * folder modified after lastDt (all when it is missing), lastDt = modification time as
 * yyyy-MM-dd'T'HH:mm:ss.SSS UTC; an empty body when none is newer.</li>
 * <li>/SotaResource/cloudse/data {"key"}: the bytes of key.wav in the SE folder, 404 for any other key.</li>
 * <li>/api/webapi/fortunetelling {"birthday","fortuneday"} (yyyyMMdd): a fortune derived from both dates,
 * 400 for a date it cannot read.</li>
 * <li>/api/webapi/useratio {"serialcode"}: entries for 1001 and 1002 counted from the usage file.</li>
 * </ul>
 * Usage file: one use a line, "target,yyyy-MM-dd[,serialcode]"; blank lines and lines starting with #
 * are skipped, so are lines it cannot read (logged). A line with a serial code counts only for a request
 * with that serial code. The file is read at every request; a missing file counts as empty.
 * Run: java -cp ... stubs.CloudServer SE_FOLDER USAGE_FILE [PORT] (key store: -Dcloud.keyStore,
 * default stubs/cloud-key.p12, password changeit).
 */
public class CloudServer implements Closeable {
	public static final int PORT = 443;
	/** Allowances the use ratio percentages are taken of: speech recognition (1001) and TTS (1002). */
	public static final int SPEECH_RECOG = 1001, TTS = 1002;
	public static final int SPEECH_RECOG_MONTH = 1000, SPEECH_RECOG_DAY = 50;
	public static final int TTS_MONTH = 2000, TTS_DAY = 100;

	private static final DateTimeFormatter LAST_DT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
			.withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("uuuuMMdd")
			.withResolverStyle(ResolverStyle.STRICT);

	private final File seDir;
	private final File usageFile;
	private final HttpsServer server;
	private final ExecutorService executor;
	private final Gson gson = new Gson();

	public CloudServer(File seDir, File usageFile) throws IOException, GeneralSecurityException {
		this(PORT, seDir, usageFile, new File(System.getProperty("cloud.keyStore", "stubs/cloud-key.p12")));
	}

	public CloudServer(int port, File seDir, File usageFile, File keyStore) throws IOException, GeneralSecurityException {
		this.seDir = seDir;
		this.usageFile = usageFile;
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyStore);
		try {
			ks.load(in, pass);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "CloudServer");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.start();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: stubs.CloudServer SE_FOLDER USAGE_FILE [PORT]");
			System.exit(2);
		}
		int port = args.length > 2 ? Integer.parseInt(args[2]) : PORT;
		new CloudServer(port, new File(args[0]), new File(args[1]),
				new File(System.getProperty("cloud.keyStore", "stubs/cloud-key.p12")));
		System.out.println("cloud stand-in on https://127.0.0.1:" + port + " (SE folder " + args[0] + ", usage file " + args[1] + ")");
		Thread.currentThread().join();
	}

	public void close() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void serve(HttpExchange ex) throws IOException {
		int code;
		try {
			String path = ex.getRequestURI().getPath();
			byte[] req = readAll(ex.getRequestBody());
			if (!"POST".equals(ex.getRequestMethod())) {
				code = reply(ex, 405, null, null);
			} else {
				JsonObject in;
				try {
					JsonElement e = JsonParser.parseString(new String(req, StandardCharsets.UTF_8));
					in = e.isJsonObject() ? e.getAsJsonObject() : null;
				} catch (RuntimeException e) {
					in = null;
				}
				if (in == null) {
					code = reply(ex, 400, null, null);
				} else if ("/SotaResource/cloudse/infos".equals(path)) {
					code = infos(ex, str(in, "lastDt"));
				} else if ("/SotaResource/cloudse/data".equals(path)) {
					code = data(ex, str(in, "key"));
				} else if ("/api/webapi/fortunetelling".equals(path)) {
					code = fortune(ex, str(in, "birthday"), str(in, "fortuneday"));
				} else if ("/api/webapi/useratio".equals(path)) {
					code = useRatio(ex, str(in, "serialcode"));
				} else {
					code = reply(ex, 404, null, null);
				}
			}
			System.out.println("[CloudServer] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
					+ path + " " + new String(req, StandardCharsets.UTF_8) + " -> " + code);
		} finally {
			ex.close();
		}
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return (e == null || e.isJsonNull()) ? null : e.getAsString();
	}

	private static class SE {
		String key;
		String lastDt;
		boolean isLocal;
	}

	private File[] wavFiles() {
		File[] files = seDir.listFiles();
		List<File> list = new ArrayList<File>();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(".wav")) {
					list.add(f);
				}
			}
		}
		File[] wavs = list.toArray(new File[0]);
		Arrays.sort(wavs);
		return wavs;
	}

	private int infos(HttpExchange ex, String lastDt) throws IOException {
		List<SE> list = new ArrayList<SE>();
		for (File f : wavFiles()) {
			SE se = new SE();
			se.key = f.getName().substring(0, f.getName().length() - ".wav".length());
			se.lastDt = LAST_DT.format(Instant.ofEpochMilli(f.lastModified()));
			if (lastDt == null || se.lastDt.compareTo(lastDt) > 0) {
				list.add(se);
			}
		}
		return reply(ex, 200, "application/json; charset=UTF-8", list.isEmpty() ? null : gson.toJson(list).getBytes(StandardCharsets.UTF_8));
	}

	private int data(HttpExchange ex, String key) throws IOException {
		// Only the names listed in the folder are served, so no key reaches outside it.
		for (File f : wavFiles()) {
			if (f.getName().equals(key + ".wav")) {
				return reply(ex, 200, "audio/wav", Files.readAllBytes(f.toPath()));
			}
		}
		return reply(ex, 404, null, null);
	}

	private static class Fortune {
		String message, luckyitems, money, work, love, synthesis;
	}

	private static final String[] RANKS = {"凶", "末吉", "吉", "中吉", "大吉"};
	private static final String[] COLOURS = {"赤い", "青い", "白い", "黒い", "黄色い", "緑の", "ピンクの", "銀色の"};
	private static final String[] ITEMS = {"ハンカチ", "傘", "手帳", "マグカップ", "帽子", "靴", "ペン", "鍵", "本"};
	private static final String[] AREAS = {"金運", "仕事運", "恋愛運"};
	private static final String[] SIGNS = {"山羊座", "水瓶座", "魚座", "牡羊座", "牡牛座", "双子座", "蟹座", "獅子座",
			"乙女座", "天秤座", "蠍座", "射手座"};
	/** Day of the month on which the sign of SIGNS[month] gives way to the next one. */
	private static final int[] SIGN_CHANGE = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

	private int fortune(HttpExchange ex, String birthday, String fortuneday) throws IOException {
		LocalDate bd, fd;
		try {
			bd = LocalDate.parse(birthday == null ? "" : birthday, YMD);
			fd = LocalDate.parse(fortuneday == null ? "" : fortuneday, YMD);
		} catch (DateTimeParseException e) {
			return reply(ex, 400, null, null);
		}
		// Every value comes from one 64-bit mix of the two day numbers.
		long h = mix(bd.toEpochDay() * 0x9E3779B97F4A7C15L + fd.toEpochDay());
		int[] rate = new int[3];
		int best = 0, sum = 0;
		for (int i = 0; i < 3; i++) {
			rate[i] = 1 + (int) ((h >>> (8 * i)) & 0xFF) % 5;
			sum += rate[i];
			if (rate[i] > rate[best]) {
				best = i;
			}
		}
		int overall = (sum + 1) / 3;
		int sign = bd.getDayOfMonth() < SIGN_CHANGE[bd.getMonthValue() - 1] ? bd.getMonthValue() - 1 : bd.getMonthValue() % 12;
		long days = ChronoUnit.DAYS.between(bd, fd);
		Fortune f = new Fortune();
		f.money = String.valueOf(rate[0]);
		f.work = String.valueOf(rate[1]);
		f.love = String.valueOf(rate[2]);
		f.synthesis = String.valueOf(overall);
		f.luckyitems = COLOURS[(int) ((h >>> 32) & 0xFFFF) % COLOURS.length] + ITEMS[(int) ((h >>> 48) & 0xFFFF) % ITEMS.length];
		f.message = SIGNS[sign] + "のあなた、" + (days >= 0 ? "生まれて" + (days + 1) + "日目" : "生まれる" + (-days) + "日前")
				+ "の" + fd.getMonthValue() + "月" + fd.getDayOfMonth() + "日の運勢は" + RANKS[overall - 1] + "です。"
				+ AREAS[best] + "が" + (rate[best] >= 4 ? "好調です。" : "まずまずです。");
		return reply(ex, 200, "application/json; charset=UTF-8", gson.toJson(f).getBytes(StandardCharsets.UTF_8));
	}

	private static long mix(long z) {
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	private static class Ratio {
		int targetCode;
		float monthRatioPercent;
		float datyRatioPercent;
		int cntMonthUse;
		int cntDayUse;
	}

	private int useRatio(HttpExchange ex, String serial) throws IOException {
		int[] targets = {SPEECH_RECOG, TTS};
		int[][] allowance = {{SPEECH_RECOG_MONTH, SPEECH_RECOG_DAY}, {TTS_MONTH, TTS_DAY}};
		int[] month = new int[2], day = new int[2];
		LocalDate today = LocalDate.now();
		List<String> lines = usageFile.exists() ? Files.readAllLines(usageFile.toPath(), StandardCharsets.UTF_8)
				: new ArrayList<String>();
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] p = line.split(",");
			int target;
			LocalDate date;
			try {
				target = Integer.parseInt(p[0].trim());
				date = LocalDate.parse(p.length > 1 ? p[1].trim() : "");
			} catch (RuntimeException e) {
				System.out.println("[CloudServer] usage line skipped: " + line);
				continue;
			}
			if (p.length > 2 && !p[2].trim().equals(serial)) {
				continue;
			}
			for (int i = 0; i < targets.length; i++) {
				if (target == targets[i] && date.getYear() == today.getYear() && date.getMonth() == today.getMonth()) {
					month[i]++;
					if (date.equals(today)) {
						day[i]++;
					}
				}
			}
		}
		List<Ratio> list = new ArrayList<Ratio>();
		for (int i = 0; i < targets.length; i++) {
			Ratio r = new Ratio();
			r.targetCode = targets[i];
			r.cntMonthUse = month[i];
			r.cntDayUse = day[i];
			r.monthRatioPercent = month[i] * 100f / allowance[i][0];
			r.datyRatioPercent = day[i] * 100f / allowance[i][1];
			list.add(r);
		}
		return reply(ex, 200, "application/json; charset=UTF-8", gson.toJson(list).getBytes(StandardCharsets.UTF_8));
	}

	private static int reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		if (body == null || body.length == 0) {
			ex.sendResponseHeaders(code, -1);
		} else {
			ex.sendResponseHeaders(code, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		return code;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
