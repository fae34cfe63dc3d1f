/*
 * Drives HttpUtil's GET, POST and multipart calls against a loopback HttpServer that answers with
 * "METHOD rawQuery|body", so each test can assert exactly what went out. setUp starts a fresh
 * server on a free port and stores session S1 before each test, and tearDown stops it. Every test
 * passes the same callback, which writes a success text into answer[0] and a failure text into
 * answer[1]. await polls those slots while idling the main looper, so callbacks queued on it can
 * run.
 */
package com.example.mainlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** HttpUtil against a loopback server that echoes "METHOD query|body" (or answers 500 on /fail). */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private HttpServer server;
    private String base;
    private Context context;
    /**
     * Slot 0 is for success and slot 1 for failure. Both start null in every test, because JUnit
     * builds a new test instance for each test method.
     */
    private final String[] answer = new String[2];

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back into base below. The backlog of
        // 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The whole body is read before replying, so a POST's form or multipart payload
            // follows the bar. For a GET the body is empty, which leaves a trailing bar.
            in.transferTo(body);
            // getRawQuery keeps percent escapes, so the GET test can check them. It is null when
            // there is no query, and concatenation prints that as "null", giving "POST null|a=1".
            byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "|" + body)
                    .getBytes("UTF-8");
            // Only the path /fail gets status 500. The echo body is still sent, with its exact
            // length.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        context = RuntimeEnvironment.getApplication();
        // Tests that expect sessionId=S1 in the request get it from this stored value.
        SessionUtils.storeSession(context, "S1");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private final HttpUtil.GetTaskCallBack callBack = new HttpUtil.GetTaskCallBack() {
        @Override
        public void onTaskPostExecute(String result) {
            answer[0] = result;
        }

        @Override
        public void onTaskPostExecuteFailure(String result) {
            answer[1] = result;
        }
    };

    /**
     * Waits at most about 5 s (500 rounds of 10 ms) and stops as soon as either slot is filled. On
     * timeout it returns quietly, so a lost callback shows up as an assertion failing on null.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && answer[0] == null && answer[1] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getSendsTheStoredSessionInTheQuery() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("name", "李 a");
        params.put("empty", null);
        // The assertion expects the keys in alphabetical order with sessionId last, the null value
        // sent as an empty value, the space as + and the CJK character as UTF-8 percent escapes.
        HttpUtil.getInstance(context).doGet(new RequestObject(context, base + "/api/X/y", params), "", false, callBack);
        await();
        assertEquals("GET empty=&name=%E6%9D%8E+a&sessionId=S1|", answer[0]);
    }

    @Test
    public void postWithoutSessionSendsNone() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("a", "1");
        // The four-argument RequestObject with false is expected to leave the session out
        // entirely: no query and only a=1 in the body.
        HttpUtil.getInstance(context).doPost(new RequestObject(context, base + "/api/X/y", params, false), "", false, callBack);
        await();
        assertEquals("POST null|a=1", answer[0]);
    }

    @Test
    public void postWithNullParamsSendsOnlyTheSession() throws Exception {
        // Null params are expected to still produce a body carrying sessionId=S1.
        HttpUtil.getInstance(context).doPost(new RequestObject(context, base + "/api/X/y", null), "", false, callBack);
        await();
        assertEquals("POST null|sessionId=S1", answer[0]);
    }

    @Test
    public void serverErrorGoesToFailure() throws Exception {
        HttpUtil.getInstance(context).doGet(new RequestObject(context, base + "/fail", null), "", false, callBack);
        await();
        assertNotNull(answer[1]);
        assertEquals(null, answer[0]);
    }

    @Test
    public void noServerGoesToFailure() throws Exception {
        // Stopping the server before the call makes the connection fail, which must reach the
        // failure slot.
        server.stop(0);
        HttpUtil.getInstance(context).doPost(new RequestObject(context, base + "/api/X/y", null), "", false, callBack);
        await();
        assertNotNull(answer[1]);
    }

    @Test
    public void multipartCarriesFileAndSession() throws Exception {
        java.io.File f = java.io.File.createTempFile("upload", ".jpg");
        java.nio.file.Files.write(f.toPath(), "PIXELS".getBytes("UTF-8"));
        Map<String, java.io.File> files = new HashMap<>();
        files.put("file", f);
        HttpUtil.getInstance(context).doPostFile(files, new RequestObject(context, base + "/api/Users/editPhoto", null),
                "", false, callBack);
        await();
        // Multipart layout: the part header ends with a blank line (CRLF CRLF), then the value,
        // then CRLF.
        assertTrue(answer[0].contains("name=\"sessionId\"\r\n\r\nS1\r\n"));
        assertTrue(answer[0].contains("name=\"file\"; filename=\"" + f.getName() + "\""));
        assertTrue(answer[0].contains("PIXELS"));
    }
}
