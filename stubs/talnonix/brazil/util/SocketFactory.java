// Stands in for the socket factory interface of the Brazil web toolkit (package renamed to
// talnonix.brazil), which no registry serves: the one method DefaultSocketFactory implements.
package talnonix.brazil.util;

import java.io.IOException;
import java.net.Socket;

public interface SocketFactory {
    /** Opens a socket connected to host and port. */
    Socket newSocket(String host, int port) throws IOException;
}
