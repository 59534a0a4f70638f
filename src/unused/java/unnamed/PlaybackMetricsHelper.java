/*
 * Static wrappers around Android platform calls for playback metrics, log session ids and package
 * checksums. Each method passes its arguments straight to one platform method and adds no logic of
 * its own.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.media.metrics.LogSessionId;
import android.media.metrics.PlaybackMetrics;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

// Helper methods for PlaybackMetrics and related platform APIs
public abstract class PlaybackMetricsHelper {
    /**
     * Requests checksums for the package without splits, with 8 as the required-types argument and
     * digests passed as the trusted-installer list; results arrive through the listener, and the
     * platform's exceptions pass through.
     */
    public static void requestChecksums(PackageManager pm, String packageName,
            ArrayList digests,
            ChecksumReadyListener listener) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        pm.requestChecksums(packageName, false, 8, digests, listener);
    }

    /**
     * The builder is changed in place and not returned, so calls through these helpers cannot be
     * chained.
     */
    public static void applyFramesDropped(PlaybackMetrics.Builder builder, int value) {
        builder.setVideoFramesDropped(value);
    }

    public static void applyNetworkTransferDuration(PlaybackMetrics.Builder builder, long value) {
        builder.setNetworkTransferDurationMillis(value);
    }

    /**
     * Uses equals rather than identity, so any id equal to LOG_SESSION_ID_NONE counts as none.
     */
    public static boolean isNoneSession(LogSessionId sessionId) {
        return sessionId.equals(LogSessionId.LOG_SESSION_ID_NONE);
    }

    public static void applyFramesPlayed(PlaybackMetrics.Builder builder, int value) {
        builder.setVideoFramesPlayed(value);
    }

    public static void applyNetworkBytesRead(PlaybackMetrics.Builder builder, long value) {
        builder.setNetworkBytesRead(value);
    }

    public static void applyStreamSource(PlaybackMetrics.Builder builder, int value) {
        builder.setStreamSource(value);
    }

    public static void applyMediaDuration(PlaybackMetrics.Builder builder, long value) {
        builder.setMediaDurationMillis(value);
    }

    public static void applyStreamType(PlaybackMetrics.Builder builder, int value) {
        builder.setStreamType(value);
    }

    public static void applyPlaybackType(PlaybackMetrics.Builder builder, int value) {
        builder.setPlaybackType(value);
    }

    public static void applyAudioUnderrunCount(PlaybackMetrics.Builder builder, int value) {
        builder.setAudioUnderrunCount(value);
    }
}
