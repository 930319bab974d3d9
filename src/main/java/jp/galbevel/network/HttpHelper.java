/*
 * Runs HTTP requests with HttpURLConnection and never throws to its caller. HttpProc takes a
 * filled HttpRequest, applies the method, timeouts, content type and headers, and writes the body.
 * It then keeps the status and, on 200 only, the response bytes in an HttpResponse. PostJson
 * builds a JSON POST through HttpRequest.createPostJson, runs it through HttpProc and turns a 200
 * reply into text.
 */
package jp.galbevel.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jp.galbevel.RobotLib.CRobotUtil;

public class HttpHelper {
	private static final String TAG = "HttpHelper";

	/** Runs the request; a failed connection leaves responseCode 0 and no body. */
	public static HttpResponse HttpProc(HttpRequest request) {
		HttpResponse response = new HttpResponse();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(request.url).openConnection();
			conn.setRequestMethod(request.method);
			// One limit bounds both connecting and each read, so a silent server fails after
			// timeoutMsec; for HttpURLConnection a value of 0 means no limit at all.
			conn.setConnectTimeout(request.timeoutMsec);
			conn.setReadTimeout(request.timeoutMsec);
			conn.setDoOutput(request.doOutput);
			conn.setDoInput(request.doInput);
			if (request.contentType != null) {
				conn.setRequestProperty("Content-Type", request.contentType);
			}
			// PostJson may replace this map with null, which this check allows; entries are set
			// after Content-Type and can override it.
			if (request.requestHeader != null) {
				for (Map.Entry<String, String> e : request.requestHeader.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			// The body goes out only when output is on; a null body sends nothing even for a POST.
			if (request.doOutput && request.body != null) {
				OutputStream os = conn.getOutputStream();
				os.write(request.body.getBytes(StandardCharsets.UTF_8));
				os.close();
			}
			response.responseCode = conn.getResponseCode();
			// Bodies of other statuses are never read, so an error reply keeps responseBody null.
			if (request.doInput && response.responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					bos.write(buf, 0, len);
				}
				is.close();
				response.responseBody = bos.toByteArray();
			}
		} catch (Exception e) {
			// A failure while reading the body leaves responseCode at 200 with a null body, which
			// PostJson also returns as null.
			CRobotUtil.Err(TAG, e.toString());
		} finally {
			// Runs on success and failure alike, so no connection stays open.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return response;
	}

	/**
	 * The response body of a JSON POST decoded as UTF-8 (the JSON charset, whatever the platform's),
	 * or null for a status other than 200 or an empty body.
	 */
	public static String PostJson(String url, String body, int timeoutMsec, boolean getResponse, HashMap<String, String> header) {
		HttpRequest request = HttpRequest.createPostJson(url, true, getResponse, timeoutMsec, body);
		// This overwrites the empty map createPostJson leaves, so a null header simply sends no
		// extra headers.
		request.requestHeader = header;
		HttpResponse response = HttpProc(request);
		if (response.responseCode != HttpURLConnection.HTTP_OK) {
			CRobotUtil.Log(TAG, "[ErrCode]" + String.valueOf(response.responseCode));
			return null;
		}
		// A 200 with no content, or one whose read failed, gives null rather than an empty string.
		if (response.responseBody == null || response.responseBody.length <= 0) {
			return null;
		}
		return new String(response.responseBody, StandardCharsets.UTF_8);
	}
}
