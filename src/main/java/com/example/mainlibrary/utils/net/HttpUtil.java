/*
 * Three request builders (GET, form POST and multipart POST) each wrap their connection setup in a
 * Call, and execute runs that Call on a shared pool of daemon threads, reads the status and body,
 * then posts the outcome to the main Handler. The pool and the Handler are static and shared by
 * every instance; an instance holds only the Context used for the progress dialog. The dialog is
 * opened on the calling thread before the task is queued, and is closed on the main thread just
 * before the callback runs.
 */
package com.example.mainlibrary.utils.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP over HttpURLConnection. Each call returns at once; the request runs on a
 * worker thread and the answer comes back on the main thread: the raw body for a 2xx answer,
 * otherwise onTaskPostExecuteFailure with a short description. With showDialog a ProgressDialog
 * with dialogMsg is shown on the context while the request runs, and is closed before the
 * callback.
 */
public class HttpUtil {

    /**
     * Both methods are called on the main thread through MAIN, so they may touch views directly.
     */
    public static abstract class GetTaskCallBack {
        public abstract void onTaskPostExecute(String result);

        /**
         * Optional to override: by default a failed request, whether from a non-2xx status or an
         * IOException, is silently dropped.
         */
        public void onTaskPostExecuteFailure(String result) {
        }
    }

    /**
     * Milliseconds: 15 s to establish the connection, then up to 30 s between reads of the answer.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * Delimits the multipart parts in doPostFile: each part opens with "--" plus this value, and
     * the body ends with "--" plus this value plus "--".
     */
    private static final String BOUNDARY = "----HttpUtilBoundary7MA4YWxkTrZu0gW";
    /**
     * Cached pool: a thread is reused when idle, else a new one is made, so requests run in
     * parallel. Daemon threads do not keep the process alive for a pending request.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtil");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Bound to the main looper, so posted results run on the UI thread whatever thread the request
     * used.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Context mContext;

    private HttpUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns a new instance on each call; nothing is cached, as the only per-instance state is
     * the context.
     */
    public static HttpUtil getInstance(Context context) {
        return new HttpUtil(context);
    }

    public void doGet(final RequestObject request, String dialogMsg, boolean showDialog, GetTaskCallBack callBack) {
        // The URL, with its query, is built here on the calling thread, so the parameters are read
        // when doGet is called.
        final String url = UrlConstructor.obtainUrlParam(request);
        execute(dialogMsg, showDialog, callBack, new Call() {
            @Override
            public HttpURLConnection open() throws IOException {
                return connect(url, "GET");
            }
        });
    }

    public void doPost(final RequestObject request, String dialogMsg, boolean showDialog, GetTaskCallBack callBack) {
        // Unlike doGet, the parameters are read only when the worker thread opens the connection,
        // so changes to the map before then are sent.
        execute(dialogMsg, showDialog, callBack, new Call() {
            @Override
            public HttpURLConnection open() throws IOException {
                HttpURLConnection conn = connect(request.getUrl(), "POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                // The body is the same sorted, URL-encoded k=v&k=v text that doGet appends as a
                // query; closing the stream ends the body before execute asks for the response
                // code.
                out.write(UrlConstructor.encodeParams(request.getSendParams()).getBytes("UTF-8"));
                out.close();
                return conn;
            }
        });
    }

    /** multipart/form-data: one part per parameter, then one file part per map entry, named by its key. */
    public void doPostFile(final Map<String, File> files, final RequestObject request, String dialogMsg, boolean showDialog,
                           GetTaskCallBack callBack) {
        execute(dialogMsg, showDialog, callBack, new Call() {
            @Override
            public HttpURLConnection open() throws IOException {
                HttpURLConnection conn = connect(request.getUrl(), "POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                OutputStream out = conn.getOutputStream();
                // Text values are written as raw UTF-8, not URL-encoded, e.g. name "a", value "b"
                // gives the part header, an empty line, then b and CRLF.
                for (Map.Entry<String, String> e : request.getSendParams().entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, File> e : files.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(e.getValue());
                    copy(in, out);
                    in.close();
                    // The CRLF after the file bytes ends this part before the next delimiter line.
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The closing delimiter with a trailing "--" marks the end of the multipart body.
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                out.close();
                return conn;
            }
        });
    }

    /**
     * Lets execute run any request kind the same way: open both connects and writes the body, and
     * its IOException is reported as a failure.
     */
    private interface Call {
        HttpURLConnection open() throws IOException;
    }

    /**
     * openConnection does not connect yet, so the method and timeouts set here take effect when
     * the Call first writes or asks for the response.
     */
    private static HttpURLConnection connect(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    private void execute(String dialogMsg, boolean showDialog, final GetTaskCallBack callBack, final Call call) {
        // null when no dialog is wanted or none could be shown; closeDialog accepts null.
        final ProgressDialog dialog = showDialog ? showDialog(dialogMsg) : null;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String failure = null;
                HttpURLConnection conn = null;
                try {
                    conn = call.open();
                    int code = conn.getResponseCode();
                    // Only 2xx reads the body; e.g. 404 gives the failure "HTTP 404" and its body
                    // is never read. A 2xx with an empty body gives "" to onTaskPostExecute.
                    if (code >= 200 && code < 300) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        InputStream in = conn.getInputStream();
                        copy(in, bytes);
                        in.close();
                        body = bytes.toString("UTF-8");
                    } else {
                        failure = "HTTP " + code;
                    }
                } catch (IOException e) {
                    // e.g. a read past READ_TIMEOUT fails here with the exception's class name and
                    // message.
                    failure = e.toString();
                } finally {
                    // Runs on success and failure alike, so the connection is released before the
                    // result is posted.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String result = body;
                final String error = failure;
                // Exactly one of result and error is non-null, which picks the callback.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        closeDialog(dialog);
                        if (error == null) {
                            callBack.onTaskPostExecute(result);
                        } else {
                            callBack.onTaskPostExecuteFailure(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only on a live Activity; a context kept past its Activity's end gets no dialog, and a
     * window that is gone is ignored, so the request and its callback still go ahead.
     */
    private ProgressDialog showDialog(String msg) {
        // An Activity that is finishing gets no dialog, and a non-Activity context never does.
        if (!(mContext instanceof Activity) || ((Activity) mContext).isFinishing()) {
            return null;
        }
        try {
            ProgressDialog dialog = new ProgressDialog(mContext);
            dialog.setMessage(msg);
            // Touching outside leaves it open; if the back key cancels it, closeDialog later finds
            // it not showing and skips it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void closeDialog(ProgressDialog dialog) {
        // The isShowing check makes closing an already cancelled or dismissed dialog a no-op.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // its window is already gone
            }
        }
    }

    /**
     * Copies until read returns -1, writing only the n bytes each read filled; neither stream is
     * closed here, so callers close them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
