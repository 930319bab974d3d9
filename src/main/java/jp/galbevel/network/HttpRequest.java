package jp.galbevel.network;

import java.util.HashMap;

/** One HTTP request for HttpHelper.HttpProc. */
public class HttpRequest {
	public String url;
	public String method;
	public boolean doOutput;
	public boolean doInput;
	public int timeoutMsec;
	public String body;
	public String contentType;
	public HashMap<String, String> requestHeader = new HashMap<String, String>();

	/** A JSON POST; doOutput sends the body, doInput reads the response body. */
	public static HttpRequest createPostJson(String url, boolean doOutput, boolean doInput, int timeoutMsec, String body) {
		HttpRequest request = new HttpRequest();
		request.url = url;
		request.method = "POST";
		request.doOutput = doOutput;
		request.doInput = doInput;
		request.timeoutMsec = timeoutMsec;
		request.body = body;
		request.contentType = "application/json; charset=UTF-8";
		return request;
	}
}
