/*
 * Sends parameters as a UTF-8 form-encoded POST and wraps the response text in a Response. post
 * encodes the body first, streams it with a fixed length, then reads either the success or the
 * error stream. IO and runtime failures become SystemException, and the connection is disconnected
 * on every path.
 */
package com.nortemex.internet;

import com.nortemex.SystemException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 以表单方式(UTF-8)POST到接口
 */
public class HttpClient {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 20000;
	private static final int READ_TIMEOUT = 30000;

	public HttpClient() {
	}

	public Response post(String url, PostParameter[] params) throws SystemException{
		HttpURLConnection conn = null;
		try {
			// Encoding happens before connecting so the exact byte count is known for
			// setFixedLengthStreamingMode.
			byte[] data = encodeParameters(params).getBytes(CHARSET);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			conn.setRequestProperty("Accept-Charset", CHARSET);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			try {
				os.write(data);
				os.flush();
			} finally {
				os.close();
			}
			int code = conn.getResponseCode();
			// Statuses of 400 and above are read from the error stream, so a server's error body
			// still reaches the caller.
			InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = is == null ? null : readAll(is);
			// An error status that has a body is returned like a success, e.g. a 500 with JSON
			// text yields a Response; only an error with no body throws here.
			if (code >= 400 && body == null) {
				throw new SystemException("HTTP " + code);
			}
			return new Response(body);
		} catch (IOException ioe) {
			throw new SystemException(describe(ioe));
		} catch (RuntimeException re) {
			throw new SystemException(describe(re));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encodeParameters(PostParameter[] params) throws IOException{
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		// Null entries and null names are skipped, and null values are sent as empty: ("a","x y"),
		// null, ("b",null) gives a=x+y&b=.
		for (int i = 0; i < params.length; i++) {
			PostParameter p = params[i];
			if (p == null || p.getName() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), CHARSET));
			sb.append('=');
			sb.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), CHARSET));
		}
		return sb.toString();
	}

	private static String describe(Exception e) {
		return e.getMessage() != null ? e.getMessage() : e.toString();
	}

	/**
	 * Decodes the whole body as UTF-8 whatever charset the server declares, and closes the stream
	 * even if reading fails.
	 */
	private static String readAll(InputStream is) throws IOException{
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int len = is.read(buff);
			while (len != -1) {
				bos.write(buff, 0, len);
				len = is.read(buff);
			}
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			is.close();
		}
	}

}
