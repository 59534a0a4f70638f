/*
 * Holds values for three different products in one set of twelve untyped fields: a corner-and-edge
 * shape from buildShape, a TransportEvent from build, and ad signal and request-parcel futures
 * from createSignals and createRequestParcel. Each role reads the fields through casts to its own
 * types, so an instance filled for one role throws ClassCastException when used for another. The
 * no-argument constructor fills shape defaults, while the int constructor leaves every field null.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class EventBuilder {
    // Each field is shared by the shape, event and ad request roles of this builder.
    public Object topLeftCorner;
    public Object topRightCorner;
    public Object bottomRightCorner;
    public Object bottomLeftCorner;
    public Object topLeftSize;
    public Object topRightSize;
    public Object bottomRightSize;
    public Object bottomLeftSize;
    public Object topEdge;
    public Object rightEdge;
    public Object bottomEdge;
    public Object leftEdge;

    public EventBuilder() {
        // Shape defaults are default corner styles, zero-size corners and edge styles built with
        // mode 0.
        DefaultCornerStyle topLeft = new DefaultCornerStyle();
        DefaultCornerStyle topRight = new DefaultCornerStyle();
        DefaultCornerStyle bottomRight = new DefaultCornerStyle();
        DefaultCornerStyle bottomLeft = new DefaultCornerStyle();
        FixedCornerSize topLeftRadius = new FixedCornerSize(0.0F);
        FixedCornerSize topRightRadius = new FixedCornerSize(0.0F);
        FixedCornerSize bottomRightRadius = new FixedCornerSize(0.0F);
        FixedCornerSize bottomLeftRadius = new FixedCornerSize(0.0F);
        EdgeStyle top = new EdgeStyle((byte) 0);
        EdgeStyle right = new EdgeStyle((byte) 0);
        EdgeStyle bottom = new EdgeStyle((byte) 0);
        EdgeStyle left = new EdgeStyle((byte) 0);
        this.topLeftCorner = topLeft;
        this.topRightCorner = topRight;
        this.bottomRightCorner = bottomRight;
        this.bottomLeftCorner = bottomLeft;
        this.topLeftSize = topLeftRadius;
        this.topRightSize = topRightRadius;
        this.bottomRightSize = bottomRightRadius;
        this.bottomLeftSize = bottomLeftRadius;
        this.topEdge = top;
        this.rightEdge = right;
        this.bottomEdge = bottom;
        this.leftEdge = left;
    }

    /**
     * Metadata goes into the map held in topEdge; before that map is set, the missing autoMetadata
     * property is reported through Errors.fail instead.
     */
    public final void addMetadata(String key, String value) {
        HashMap metadata = (HashMap) this.topEdge;
        if (metadata != null) {
            metadata.put(key, value);
        } else {
            Errors.fail("Property \"autoMetadata\" has not been set");
        }

    }

    /**
     * Five fields are required: topLeftCorner as transport name, topRightSize as encoded payload,
     * bottomRightSize and bottomLeftSize as event and uptime millis, and topEdge as metadata map;
     * the other seven may stay null. With transportName and uptimeMillis missing, the text handed
     * to Errors.fail reads "Missing required properties: transportName uptimeMillis".
     */
    public final TransportEvent build() {
        StringBuilder missing = new StringBuilder();
        if ((String) this.topLeftCorner == null) {
            missing.append(" transportName");
        }

        if ((EncodedPayload) this.topRightSize == null) {
            missing.append(" encodedPayload");
        }

        if ((Long) this.bottomRightSize == null) {
            missing.append(" eventMillis");
        }

        if ((Long) this.bottomLeftSize == null) {
            missing.append(" uptimeMillis");
        }

        if ((HashMap) this.topEdge == null) {
            missing.append(" autoMetadata");
        }

        if (missing.toString().isEmpty()) {
            return new TransportEvent((String) this.topLeftCorner, (Integer) this.bottomLeftCorner, (EncodedPayload) this.topRightSize, (Long) this.bottomRightSize, (Long) this.bottomLeftSize, (HashMap) this.topEdge, (Integer) this.topLeftSize, (String) this.topRightCorner, (byte[]) this.rightEdge, (byte[]) this.bottomEdge, (ArrayList) this.leftEdge, (String) this.bottomRightCorner);
        } else {
            missing.insert(0, "Missing required properties:");
            Errors.fail(missing.toString());
            return null;
        }
    }

    public final ValueResult buildShape() {
        ValueResult shape = new ValueResult(0);
        shape.topLeftCorner = (CornerStyle) this.topLeftCorner;
        shape.topRightCorner = (CornerStyle) this.topRightCorner;
        shape.bottomRightCorner = (CornerStyle) this.bottomRightCorner;
        shape.bottomLeftCorner = (CornerStyle) this.bottomLeftCorner;
        shape.topLeftSize = (CornerSize) this.topLeftSize;
        shape.topRightSize = (CornerSize) this.topRightSize;
        shape.bottomRightSize = (CornerSize) this.bottomRightSize;
        shape.bottomLeftSize = (CornerSize) this.bottomLeftSize;
        shape.topEdge = (EdgeStyle) this.topEdge;
        shape.rightEdge = (EdgeStyle) this.rightEdge;
        shape.bottomEdge = (EdgeStyle) this.bottomEdge;
        shape.leftEdge = (EdgeStyle) this.leftEdge;
        return shape;
    }

    /**
     * Replaces all four corner sizes with separate FixedCornerSize objects of one size, leaving
     * corner and edge styles alone.
     */
    public final void setCornerSizes(float size) {
        this.topLeftSize = new FixedCornerSize(size);
        this.topRightSize = new FixedCornerSize(size);
        this.bottomRightSize = new FixedCornerSize(size);
        this.bottomLeftSize = new FixedCornerSize(size);
    }

    /**
     * The signal tracker in bottomEdge is started before collection, and the collector in
     * bottomLeftSize writes into a fresh Bundle. The result is wrapped as the SIGNALS stage of the
     * pipeline in bottomRightCorner, with TaskPipeline.DONE as its ready future and no inputs.
     */
    public final StagedFuture createSignals(Bundle extras) {
        ((SignalTracker) this.bottomEdge).start();
        TaskPipeline pipeline = (TaskPipeline) this.bottomRightCorner;
        Bundle collected = new Bundle();
        ChainedFuture signals = ((SignalCollector) this.bottomLeftSize).collect(extras, collected);
        return (new AdComponentFactory(pipeline, TaskStage.SIGNALS, null, TaskPipeline.DONE, Collections.emptyList(), signals)).start();
    }

    public final StagedFuture createRequestParcel() {
        Bundle extras = new Bundle();
        // The flag is unboxed straight to boolean; when it is true, the request extras are copied
        // and "ls" is set to false before signals are collected, so the collector receives them
        // too.
        if ((Boolean) SettingsHolder.instance.flags.get(SettingKeys.INCLUDE_REQUEST_EXTRAS)) {
            Bundle requestExtras = ((AdRequestInfo) this.rightEdge).extras;
            if (requestExtras != null) {
                extras.putAll(requestExtras);
            }

            extras.putBoolean("ls", false);
        }

        // The same extras Bundle goes to both the signal collection and the parcel task.
        StagedFuture signals = this.createSignals(extras);
        TaskPipeline pipeline = (TaskPipeline) this.bottomRightCorner;
        PendingResult first = signals;
        PendingResult second = (PendingResult) ((ValueProvider) this.bottomRightSize).get();
        List inputs = Arrays.asList(first, second);
        BundleCallable parcelTask = new BundleCallable(this, signals, extras, (byte) 7);
        // Both the signals and the result from the bottomRightSize provider must complete: the
        // ready future runs on the default executor, while the BundleCallable that builds the
        // parcel runs on the pipeline's executor.
        FutureCombiner combiner = PermissionUtils.whenAllComplete(inputs);
        ChainedFuture ready = combiner.call(DeviceInfoSupplier.NULL_RESULT, ExecutorHolder.DEFAULT);
        ChainedFuture parcel = combiner.call(parcelTask, pipeline.executor);
        return (new AdComponentFactory(pipeline, TaskStage.REQUEST_PARCEL, null, ready, inputs, parcel)).start();
    }

    public EventBuilder(int ignored) {}
}
