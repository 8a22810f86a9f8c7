/*
 * Single-method callback contract that takes an Android Message to process.
 */
package unnamed;

import android.os.Message;

public interface EventHandler {

    void handle(Message msg);

}
