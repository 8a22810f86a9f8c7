/*
 * Opens a plain TCP socket to a host and port, resolving the name and, when the first address
 * found is IPv6, switching to the first IPv4 address among all resolved ones. The connect waits up
 * to 120 seconds. On a timeout it records every resolved address and all system properties before
 * rethrowing.
 */
package talnonix.brazil.util;

import android.util.Log;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;

/**
 * A factory for creating simple Sockets.
 */
class DefaultSocketFactory implements SocketFactory {
    private static final String TAG = DefaultSocketFactory.class.getSimpleName();
    /**
     * Read once when the class loads; it gates only the Log.w calls, while AppSupport.logMessage
     * in the timeout path always runs.
     */
    private static final boolean debug = PermissionUtils.isDebugEnabled();
	
	/**
	 * Return a simple {@link Socket}.
	 * 
	 * @param host
	 *            the host name to connect to.
	 * @param port
	 *            the port number to connect on.
	 * @throws java.io.IOException
	 * @throws java.net.UnknownHostException
	 * @throws java.net.ConnectException
	 * @see talnonix.brazil.util.SocketFactory#newSocket(String, int)
	 */
	@Override
	public Socket newSocket(String host, int port) throws IOException {
        Socket socket = new Socket();
        InetAddress address = InetAddress.getByName(host);
        // Prefer an IPv4 address when the first resolved one is IPv6
        if (address instanceof Inet6Address) {
            if (debug) {
                Log.w(TAG,"Found ipv6 address, looking for ipv4 " + address);
            }
			// The name is resolved again here; if no IPv4 address is among the results, the IPv6
			// address is kept.
			for (InetAddress inetAddress : InetAddress.getAllByName(host)) {
				if (inetAddress instanceof Inet4Address) {
                    address = inetAddress;
                    if (debug) {
                        Log.w(TAG, "Found ipv4 " + address);
                    }
					break;
				}
			}
        }
        InetSocketAddress sockAddress = new InetSocketAddress(address, port);
        try {
            // The timeout is in milliseconds, so 120000 is 120 seconds; only a timeout is caught,
            // and other IOExceptions such as ConnectException reach the caller directly.
            socket.connect(sockAddress, 120000);
        } catch (SocketTimeoutException socE) {
            if (debug) {
                Log.w(TAG, "Exception opening " + sockAddress, socE);
            }
            for (InetAddress inetAddress : InetAddress.getAllByName(host)) {
                if (debug) {
                    Log.w(TAG, "Available " + inetAddress.toString());
                }
                AppSupport.logMessage("Available " + inetAddress.toString());
            }

            // Every system property is written out as key=value.
            Properties props = System.getProperties();
            for (Object key : props.keySet()) {
                if (debug) {
                    Log.w(TAG, "Prop " + key + "=" + props.get(key));
                }
                AppSupport.logMessage("Prop " + key + "=" + props.get(key));
            }
            // Unlike the other warnings, this one is logged whether or not debug is set.
            Log.w(TAG, "Exception opening socket " + sockAddress, socE);
            // The original timeout is rethrown, so a socket is returned only after a successful
            // connect.
            throw socE;
        }
		return socket;
	}
}
