package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import java.util.ArrayList;

/**
 * Lists the platform's video encoders for a MIME type, in the platform's order: primary are the
 * hardware encoders, secondary the software ones, tried after them.
 */
public final class CodecSelector {
    private CodecSelector() {
    }

    public static ArrayList<MediaCodecInfo> primaryEncoders(String mime) {
        return listEncoders(mime, false);
    }

    public static ArrayList<MediaCodecInfo> secondaryEncoders(String mime) {
        return listEncoders(mime, true);
    }

    private static ArrayList<MediaCodecInfo> listEncoders(String mime, boolean software) {
        ArrayList<MediaCodecInfo> result = new ArrayList<>();
        MediaCodecInfo[] infos;
        try {
            // REGULAR_CODECS leaves out tunneled and secure-only codecs. If the list cannot be
            // read, the result is empty rather than an exception.
            infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
        } catch (Exception e) {
            return result;
        }
        for (MediaCodecInfo info : infos) {
            if (!info.isEncoder() || !supportsType(info, mime)) {
                continue;
            }
            // An alias names a codec that is listed under its own name as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && info.isAlias()) {
                continue;
            }
            // One pass serves both lists, so every matching encoder lands in exactly one of them.
            if (isSoftware(info) == software) {
                result.add(info);
            }
        }
        return result;
    }

    private static boolean supportsType(MediaCodecInfo info, String mime) {
        for (String type : info.getSupportedTypes()) {
            // MIME types compare case-insensitively, e.g. "video/AVC" matches "video/avc".
            if (type.equalsIgnoreCase(mime)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSoftware(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return info.isSoftwareOnly();
        }
        // Before API 29 the name decides: the platform's own software components count as
        // software, and so does any name outside the omx. and c2. prefixes. ROOT keeps lowercasing
        // independent of the user's language.
        String name = info.getName().toLowerCase(java.util.Locale.ROOT);
        return name.startsWith("omx.google.") || name.startsWith("c2.android.")
                || name.startsWith("c2.google.") || (!name.startsWith("omx.") && !name.startsWith("c2."));
    }
}
