package unnamed;

/**
 * Position, size and texture of a 2D sprite (the watermark). The model matrix is rebuilt from
 * posX/posY/scaleX/scaleY when modelMatrixValid is false; mvpMatrix receives projection x model
 * before each draw.
 */
public final class TransformState {
    public final TextureBounds bounds;
    public final float[] modelMatrix = new float[16];
    public final float[] mvpMatrix = new float[16];
    /**
     * It starts out invalid so that the first draw builds the matrix; set it to false again after
     * moving or scaling.
     */
    public boolean modelMatrixValid = false;
    public float posX, posY;
    public float scaleX = 1.0f, scaleY = 1.0f;
    /**
     * -1 is never a texture name, so it means no texture has been given yet.
     */
    public int textureId = -1;

    public TransformState(TextureBounds bounds) {
        this.bounds = bounds;
    }
}
