package jp.co.lorrovia.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.lorrovia.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @Test
    public void sslFailuresReachTheCallerAsIOExceptions() {
        // Starts the stub server that the two failing requests below are sent to.
        StubServer.ensureStarted();
        // https to the plain http port: the handshake fails
        assertThrows(SSLException.class, () -> HttpClient.fetchPage("https://www.store.example:80/app/version/android.xml"));
        // a host name the certificate does not carry
        assertThrows(SSLPeerUnverifiedException.class, () -> HttpClient.fetchPage("https://127.0.0.1/app/version/android.xml"));
    }

    @Test
    public void cookieGoesWithEachHopOfARedirectAndStaysInTheMap() throws Exception {
        // http -> https -> http: redirects across schemes come back to HttpClient's own loop
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // sslContext is a non-public static method of StubServer, so it is reached by reflection
        // and invoked with a null target. The local https server then uses the same SSLContext.
        Method ssl = StubServer.class.getDeclaredMethod("sslContext");
        ssl.setAccessible(true);
        https.setHttpsConfigurator(new HttpsConfigurator((SSLContext) ssl.invoke(null)));
        // One handler serves both servers. /1 redirects to /2 on https, and /2 redirects to /3 on
        // http. Any other path answers 200 with the Cookie header it received as the body, or the
        // text "null" when none arrived.
        com.sun.net.httpserver.HttpHandler handler = exchange -> {
            String path = exchange.getRequestURI().getPath();
            String next = path.equals("/1") ? "https://www.store.example:" + https.getAddress().getPort() + "/2"
                    : path.equals("/2") ? "http://www.store.example:" + http.getAddress().getPort() + "/3" : null;
            byte[] body = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
            if (next != null) {
                exchange.getResponseHeaders().set("Location", next);
                // A length of -1 makes the 302 send headers only, with no body.
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        };
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.start();
        https.start();
        try {
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Cookie", "session=1");
            headers.put("User-Agent", "test");
            // The body is the cookie as /3 received it, so the cookie went along on both
            // redirects.
            assertEquals("session=1", HttpClient.fetchPageWithHeaders("http://www.store.example:" + http.getAddress().getPort() + "/1", headers));
            // The caller's map still holds the original cookie after the call.
            assertEquals("session=1", headers.get("Cookie"));
        } finally {
            http.stop(0);
            https.stop(0);
        }
    }
}
