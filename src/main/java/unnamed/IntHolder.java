package unnamed;

import java.io.Serializable;

/**
 * Mutable holder class for an {@code int} value.
 */
final class IntHolder implements Serializable {

  /**
   * Read and written directly, with no accessors or synchronization.
   */
  int value;
}
