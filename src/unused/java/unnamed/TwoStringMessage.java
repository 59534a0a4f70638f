/*
 * Lite message holding two strings that default to empty, with one bit per field recording that
 * its setter ran. A shared default instance is registered when the class loads. dispatch returns
 * schema info, a new instance, a builder, that default or a parser, chosen by operation code.
 */
package unnamed;

public final class TwoStringMessage extends LiteMessage
{
    private static final TwoStringMessage DEFAULT_INSTANCE;
    /**
     * Bit 1 marks firstString_ as set and bit 2 marks secondString_; the setters only ever add
     * bits.
     */
    private int bitField0_;
    private String firstString_;
    private String secondString_;
    
    static {
        LiteMessage.registerDefaultInstance(TwoStringMessage.class, DEFAULT_INSTANCE = new TwoStringMessage());
    }
    
    public TwoStringMessage() {
        this.firstString_ = "";
        this.secondString_ = "";
    }
    
    @Override
    public final Object dispatch(final int method) {
        // Codes are shifted down by one, so method 4 gives step 3 and a fresh instance; codes
        // outside 3 to 7 return null.
        final int step = method - 1;
        if (step == 2) {
            return new MessageSchemaInfo(TwoStringMessage.DEFAULT_INSTANCE, "", new Object[] { "", "", "" });
        }
        if (step == 3) {
            return new TwoStringMessage();
        }
        if (step == 4) {
            return new TwoStringMessageBuilder(TwoStringMessage.DEFAULT_INSTANCE);
        }
        if (step == 5) {
            return TwoStringMessage.DEFAULT_INSTANCE;
        }
        if (step != 6) {
            return null;
        }
        return LiteMessage.newParser(TwoStringMessage.class);
    }

    public final String getFirstString() {
        return this.firstString_;
    }

    public final String getSecondString() {
        return this.secondString_;
    }

    public final void setFirstString(final String value) {
        this.bitField0_ |= 1;
        this.firstString_ = value;
    }

    public final void setSecondString(final String value) {
        this.bitField0_ |= 2;
        this.secondString_ = value;
    }
}
