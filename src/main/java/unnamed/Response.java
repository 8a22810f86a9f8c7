/*
 * Bundles a status, MIME type, body stream and header map into one value; the constructors fix the
 * first three and addHeader fills the map afterwards.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP answer built in memory: status, MIME type, body and headers.
 */
public class Response {
    public enum Status {
        /**
         * FORBIDDEN is the only status, so every Response carries it.
         */
        FORBIDDEN
    }

    private final Status status;
    private final String mimeType;
    private final InputStream data;
    /**
     * LinkedHashMap keeps headers in the order added; adding a name again replaces its value and
     * keeps its first position.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    public Response(Status status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    /**
     * The text is sent as UTF-8.
     */
    public Response(Status status, String mimeType, String message) {
        this(status, mimeType, new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8)));
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }
}
