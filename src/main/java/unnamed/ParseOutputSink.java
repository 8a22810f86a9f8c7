/*
 * Supplies one lazily created DefaultParseOutputSink; callers pass WebResourceInterceptor output
 * to accept.
 */
package unnamed;

public abstract class ParseOutputSink {
    /**
     * The holder class is loaded only on the first getInstance call, and the JVM makes that
     * initialisation thread-safe.
     */
    private static class Holder {
        static final ParseOutputSink INSTANCE = new DefaultParseOutputSink();
    }

    public static ParseOutputSink getInstance() {
        return Holder.INSTANCE;
    }

    public abstract void accept(WebResourceInterceptor output);
}
