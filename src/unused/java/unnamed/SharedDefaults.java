/*
 * Exposes one SharedInstance, created at class initialization, through a static field.
 */
package unnamed;

public abstract class SharedDefaults {
    public static final SharedInstance instance = new SharedInstance();
}
