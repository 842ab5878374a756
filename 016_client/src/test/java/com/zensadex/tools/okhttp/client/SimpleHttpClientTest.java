/*
 * Runs SimpleHttpClient's builder against a local MockWebServer. Each test checks the method,
 * path, headers and body the server recorded, how the answer is parsed, and that failures become
 * ClientException.
 */
package com.zensadex.tools.okhttp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zensadex.tools.okhttp.exception.ClientException;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SimpleHttpClientTest {

    /**
     * A new server per test keeps queued responses and recorded requests from leaking between
     * tests.
     */
    private MockWebServer server;

    @BeforeEach
    void start() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getLoopbackAddress(), 0);
    }

    @AfterEach
    void stop() throws Exception {
        server.shutdown();
    }

    @Test
    void getSendsHeadersAndQueryAndReadsTheJsonAnswer() throws Exception {
        // Exactly one response is queued, because each test makes a single call.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":[{\"name\":\"a\"},{\"name\":\"b\"}]}"));

        // get() sends the request straight away; the answer is then read back from the returned
        // client.
        SimpleHttpClient client = SimpleHttpClient.newBuilder()
                .url(server.url("/market/list").toString())
                .withHeader("Zensadex-Auth", "token-1")
                .withQuery("name", "a b")
                .get();

        RecordedRequest request = server.takeRequest();
        assertEquals("GET", request.getMethod());
        // The space in the query value arrives encoded as %20, not as a plus sign.
        assertEquals("/market/list?name=a%20b", request.getPath());
        assertEquals("token-1", request.getHeader("Zensadex-Auth"));
        // convertToList reads the "data" array, while convertToBean parses the whole body, where
        // the code 200 comes back as an Integer.
        assertEquals(List.of("a", "b"), client.convertToList("data", Map.class).stream().map(m -> m.get("name")).toList());
        assertEquals(200, client.convertToBean(Map.class).get("code"));
    }

    @Test
    void postSendsTheObjectAsJsonWithHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));

        String answer = SimpleHttpClient.newBuilder()
                .url(server.url("/market/getTemplateResources").toString())
                .withHeader("Zensadex-Auth", "token-2")
                .post(Map.of("datasetIds", List.of(1, 2)))
                .asString();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("token-2", request.getHeader("Zensadex-Auth"));
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
        // The map is expected to be sent as compact JSON with no spaces.
        assertEquals("{\"datasetIds\":[1,2]}", request.getBody().readUtf8());
        assertEquals("{\"code\":200,\"msg\":\"ok\"}", answer);
    }

    @Test
    void failuresAreClientExceptions() {
        // A 500 status with a body is queued to test the failure path.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));

        ClientException error = assertThrows(ClientException.class,
                () -> SimpleHttpClient.newBuilder().url(server.url("/fail").toString()).post(Map.of("a", 1)));
        // The exception message is expected to include the status code.
        assertTrue(error.getMessage().contains("500"));
        // A blank URL is refused by url() itself, before any request is made.
        assertThrows(ClientException.class, () -> SimpleHttpClient.newBuilder().url(" "));
        // A null body for POST is also expected to end in ClientException.
        assertThrows(ClientException.class, () -> SimpleHttpClient.newBuilder().url(server.url("/").toString()).post(null));
    }
}
