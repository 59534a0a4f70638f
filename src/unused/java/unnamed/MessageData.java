/*
 * Message type with a bit field, a nested message, a long and two strings. The class creates one
 * default instance when it loads and registers it with the message runtime, which uses it for
 * builders and for the field layout.
 */
package unnamed;

public final class MessageData extends GeneratedMessage {

   private static final MessageData DEFAULT_INSTANCE = new MessageData();
   private int bitField0;
   private NestedMessage nested;
   private long longValue;
   private String firstText = "";
   private String secondText = "";

   static {
      GeneratedMessage.registerDefaultInstance(MessageData.class, DEFAULT_INSTANCE);
   }

   @Override
   public final Object dynamicMethod(int method, GeneratedMessage other) {
      int ordinal = ProtoFieldType.methodOrdinal(method);
      if (ordinal != 2) {
         if (ordinal != 3) {
            if (ordinal != 4) {
               return null;
            }
            return new InstanceBuilder(MessageData.DEFAULT_INSTANCE);
         }
         return new MessageData();
      }
      // Field layout read by the message runtime.
      Object[] fields = {"", "", "", "", ""};
      MessageData defaultInstance = MessageData.DEFAULT_INSTANCE;
      return new MessageInfo(defaultInstance,
            "",
            fields);
   }
}
