package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The discovery probe the phone broadcasts, and where the desktops' answers arrive: buffer holds
 * the NUL-terminated tag LocaleApp writes, id the phone's id from IdGenerator. Desktops that answer
 * are kept in the app's device list, and callback hears when that list changed.
 */
public final class Beacon implements DiscoveryListener {
    public final byte[] buffer = new byte[32];
    public String id = null;
    public PreviewCallback callback = null;

    /** The probe's bytes: the tag with its NUL, then the id and a NUL. */
    public final byte[] payload() {
        byte[] tag = buffer;
        int end = 0;
        // The tag ends at its first NUL, or fills all 32 bytes if it has none.
        while (end < tag.length && tag[end] != 0) {
            end++;
        }
        // With no id yet the probe is just the tag, a NUL and a NUL.
        byte[] idBytes = id != null ? id.getBytes(StandardCharsets.UTF_8) : new byte[0];
        // For example a 5-byte tag and an 8-byte id make 5 + 1 + 8 + 1 = 15 bytes; both NULs come
        // from the array's zero fill.
        byte[] out = new byte[end + 1 + idBytes.length + 1];
        System.arraycopy(tag, 0, out, 0, end);
        System.arraycopy(idBytes, 0, out, end + 1, idBytes.length);
        return out;
    }

    /** A desktop answered: it is added, or its address and port are updated. */
    @Override
    public final void onFound(int port, String host, String desktopId) {
        List<DeviceEntry> entries = AppController.instance.deviceEntries;
        boolean changed = false;
        // The listener is told only after the lock is let go, so it never runs while holding the
        // list.
        synchronized (entries) {
            DeviceEntry known = null;
            for (DeviceEntry entry : entries) {
                // Matched by desktop id, so a new address or port updates the entry instead of
                // adding a second one.
                if (desktopId.equals(entry.id)) {
                    known = entry;
                    break;
                }
            }
            if (known == null) {
                DeviceEntry entry = new DeviceEntry(host, desktopId, port);
                entry.id = desktopId;
                entries.add(entry);
                changed = true;
            } else if (known.port != port || !host.equals(known.address)) {
                known.address = host;
                known.port = port;
                changed = true;
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    /** A desktop said it is going away. */
    @Override
    public final void onRemoved(String desktopId) {
        List<DeviceEntry> entries = AppController.instance.deviceEntries;
        boolean changed = false;
        synchronized (entries) {
            // Walks backwards, so removing at i shifts no entry still to be checked; every entry
            // with that id goes.
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (desktopId.equals(entries.get(i).id)) {
                    entries.remove(i);
                    changed = true;
                }
            }
        }
        if (changed) {
            notifyChanged();
        }
    }

    private void notifyChanged() {
        // Read once, so a callback cleared in the meantime is not called after the check.
        PreviewCallback listener = callback;
        if (listener != null) {
            listener.onChanged();
        }
    }
}
