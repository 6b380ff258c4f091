/*
 * Wraps HttpURLConnection for text GETs, form POSTs and bitmap downloads. Text requests go through
 * readResponse, which for HTTPS first opens a separate socket to the host on port 443 and checks
 * its session against the default hostname verifier. It then connects, follows 301, 302 and 303
 * redirects, and reads the body as UTF-8. Any other first status than 200, 201 or a redirect
 * raises HttpResponseException with the code. fetchBitmap runs its own host check and follows at
 * most one redirect, passing any Set-Cookie value on as its Cookie header.
 */
package jp.co.lorrovia.activity.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP関連処理ラッパー
 */
public class HttpClient {

	/**
	 * ページテキストを取得
	 *
	 * @param urlString
	 *            URL
	 * @return ページテキスト
	 * @throws IOException
	 */
    public static String fetchPage(String urlString) throws IOException {
    	// Same as fetchPageWithHeaders with no extra headers, so redirect hops also carry none.
    	return fetchPageWithHeaders(urlString, null);
    }

    /**
     * ページテキストを取得
     *
     * @param urlString
     * @param headers
     * @return ページテキスト
     * @throws IOException
     */
    public static String fetchPageWithHeaders(String urlString, HashMap<String, String> headers) throws IOException {

        HttpURLConnection conn = null;
        // The prefix test is literal and case-sensitive; readResponse decides on the host check by
        // the connection's type, not by this test.
        if (urlString.startsWith("https")) {
			conn = (HttpsURLConnection) new URL(urlString).openConnection();
		} else {
			conn = (HttpURLConnection)new URL(urlString).openConnection();
		}
        conn.setRequestMethod("GET");
        // Connect timeout is 20000 ms; no read timeout is set on this path, unlike postForm and
        // fetchBitmap.
        conn.setConnectTimeout(20000);

        String cookie = null;
        if (headers != null) {
        	// Cookie goes through setRequestProperty, which replaces any value, while the other
        	// headers are appended. The Cookie entry is then put back, so the caller's map, which
        	// readResponse reuses on redirects, ends with the same keys.
        	if (headers.containsKey("Cookie")) {
        		cookie = headers.get("Cookie");
        		conn.setRequestProperty("Cookie", cookie);
        		headers.remove("Cookie");
        	}
			for(Map.Entry<String, String> entry: headers.entrySet()) {
				conn.addRequestProperty(entry.getKey(), entry.getValue());
			}
			if (cookie != null) {
				headers.put("Cookie", cookie);
			}
        }

        // headers is passed on so each redirect hop repeats the same request headers.
        return readResponse(conn, headers);
    }

    /**
     * フォームポスト
     *
     * @param urlString
     * @param data
     * @return レスポンス
     * @throws IOException
     */
    public static String postForm(String urlString, Map<String, String> data) throws IOException {

		HttpURLConnection conn = null;
		if (urlString.startsWith("https")) {
			conn = (HttpsURLConnection) new URL(urlString).openConnection();
	    } else {
	    	conn = (HttpURLConnection)new URL(urlString).openConnection();
	    }

		conn.setRequestMethod("POST");
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		conn.setDoInput(true);
		// doOutput must be set before getOutputStream so that a request body can be written.
		conn.setDoOutput(true);

		OutputStream out_stream = conn.getOutputStream();
		BufferedWriter buf_writer = new BufferedWriter(new OutputStreamWriter(out_stream, "UTF-8"));

		// The body is form-encoded UTF-8, so {"a":"x y"} is written as a=x+y; pairs follow the
		// map's iteration order.
		buf_writer.write(buildQuery(data));

		buf_writer.flush();
		buf_writer.close();
		out_stream.close();

		// No headers are passed, so a redirect after the POST is followed by a new connection that
		// carries none of the form data.
		return readResponse(conn, null);
    }

	/**
	 * ポストする形式へ変換
	 *
	 * @param data
	 * @return ポストする形式に変換されたデータ
	 * @throws UnsupportedEncodingException
	 */
	private static String buildQuery(Map<String, String> data) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// data must not be null; an empty map gives an empty body.
		for(Map.Entry<String, String> entry: data.entrySet()) {
			if(first) {
				first = false;
			} else {
				sb.append("&");
			}
			// Keys and values are encoded separately, so "&" and "=" inside them cannot split
			// pairs: {"k":"1","m":"a&b"} becomes k=1&m=a%26b.
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			sb.append("=");
			sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/**
	 * レスポンス読み取り
	 *
	 * @param conn
	 * @param headers
	 * @return レスポンス
	 * @throws IOException
	 */
	private static String readResponse(HttpURLConnection conn, HashMap<String, String> headers) throws IOException {
        try {

        	// Chosen by the connection object's type, so any HTTPS connection gets the host check,
        	// whatever the URL's spelling.
        	if (conn instanceof HttpsURLConnection) {
        		 HttpsURLConnection httpsURLConnection = (HttpsURLConnection) conn;

                 // ドメインをチェックする
                 String host = httpsURLConnection.getURL().getHost();
                 // The separate socket's handshake session is checked with the default hostname
                 // verifier. A mismatch ends the call with SSLPeerUnverifiedException before the
                 // request itself connects.
                 SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, 443);
                 HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                     if (!hv.verify(host, socket.getSession())) {
                         throw new SSLPeerUnverifiedException("Host verification failed. host: " + host);
                     }
                 socket.close();
        	}

            conn.connect();
            int status = conn.getResponseCode();
            // 200 and 201 go straight to reading the body, 301, 302 and 303 enter the redirect
            // loop, and every other status throws HttpResponseException.
            switch (status) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                break;
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
                // Each pass reads the Location header of the current connection, opens a new
                // connection to it, and repeats until a status other than 301, 302 or 303 comes
                // back.
                while (true) {
                    String newUrl = conn.getHeaderField("Location");
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();

                    if (headers != null) {
                    	// As in fetchPageWithHeaders, the Cookie entry is set once and put back, so
                    	// every hop and the caller keep it.
                    	String cookie = headers.remove("Cookie");
                    	if (cookie != null) {
                    		conn.setRequestProperty("Cookie", cookie);
                    	}
                        for(Map.Entry<String, String> entry: headers.entrySet()) {
                            conn.addRequestProperty(entry.getKey(), entry.getValue());
                        }
                        if (cookie != null) {
                            headers.put("Cookie", cookie);
                        }
                    }

                    conn.connect();
                    status = conn.getResponseCode();
                    if (status != HttpURLConnection.HTTP_MOVED_PERM && status != HttpURLConnection.HTTP_MOVED_TEMP && status != HttpURLConnection.HTTP_SEE_OTHER) {
                        break;
                    }
                }
                break;
            default:
                throw new HttpResponseException(status, "Response code is " + Integer.toString(status));
            }
            // Lines are joined without their line breaks, so "a\nb" comes back as "ab"; the body
            // is decoded as UTF-8 whatever charset the server states.
            BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String tmp;
            while ((tmp = br.readLine()) != null) {
                sb.append(tmp);
            }
            br.close();

            return sb.toString();
        } catch (SSLException e) {
        	// SSL failures reach the caller as the IOException they are.
        	throw e;
        } finally {
        	// Disconnects whatever conn holds last, which after redirects is the final hop, both
        	// on success and on any exception.
        	conn.disconnect();
        }

	}

	/**
	 * イメージデータを取得
	 *
	 * @param urlString
	 * @return　Bitmap
	 * @throws IOException
	 */
	public static Bitmap fetchBitmap(String urlString) throws IOException {
		HttpURLConnection conn = null;
		InputStream is = null;

		// Runs the same host check as readResponse, but here it is chosen by the URL prefix and
		// runs before the request is set up.
		if (urlString.startsWith("https")) {
			HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(urlString).openConnection();

            // ドメインをチェックする
            String host = httpsURLConnection.getURL().getHost();
            SSLSocket socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(host, 443);
            HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                if (!hv.verify(host, socket.getSession())) {
                    throw new SSLPeerUnverifiedException("Host verification failed. host: " + host);
                }
            socket.close();

			conn = httpsURLConnection;
		} else {
			conn = (HttpURLConnection) new URL(urlString).openConnection();
		}

		conn.setRequestMethod("GET");
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		// GET with both timeouts at 20000 ms and a Keep-Alive request header.
		conn.setRequestProperty("Connection", "Keep-Alive");

		try {
			conn.connect();
			int status = conn.getResponseCode();
			switch (status) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_CREATED:
                break;
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            // Unlike readResponse, only one redirect is followed: a new connection is opened to
            // Location, given any Set-Cookie value as its Cookie header, and its body is read
            // directly.
            case HttpURLConnection.HTTP_SEE_OTHER:
                    String newUrl = conn.getHeaderField("Location");
                    String cookies = conn.getHeaderField("Set-Cookie");
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    if (cookies != null) {
                        conn.setRequestProperty("Cookie", cookies);
                    }
                break;
            default:
                throw new HttpResponseException(status, "Response code is " + Integer.toString(status));
            }
		} catch (SSLException e) {
			// An SSL failure during connect is rethrown with the URL in the message and the
			// original exception as its cause.
			throw new SSLException("URL: " + urlString, e);
		}

		is = new BufferedInputStream(conn.getInputStream());

		try {
			// decodeStream returns null when the data cannot be decoded as an image, so callers
			// can get null as well as an exception; the stream is closed either way.
			return BitmapFactory.decodeStream(is);
		} finally {
			is.close();
		}
	}
}
