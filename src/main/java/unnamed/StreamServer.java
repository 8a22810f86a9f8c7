/*
 * Runs an embedded Jetty HTTP server on a background daemon thread and reports where it can be
 * reached. startServer stores the servlet and filter maps in static fields, and createServer
 * registers each holder at its path under context "/" and starts the server on currentPort. If
 * creating, starting or running the server ends in any Throwable, the thread adds one to
 * currentPort and calls startServer again, so ports from startPort to startPort + 49 are tried in
 * turn. The URL methods use currentPort once a server has started, and startPort before that.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.HttpClientUtils;
import com.garvelin.android.utils.StringResourceIds;
import com.garvelin.android.utils.UiUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;
import javax.servlet.DispatcherType;
import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

@SuppressWarnings("WeakerAccess")
public class StreamServer {
    private static final String logTag = "o50";
    public static int startPort = 31643;
    private static Server server;
    private static Map<String, ServletHolder> servlets;
    private static Map<String, FilterHolder> filters;
    /**
     * Shared by the server thread and the URL methods. It moves up by one after each failed
     * attempt and is reset only by setStartPort.
     */
    private static int currentPort = startPort;

    public static void startServer(final Map<String, ServletHolder> s, final Map<String, FilterHolder> f) {
        servlets = s;
        filters = f;
        final Thread serverThread = new Thread() {
            @Override
            public void run() {
                try {
                    Server s = createServer(currentPort);
                    server = s;
                    HashMap<String, String> event = new HashMap<>();
                    event.put("portNumber", String.valueOf(currentPort));
                    AppSupport.logEventMap("server_started", event);
                    // join blocks until the server stops. When it returns the server is no longer
                    // running, so the wait loop is skipped and the exception below sends control
                    // to the catch, which moves on to the next port.
                    s.join();
                    while (s.isRunning()) {
                        synchronized (s) {
                            try {
                                s.wait();
                            } catch (InterruptedException e) {
                                AppSupport.logException(e);
                                throw e;
                            }
                        }
                    }
                    if (!s.isRunning()) {
                        throw new Exception("Server is not running on " + currentPort);
                    }
                } catch (Throwable e) {
                    Log.w(logTag, "Failed to open server on port " + currentPort, e);
                    currentPort++;
                    // With startPort 31643, the attempts use ports 31643 to 31692. After the
                    // failure on 31692, currentPort becomes 31693, which is not below 31693, so
                    // the final exception is logged and no more threads start.
                    if (currentPort < (startPort + 50)) {
                        //Try again with different port
                        startServer(s, f);
                    } else {
                        AppSupport.logException(new Exception(
                                "Unable to start server after " + currentPort, e));
                    }
                }
            }
        };
        // A daemon thread does not keep the JVM alive on its own.
        serverThread.setDaemon(true);
        serverThread.start();
    }

    @SuppressWarnings("Duplicates")
    private static Server createServer(final int port) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, InterruptedException, SQLException, NamingException, ServletException, Exception {
        Server s = new Server(port);
        // Keeps Jetty from sending its version in responses.
        s.setSendServerVersion(false);
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/");

        ctx.addEventListener(new PlaceholderListener());

        s.setHandler(ctx);

        //Add servlets
        for (String location: servlets.keySet()) {
            ctx.addServlet(servlets.get(location), location);
        }

        //Add filters
        for (String location: filters.keySet()) {
            // Filters run only on REQUEST dispatches, so forwards, includes and error dispatches
            // bypass them.
            ctx.addFilter(filters.get(location),location, EnumSet.of(DispatcherType.REQUEST));
        }
        try {
            s.start();
        } catch (Exception e) {
            // On a failed start, the server is stopped before the original exception is rethrown.
            // A failure while stopping is only logged, so it cannot replace that exception.
            try {
                s.stop();
            } catch (Exception stopError) {
                Log.w(logTag, "Failed to stop server on port " + port, stopError);
            }
            throw e;
        }
        return s;
    }

    /**
     * Also resets currentPort, so this must run before startServer for the new base port to be
     * used.
     */
    public static void setStartPort(int startPort) {
        StreamServer.startPort = startPort;
        currentPort = StreamServer.startPort;
    }

    private static int refCount = 0;

    public static void decrementRefCount() {
        refCount--;
    }

    public static int getStartPort() {
        return startPort;
    }

    /**
     * server is assigned only after createServer returns a started server, so until then callers
     * get startPort, which may not be the port finally bound.
     */
    public static int getPort() {
        if (server != null) {
            return currentPort;
        } else {
            AppSupport.logMessage("Returning media proxy start port because instance " +
                    "isn't ready " + startPort);
            return startPort;
        }
    }

    public static String awaitServerUrl() {
        String serverIp = null;
        if (TextUtils.isEmpty(serverIp)) {
            serverIp = HttpClientUtils.getIpAddress(true);
        }
        // Polls every 25 ms for an address, up to 50 tries (about 1.25 s), or only 5 tries (about
        // 125 ms) on the UI thread. An interrupted sleep is logged and polling continues.
        int maxTries = 50;
        if (UiUtils.isOnUiThread()) {
            maxTries = 5;
        }
        int tries = 0;
        while (TextUtils.isEmpty(serverIp) && tries < maxTries) {
            tries++;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Log.w(logTag, e);
                AppSupport.logException(e);
            }
            serverIp = HttpClientUtils.getIpAddress(true);
        }
        // With no address, a long toast is posted on the UI thread and null is returned, so
        // callers must handle null. The wifi address is logged only when it is non-empty.
        if (TextUtils.isEmpty(serverIp)) {
            //Tell developers and users via toast
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.w(logTag, "Showing unexpected error because IP is empty");
                    Toast.makeText(AppSupport.getAppHost().getApplication(), StringResourceIds.generic_error_contact_support, Toast.LENGTH_LONG).show();
                }
            });
            if (!TextUtils.isEmpty(HttpClientUtils.getWifiAddress())) {
                AppSupport.logException(new Exception("Server ip is null and wifi ip is " + HttpClientUtils.getWifiAddress()));
            }
            return null;
        } else {
            return "http://" + serverIp + ":" + getPort();
        }
    }

    public static String getServerUrl() {
        return "http://" + HttpClientUtils.getIpAddress(true) + ":" + getPort();
    }

    /**
     * Return the url of the server on the localhost
     */
    @SuppressWarnings("WeakerAccess")
    public static String getLocalUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void incrementRefCount() {
        refCount++;
    }

    /**
     * Has no methods, so registering it gives the context a listener that reacts to no events.
     */
    private static class PlaceholderListener implements EventListener {
    }
}
