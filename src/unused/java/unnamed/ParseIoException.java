package unnamed;

import java.io.IOException;

public final class ParseIoException extends IOException {

  /**
   * Constructs a new ParseIoException with the specified detail message.
   *
   * @param string the detail message explaining the reason for the exception.
   */
  public ParseIoException(String string) {
    super(string);
  }
}
