package unnamed;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments. A failed check throws an {@link IllegalArgumentException}
 * or a {@link NullPointerException}.
 */
public final class Preconditions {

  /**
   * Zero passes. The value is returned unchanged so the check can be used inline in an assignment.
   */
  public static int checkNonNegative(int value) {
    if (value < 0) {
      throw new IllegalArgumentException();
    }
    return value;
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling
   * method is not null.
   *
   * @param reference an object reference
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T checkNotNull(T reference) {
    if (reference == null) {
      throw new NullPointerException();
    }
    return reference;
  }

  /**
   * Ensures that an object reference passed as a parameter to the calling
   * method is not null.
   *
   * @param reference an object reference
   * @param errorMessage the exception message to use if the check fails
   * @return the non-null reference that was validated
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T checkNotNullWithMessage(T reference, Object errorMessage) {
    // The message is turned into text only on failure; a null message gives the text "null".
    if (reference == null) {
      throw new NullPointerException(String.valueOf(errorMessage));
    }
    return reference;
  }

  /**
   * Ensures the truth of an expression involving one or more parameters to the
   * calling method.
   *
   * @param expression a boolean expression
   * @throws IllegalArgumentException if {@code expression} is false
   */
  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Ensures the truth of an expression involving one or more parameters to the
   * calling method.
   *
   * @param expression a boolean expression
   * @param errorMessage the exception message to use if the check fails
   * @throws IllegalArgumentException if {@code expression} is false
   */
  public static void checkArgumentWithMessage(boolean expression, Object errorMessage) {
    // As with checkNotNullWithMessage, the message is only turned into text when the check fails,
    // and null becomes "null".
    if (!expression) {
      throw new IllegalArgumentException(String.valueOf(errorMessage));
    }
  }

}
