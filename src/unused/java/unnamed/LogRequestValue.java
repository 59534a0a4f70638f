/*
 * Immutable value for one log request, holding two timestamps, client details, an optional numeric
 * source, an optional source name and the event list. equals and hashCode both take every field
 * plus the constant QosLevel.DEFAULT into account, and toString lists them all.
 */
package unnamed;

import java.util.ArrayList;

public final class LogRequestValue extends BaseLogRequest {
    public final long requestTimeMs;
    public final long requestUptimeMs;
    public final ClientDetails clientInfo;
    public final Integer logSource;
    public final String logSourceName;
    public final ArrayList logEvents;

    public LogRequestValue(long requestTimeMs, long requestUptimeMs, ClientDetails clientInfo, Integer logSource, String logSourceName, ArrayList logEvents) {
        this.requestTimeMs = requestTimeMs;
        this.requestUptimeMs = requestUptimeMs;
        this.clientInfo = clientInfo;
        this.logSource = logSource;
        this.logSourceName = logSourceName;
        this.logEvents = logEvents;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof BaseLogRequest) {
            LogRequestValue logRequest = (LogRequestValue) obj;
            // clientInfo and logEvents are dereferenced directly, so they must be non-null.
            // logSource and logSourceName may be null, and two nulls count as equal.
            if (this.requestTimeMs == logRequest.requestTimeMs && this.requestUptimeMs == logRequest.requestUptimeMs && this.clientInfo.equals(logRequest.clientInfo)) {
                Integer num = this.logSource;
                Integer num2 = logRequest.logSource;
                if (num != null ? num.equals(num2) : num2 == null) {
                    String str = this.logSourceName;
                    String str2 = logRequest.logSourceName;
                    if (str != null ? str.equals(str2) : str2 == null) {
                        if (this.logEvents.equals(logRequest.logEvents)) {
                            QosLevel qos = QosLevel.DEFAULT;
                            if (qos.equals(qos)) {
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        long j = this.requestTimeMs;
        long j2 = this.requestUptimeMs;
        // Each field hash is XORed in and then multiplied by 1000003. A long is first folded with
        // j ^ (j >>> 32), so its upper 32 bits count too; for requestTimeMs 5 the first term is 5
        // ^ 1000003 = 1000006 before the multiply.
        int hashCode = (((((((int) (j ^ (j >>> 32))) ^ 1000003) * 1000003) ^ ((int) (j2 ^ (j2 >>> 32)))) * 1000003) ^ this.clientInfo.hashCode()) * 1000003;
        Integer num = this.logSource;
        // A null logSource or logSourceName contributes 0 to the hash.
        int hashCode2 = (hashCode ^ (num == null ? 0 : num.hashCode())) * 1000003;
        String str = this.logSourceName;
        return ((((hashCode2 ^ (str != null ? str.hashCode() : 0)) * 1000003) ^ this.logEvents.hashCode()) * 1000003) ^ QosLevel.DEFAULT.hashCode();
    }

    public final String toString() {
        // The QosLevel value is appended right after the events, with no separator or label.
        return "LogRequest{requestTimeMs=" + this.requestTimeMs + ", requestUptimeMs=" + this.requestUptimeMs + ", clientInfo=" + this.clientInfo + ", logSource=" + this.logSource + ", logSourceName=" + this.logSourceName + ", logEvents=" + this.logEvents + "" + QosLevel.DEFAULT + "}";
    }
}
