package unnamed;

/**
 * A GL texture name; -1 while no texture is allocated.
 */
public final class GlTexture {
    /**
     * The value is -1, not 0, while no texture is allocated.
     */
    public int textureId = -1;
}
