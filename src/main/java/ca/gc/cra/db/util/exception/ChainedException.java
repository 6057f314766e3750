package ca.gc.cra.db.util.exception;

/**
 * Checked exception that carries the exception that caused it. The cause may be set after
 * construction, and its message stands in for a missing message of this exception.
 */
public class ChainedException extends Exception {

  private static final long serialVersionUID = -3151328931554658218L;

  /**
   * The exception that caused this one, or null.
   */
  private Throwable cause;

  public ChainedException() {
  }

  public ChainedException(String message) {
    super(message);
  }

  /**
   * Records the cause, so that getCause and the printed stack trace show it.
   */
  public void setCause(Throwable newCause) {
    this.cause = newCause;
  }

  public Throwable getCause() {
    return cause;
  }

  /**
   * @return this exception's own message or, where it has none, its cause's.
   */
  public String getMessage() {
    String message = super.getMessage();
    if (message == null && cause != null) {
      message = cause.getMessage();
    }
    return message;
  }
}
