// Stand-in for the Connect SDK (com.connectsdk), not served by any registry: one HTTP request to a device (POST with the payload if any, else GET), answered to its listener on the main looper.
package com.connectsdk.service.command;

import com.connectsdk.core.Util;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.listeners.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ServiceCommand<T> {
    private final String target;
    private final Object payload;
    private final ResponseListener<T> listener;

    /**
     * The service argument is dropped in this stub, and send() below makes the HTTP request
     * itself; in the Connect SDK the command keeps its service, and send() hands the command to
     * that service to run.
     */
    public ServiceCommand(DeviceService service, String target, Object payload, ResponseListener<T> listener) {
        this.target = target;
        this.payload = payload;
        this.listener = listener;
    }

    /** Runs the request on a new background thread; the body is handed to the listener as a String. */
    public void send() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        }, "ServiceCommand").start();
    }

    @SuppressWarnings("unchecked")
    private void execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (payload != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(payload.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = null;
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                in.close();
                body = bytes.toString("UTF-8");
            }
            if (code < 300) {
                Util.postSuccess(listener, (T) body);
            } else {
                Util.postError(listener, new ServiceCommandError(code, connection.getResponseMessage(), body));
            }
        } catch (Exception e) {
            Util.postError(listener, new ServiceCommandError(0, String.valueOf(e), e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
