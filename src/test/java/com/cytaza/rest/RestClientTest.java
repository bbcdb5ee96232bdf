/*
 * Tests the annotated REST client against a JDK HttpServer started fresh for each test on a free
 * loopback port. The server's one handler records each request's method, path and X-Token header,
 * and keeps the raw query. When a Content-Type is sent, it also keeps the decoded multipart parts.
 * It then answers got plus the path, after a one-second pause for /slow. Each test resets the
 * client singleton and builds a proxy for Service. It then calls the proxy directly, through a
 * ChainAction, or as a Processor step.
 */
package com.cytaza.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cytaza.MainLooper;
import com.cytaza.action.Action;
import com.cytaza.action.ActionManager;
import com.cytaza.action.ChainAction;
import com.cytaza.action.Processor;
import com.cytaza.action.SimpleListener;
import com.cytaza.exception.GenericException;
import com.cytaza.exception.WrappedException;
import com.cytaza.http.Request;
import com.cytaza.rest.annotation.FIELD;
import com.cytaza.rest.annotation.FILE;
import com.cytaza.rest.annotation.GET;
import com.cytaza.rest.annotation.HEADER;
import com.cytaza.rest.annotation.PATH;
import com.cytaza.rest.annotation.POST;
import com.cytaza.rest.annotation.TIMEOUT;
import com.cytaza.rest.converter.RequestFilter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The REST client against a real HTTP server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Each method exercises one feature: path substitution, query fields plus a header, multipart
     * upload, the deferred and step return types, and a per-method timeout.
     */
    public interface Service {
        @GET("items/{id}")
        String item(@PATH("id") String id);

        @GET("search")
        String search(@FIELD("q") String q, @FIELD("page") String page, @HEADER("X-Token") String token);

        @POST("upload")
        String upload(@FIELD("name") String name, @FILE("file") String path);

        @GET("items/{id}")
        ChainAction<String> itemLater(@PATH("id") String id);

        @GET("items/{id}")
        Processor<String> itemStep(@PATH("id") String id);

        @TIMEOUT(200)
        @GET("slow")
        String slow();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The handler runs on server pool threads, hence the synchronized list and the volatile fields
     * that the test thread reads.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private volatile Map<String, String> lastParts;
    private volatile String lastQuery;
    private HttpServer server;
    private RestClient client;
    private Service service;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            // A missing X-Token header gives null, which is why requests sent without one are
            // recorded ending in null.
            seen.add(exchange.getRequestMethod() + " " + path + " " + exchange.getRequestHeaders().getFirst("X-Token"));
            lastQuery = exchange.getRequestURI().getRawQuery();
            if (type != null) {
                lastParts = parseMultipart(type, body);
            }
            // /slow answers only after a second, longer than the 200 set by @TIMEOUT. If
            // interrupted, the handler returns without sending any response.
            if (path.equals("/slow")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            byte[] answer = ("got " + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // A cached pool gives each exchange its own thread, so a sleeping /slow handler holds up
        // no other request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        // The client is a process-wide singleton: each test gets one for its own app and port.
        Field instance = RestClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field makes getInstance build a client for this test's port instead
        // of returning one bound to an earlier server.
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // The ChainAction and Processor tests need the action manager bound to this app.
        ActionManager.getInstance().init(app);
        client = RestClient.getInstance(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        service = client.create(Service.class);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Splits a multipart body on its boundary and maps each part's name to its content. ISO-8859-1
     * turns each byte into one char and back, so binary content survives. For a part whose headers
     * end with name="q", then a blank line, then v and CRLF, the content starts after the blank
     * line and drops the final CRLF, giving v. Pieces without a blank line or a name, such as the
     * preamble and the closing dashes, are skipped.
     */
    private static Map<String, String> parseMultipart(String type, byte[] body) {
        // Takes everything after boundary=, so it relies on the boundary being the header's last
        // parameter.
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
        Map<String, String> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split > 0 && name.find()) {
                parts.put(name.group(1), part.substring(split + 4, part.length() - 2));
            }
        }
        return parts;
    }

    @Test
    public void getWithPathReturnsTheBody() {
        assertEquals("got /items/42", service.item("42"));
        assertEquals(Arrays.asList("GET /items/42 null"), seen);
    }

    @Test
    public void getSendsEachFieldEncodedInTheQueryAndHeadersAsHeaders() {
        assertEquals("got /search", service.search("green tea", "2", "abc"));
        // A space is form-encoded as +. The pairs are compared as a set because the test fixes no
        // order for them in the query.
        assertEquals(new HashSet<>(Arrays.asList("q=green+tea", "page=2")),
                new HashSet<>(Arrays.asList(lastQuery.split("&"))));
        assertEquals(Arrays.asList("GET /search abc"), seen);
    }

    @Test
    public void postSendsFieldsAndFilesAsMultipart() throws Exception {
        // The 0 and 0xff bytes check that the file passes through the multipart body unaltered.
        byte[] bytes = {0, 1, 2, (byte) 0xff, 'a'};
        File file = folder.newFile("photo.bin");
        Files.write(file.toPath(), bytes);

        assertEquals("got /upload", service.upload("Alice", file.getPath()));
        assertEquals("Alice", lastParts.get("name"));
        assertArrayEquals(bytes, lastParts.get("file").getBytes(StandardCharsets.ISO_8859_1));
        seen.clear();

        // A file that can't be read fails the call, and no cut-short body is sent.
        String missing = new File(folder.getRoot(), "missing.bin").getPath();
        assertThrows(WrappedException.class, () -> service.upload("Alice", missing));
        assertTrue(seen.isEmpty());
    }

    @Test
    public void chainActionSendsOnlyWhenStartedAndDeliversOnTheMainThread() throws Exception {
        ChainAction<String> action = service.itemLater("7");
        // The pause gives a request sent too early time to reach the server before the empty
        // check.
        Thread.sleep(100);
        assertTrue(seen.isEmpty());

        final List<String> events = new ArrayList<>();
        action.start(new SimpleListener<String>() {
            @Override
            public void onStart() {
                events.add("start " + onMain());
            }

            @Override
            public void onSuccess(Action action, String result) {
                events.add(result + " " + onMain());
            }

            @Override
            public void onFinish() {
                events.add("finish " + onMain());
            }
        });
        MainLooper.idleUntil(() -> events.size() == 3);
        // Every callback, the result included, runs on the main looper.
        assertEquals(Arrays.asList("start true", "got /items/7 true", "finish true"), events);
    }

    private static boolean onMain() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Test
    public void processorRunsAsAStepOfAChain() throws Exception {
        final Object[] result = new Object[1];
        // The REST step's response body is the value the next step receives, and that step appends
        // ! to give got /items/8!.
        ActionManager.newAction(service.itemStep("8")).then(new Processor<String>() {
            @Override
            public void process(Context context, Action action, String value) {
                action.setStepValue(value + "!");
            }
        }).start(new SimpleListener<Object>() {
            @Override
            public void onSuccess(Action action, Object value) {
                result[0] = value;
            }
        });
        MainLooper.idleUntil(() -> result[0] != null);
        assertEquals("got /items/8!", result[0]);
    }

    @Test
    public void filterStopsOrDecoratesRequests() {
        // A filter whose matches returns false stops the call: it returns null and nothing reaches
        // the server.
        client.setInterceptor(new RequestFilter() {
            @Override
            public boolean matches(Request r) {
                return false;
            }
        });
        assertNull(service.item("1"));
        assertTrue(seen.isEmpty());

        client.setInterceptor(new RequestFilter() {
            @Override
            public boolean matches(Request r) {
                // A filter can also change the request before it is sent; here it adds the header
                // that the server records.
                r.addHeader("X-Token", "abc");
                return true;
            }
        });
        service.item("2");
        assertEquals(Arrays.asList("GET /items/2 abc"), seen);
    }

    @Test
    public void timeoutEndsASlowResponseWithAnError() {
        long started = System.currentTimeMillis();
        WrappedException error = assertThrows(WrappedException.class, () -> service.slow());
        assertTrue(error.getCause() instanceof SocketTimeoutException);
        // The server holds /slow for a second, so failing in under 900 ms shows that the 200
        // timeout took effect, not the server's answer.
        assertTrue(System.currentTimeMillis() - started < 900);
    }

    @Test
    public void noNetworkThrows() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the client throws GenericException before any request is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertThrows(GenericException.class, () -> service.item("3"));
        assertTrue(seen.isEmpty());
    }
}
