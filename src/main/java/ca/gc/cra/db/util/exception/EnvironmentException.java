package ca.gc.cra.db.util.exception;

/**
 * Unchecked, so it can be thrown without being declared; it carries only a message.
 */
public class EnvironmentException extends RuntimeException {

  /**
   * The serial version UID for the exception
   */
  private static final long serialVersionUID = 2570225484191526110L;

  /**
   * Public constructor for the EnvironmentException which initializes message 
   * @param asMessage The message to be associated with the exception
   */
  public EnvironmentException(String asMessage) {
    super(asMessage);
  }

}
