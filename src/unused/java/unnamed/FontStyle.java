/*
 * A TypefaceStyle subclass exposing five shared static instances. All five are built with the same
 * style byte, so they differ only by identity.
 */
package unnamed;

public final class FontStyle extends TypefaceStyle {
    public static final FontStyle defaultStyle = new FontStyle((byte) 11);
    public static final FontStyle boldStyle = new FontStyle((byte) 11);
    public static final FontStyle italicStyle = new FontStyle((byte) 11);
    public static final FontStyle monoStyle = new FontStyle((byte) 11);
    public static final FontStyle serifStyle = new FontStyle((byte) 11);

    public FontStyle(byte style) {
        super(style);
    }
}
