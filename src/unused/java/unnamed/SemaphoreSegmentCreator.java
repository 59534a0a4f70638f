/*
 * A function-reference object for SemaphoreSupport.createSegment that builds a new PermitSegment
 * from a numeric id and the previous segment. One shared instance is exposed as SEGMENT_CREATOR.
 */
package unnamed;

public final class SemaphoreSegmentCreator extends FunctionRef implements TwoArgFunction {
    public static final SemaphoreSegmentCreator SEGMENT_CREATOR = new SemaphoreSegmentCreator(2, SemaphoreSupport.class,
            "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SemaphoreSegmentCreator(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object id, Object prev) {
        // Any Number is accepted and narrowed to long; a non-Number id, or a prev of another type,
        // fails with ClassCastException.
        long longValue = ((Number) id).longValue();
        PermitSegment previous = (PermitSegment) prev;
        // reading the field makes sure SemaphoreSupport is initialised
        int i = SemaphoreSupport.initValue;
        return new PermitSegment(longValue, previous, 0);
    }
}
