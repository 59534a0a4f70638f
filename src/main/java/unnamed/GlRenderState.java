package unnamed;

/**
 * GL state of the encoder's watermark: the 2D texture program, the bitmap's texture, the sprite
 * placed on the frame and the pixel projection (origin bottom left) it is drawn with.
 */
public final class GlRenderState {
    public final byte kind;
    public ShaderProgram program = null;
    /**
     * The texture starts unallocated (id -1), and the program stays null until the watermark is
     * set up.
     */
    public final GlTexture texture = new GlTexture();
    public final TransformState transform = new TransformState(new TextureBounds(false));
    public final float[] projectionMatrix = new float[16];

    public GlRenderState(byte kind) {
        this.kind = kind;
    }
}
