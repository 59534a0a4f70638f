/*
 * Traces two edges of a right-angled triangle, going from the left base corner to the apex and on
 * to the right base corner, sized from the radius minus 0.001.
 */
package unnamed;

public final class TrianglePath extends EdgeShape {
    public final float radius;

    public TrianglePath(float radius) {
        super((byte) 0);
        this.radius = radius - 0.001f;
    }

    @Override
    public final void buildPath(float length, float centerY, float left, PathBuilder shapePath) {
        double size = this.radius;
        double diagonal = 1.4142135623730951d * size;
        float halfWidth = (float) (diagonal / 2.0d);
        // height equals halfWidth, which makes the apex angle 90 degrees; for a radius of 10,
        // halfWidth and height are about 7.07, apexY about -4.14 and baseY about 2.93, centred
        // horizontally on centerY.
        float height = (float) Math.sqrt(Math.pow(size, 2.0d) - Math.pow(halfWidth, 2.0d));
        float apexY = (float) -(diagonal - size);
        float baseY = height + apexY;
        shapePath.start(centerY - halfWidth, baseY, 270.0f, 0.0f);
        shapePath.lineTo(centerY, apexY);
        shapePath.lineTo(centerY + halfWidth, baseY);
    }
}
