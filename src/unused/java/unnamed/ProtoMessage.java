/*
 * A message type with two int fields and one default instance, which the static initializer
 * creates and registers with GeneratedMessage. dispatchMethod maps the request through
 * ProtoFieldType.ordinalOf: 3 yields a fresh instance, 2 a RawMessageInfo describing the default
 * instance, 4 a MessageFactory around it, and any other value null.
 */
package unnamed;

public final class ProtoMessage extends GeneratedMessage {
    private static final ProtoMessage defaultInstance;
    // Field names are resolved reflectively by the message runtime.
    private int zza;
    private int zzb;

    @Override
    public final Object dispatchMethod(int methodToInvoke, GeneratedMessage other) {
        int updateField = ProtoFieldType.ordinalOf(methodToInvoke);
        if (updateField != 3) {
            if (updateField == 2) {
                ProtoMessage instance = defaultInstance;
                Object[] objects = new Object[]{"", "", ProtoDefaults.verifier};
                return new RawMessageInfo(instance, "", objects);
            } else if (updateField == 4) {
                return new MessageFactory(defaultInstance);
            } else {
                return null;
            }
        }
        return new ProtoMessage();
    }

    static {
        ProtoMessage instance;
        defaultInstance = (instance = new ProtoMessage());
        GeneratedMessage.registerDefaultInstance(ProtoMessage.class, instance);
    }
}
