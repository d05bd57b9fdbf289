package ValroRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HttpConnectionTest {

    @Test
    public void aReplyComesBackWithItsStatusAndTheTokenGoesOut() throws Exception {
        List<String> tokens = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            tokens.add(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = "{\"error\":\"Invalid API token\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(401, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
            assertEquals("{\"error\":\"Invalid API token\"}", new HttpConnection().httpGetRequest(url, "tok", null));
            new HttpConnection().httpRequest(url, new ArrayList<>(), "", null);
            assertEquals("tok", tokens.get(0));
            assertNull(tokens.get(1));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aServerThatNeverAnswersTimesOut() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            assertEquals("Connection Timeout", new HttpConnection().httpGetRequest(url, "", null));
        }
    }

    @Test
    public void aClosedPortGivesTheFailure() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/";
        assertTrue(new HttpConnection().httpPostRequest(url, new ArrayList<>(), "t").contains("Connection refused"));
        assertTrue(new HttpConnection().httpJsonRequest(url, new org.json.simple.JSONArray(), "t", null)
            .startsWith("ERROR: "));
    }
}
