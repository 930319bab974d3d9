package jp.galbevel.network;

/** Status code and body of one HTTP exchange; code 0 when no answer came. */
public class HttpResponse {
	public int responseCode;
	public byte[] responseBody;
}
