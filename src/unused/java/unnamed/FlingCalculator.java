package unnamed;

/**
 * Vectors are packed into longs; directions are unit vectors pointing from the corner toward each
 * side.
 */
public final class FlingCalculator {
    public final long start;
    public final long corner;
    public final long end;
    public final long startDir;
    public final long endDir;
    public final float cornerRadius;
    public final float smoothing;
    public final float expectedRoundCut;
    public long spline;

    public FlingCalculator(long start, long corner, long end, Vector2 rounding) {
        this.start = start;
        this.corner = corner;
        this.startDir = VectorOps.normalize(VectorOps.minus(start, corner));
        this.end = end;
        this.endDir = VectorOps.normalize(VectorOps.minus(end, corner));
        // A null rounding gives radius and smoothing 0, so expectedRoundCut and getExpectedCut are
        // both 0.
        this.cornerRadius = rounding != null ? rounding.x : 0.0f;
        this.smoothing = rounding != null ? rounding.y : 0.0f;
        float dot = VectorOps.dot(this.startDir, this.endDir);
        // This is the sine of the angle between the two sides: 0 when they are parallel, 1 when
        // they are perpendicular.
        float sinAngle = (float) Math.sqrt(1.0f - (dot * dot));
        // Equals (1 + cos) / sin times cornerRadius, which is the distance along a side at which
        // rounding begins. For a right angle it is 1 / 1, giving cornerRadius. For nearly
        // parallel sides it becomes 0 to avoid dividing by zero.
        this.expectedRoundCut = sinAngle > 0.001d ? ((dot + 1.0f) * this.cornerRadius) / sinAngle : 0.0f;
        this.spline = PackedVector.vectorOf(0.0f, 0.0f);
    }

    // Builds the cubic running from the side point toward the rounded arc around center
    public static CubicCurve createCurve(float distance, float smoothing, long corner, long sideStart, long circlePoint, long otherPoint, long center, float radius) {
        long direction = VectorOps.normalize(VectorOps.minus(sideStart, corner));
        // Moves the start outward by (1 + smoothing) times distance; with smoothing 0.5 and
        // distance 10 it starts 15 units from the corner.
        long curveStart = VectorOps.plus(corner, VectorOps.times(VectorOps.times(direction, distance), 1.0f + smoothing));
        // Smoothing 0 keeps the anchor at circlePoint; smoothing 1 moves it to the midpoint of
        // circlePoint and otherPoint.
        long midpoint = VectorOps.div(VectorOps.plus(circlePoint, otherPoint), 2.0f);
        long anchor = PackedVector.vectorOf(
                VectorMath.lerp(VectorOps.getX(circlePoint), VectorOps.getX(midpoint), smoothing),
                VectorMath.lerp(VectorOps.getY(circlePoint), VectorOps.getY(midpoint), smoothing));
        // Projects the anchor onto the circle, so curveEnd always lies exactly radius away from
        // center.
        long curveEnd = VectorOps.plus(center, VectorOps.times(VectorMath.directionVector(
                VectorOps.getX(anchor) - VectorOps.getX(center), VectorOps.getY(anchor) - VectorOps.getY(center)), radius));
        long radial = VectorOps.minus(curveEnd, center);
        long tangent = PackedVector.vectorOf(-VectorOps.getY(radial), VectorOps.getX(radial));
        // normal is the tangent turned a further quarter, pointing along -radial, so the line
        // through curveEnd with this normal is the circle's tangent at curveEnd.
        long normal = PackedVector.vectorOf(-VectorOps.getY(tangent), VectorOps.getX(tangent));
        float denominator = VectorOps.dot(direction, normal);
        PackedVector intersection;
        // Treats nearly parallel lines as having no intersection, and keeps the original
        // circlePoint.
        if (!(Math.abs(denominator) < 0.0001f)) {
            // Solving dot(sideStart + t * direction - curveEnd, normal) = 0 gives t = numerator /
            // denominator, the point where the side line meets that tangent.
            float numerator = VectorOps.dot(VectorOps.minus(curveEnd, sideStart), normal);
            // Also rejects an intersection that is extremely far away, where the ratio would be
            // larger than 10000.
            if (!(Math.abs(denominator) < Math.abs(numerator) * 0.0001f)) {
                long point = VectorOps.plus(sideStart, VectorOps.times(direction, numerator / denominator));
                intersection = new PackedVector(point);
            } else {
                intersection = null;
            }
        } else {
            intersection = null;
        }
        if (intersection != null) {
            // A found intersection replaces circlePoint, so both the control point and the third
            // curve point move onto the tangent line.
            circlePoint = intersection.value;
        }
        // Control point is one third of the way from circlePoint toward curveStart: (start + 2 *
        // circlePoint) / 3.
        long control = VectorOps.div(VectorOps.plus(curveStart, VectorOps.times(circlePoint, 2.0f)), 3.0f);
        float[] points = {
                VectorOps.getX(curveStart), VectorOps.getY(curveStart),
                VectorOps.getX(control), VectorOps.getY(control),
                VectorOps.getX(circlePoint), VectorOps.getY(circlePoint),
                VectorOps.getX(curveEnd), VectorOps.getY(curveEnd)};
        return new CubicCurve(points);
    }

    /**
     * Returns 0 up to the threshold, rises linearly to smoothing at getExpectedCut(), and stays
     * at smoothing beyond that. With threshold 10 and smoothing 0.5, the maximum is 15 and a
     * distance of 12.5 gives 0.25.
     */
    public final float getActualSmoothing(float distance) {
        float expectedCut = getExpectedCut();
        float smoothing = this.smoothing;
        if (distance > expectedCut) {
            return smoothing;
        }
        float threshold = this.expectedRoundCut;
        // When smoothing is 0 the two bounds are equal, but this branch is only reached when
        // distance is above the threshold and at most the maximum, which cannot happen; so there
        // is no division by zero.
        return distance > threshold ? ((distance - threshold) * smoothing) / (getExpectedCut() - threshold) : 0.0f;
    }

    public final float getExpectedCut() {
        // Smoothing 0.5 with expectedRoundCut 10 gives 15.
        return (this.smoothing + 1.0f) * this.expectedRoundCut;
    }
}
