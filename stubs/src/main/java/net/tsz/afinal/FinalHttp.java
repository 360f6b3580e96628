/*
 * Stand-in for the afinal HTTP library (not served by a registry): a form POST and a file download
 * through the platform's HttpURLConnection. Only the members this app calls.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** POSTs the params as a form and returns the response body. */
    public Object postSync(String url, AjaxParams params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write((params == null ? "" : params.toFormBody()).getBytes("UTF-8"));
            out.close();
            checkStatus(connection);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(connection.getInputStream(), body, null);
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** Downloads url into target on a background thread; callBack hears of it on the main thread. */
    public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
        // Each download starts its own new thread in this stub, unlike afinal, which runs requests
        // on a shared pool of worker threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        checkStatus(connection);
                        final long count = connection.getContentLength();
                        OutputStream out = new FileOutputStream(target);
                        try {
                            copy(connection.getInputStream(), out, new Progress() {
                                @Override
                                public void loaded(final long current) {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callBack.onLoading(count, current);
                                            if (count > 0) {
                                                callBack.progress(true, (int) (current * 100 / count));
                                            }
                                        }
                                    });
                                }
                            });
                        } finally {
                            out.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new File(target));
                        }
                    });
                } catch (final IOException e) {
                    new File(target).delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, 0, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static void checkStatus(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " for " + connection.getURL());
        }
    }

    private interface Progress {
        void loaded(long current);
    }

    private static void copy(InputStream in, OutputStream out, Progress progress) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
                current += length;
                if (progress != null) {
                    progress.loaded(current);
                }
            }
        } finally {
            in.close();
        }
    }
}
