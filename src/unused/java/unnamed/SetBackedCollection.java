/*
 * Passes the given Set unchanged to AbstractSetView's constructor and adds nothing else.
 */
package unnamed;

import java.util.Set;

public final class SetBackedCollection extends AbstractSetView {

  public SetBackedCollection(Set delegate) {
    super(delegate);
  }
}
