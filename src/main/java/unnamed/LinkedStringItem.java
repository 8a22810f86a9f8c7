/*
 * Exception type that only passes its message to BaseException.
 */
package unnamed;

public class LinkedStringItem extends BaseException {
    public LinkedStringItem(String message) {
        super(message);
    }
}
