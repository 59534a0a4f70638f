/*
 * A final subclass of BaseExtension that adds no members of its own.
 */
package unnamed;

public final class ExtensionStub extends BaseExtension {
}
