package unnamed;

import java.nio.FloatBuffer;

/**
 * A rectangle drawn as a four-vertex triangle strip, with its texture coordinates: either the full
 * frame (-1..1, for drawing a camera frame over the whole viewport) or a unit square centred on
 * the origin (-0.5..0.5, for a sprite that is then scaled and moved).
 */
public final class TextureBounds {
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,   // 0 bottom left
            1.0f, -1.0f,    // 1 bottom right
            -1.0f, 1.0f,    // 2 top left
            1.0f, 1.0f,     // 3 top right
    };
    /**
     * Each texture coordinate belongs to the vertex at the same position, so (0, 0) sits at the
     * bottom left.
     */
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };
    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,
            0.5f, -0.5f,
            -0.5f, 0.5f,
            0.5f, 0.5f,
    };
    // Bitmap rows are uploaded top row first, at t = 0, so the sprite's bottom takes t = 1.
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f
    };

    public final FloatBuffer vertexBuffer;
    public final FloatBuffer texCoordBuffer;
    public final int coordsPerVertex = 2;
    /**
     * Four bytes per float, so each two-float vertex is 8 bytes apart.
     */
    public final int vertexStride = coordsPerVertex * 4;
    public final int vertexCount;

    /** fullFrame picks the full-viewport rectangle, otherwise the unit sprite square. */
    public TextureBounds(boolean fullFrame) {
        // Both tables are chosen by the same flag, so the vertex and texture orders always match.
        float[] coords = fullFrame ? FULL_RECTANGLE_COORDS : RECTANGLE_COORDS;
        vertexBuffer = GlUtil.createFloatBuffer(coords);
        texCoordBuffer = GlUtil.createFloatBuffer(fullFrame ? FULL_RECTANGLE_TEX_COORDS : RECTANGLE_TEX_COORDS);
        // 8 floats at 2 per vertex give 4 vertices, the triangle strip.
        vertexCount = coords.length / coordsPerVertex;
    }
}
