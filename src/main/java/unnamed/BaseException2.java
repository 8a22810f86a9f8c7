/*
 * Abstract BaseException subtype that can be built bare or wrapping another exception.
 */
package unnamed;

public abstract class BaseException2 extends BaseException {
    protected BaseException2() {
    }

    protected BaseException2(Exception e) {
        super(e);
    }
}
