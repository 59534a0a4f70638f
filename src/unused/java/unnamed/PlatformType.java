/*
 * Platform kinds, each with a fixed code from 0 to 3, stored as a byte and returned widened by
 * getCode.
 */
package unnamed;

public enum PlatformType implements CodedEnum {
        UNKNOWN_OS(0),
        ANDROID(1),
        IOS(2),
        WEB(3);

        public final byte code;

        private PlatformType(int code) {
            this.code = (byte) code;
        }

        @Override // unnamed.CodedEnum
        public final int getCode() {
            return this.code;
        }
    }
