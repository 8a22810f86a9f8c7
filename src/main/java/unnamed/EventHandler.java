package unnamed;

/**
 * Called once for each message delivered.
 */
public interface EventHandler {

    void handle(Message msg);

}
