/*
 * Runs one of two UDP discovery loops for a shared DeviceList, chosen by taskType. Type 0 reads
 * replies from the list's socket, parses each one, and reports it to the list's DiscoveryListener
 * as a found or removed device. Any other type sends the list's payload to eight consecutive
 * ports, both to the list's target address and to a broadcast address from preferences, then waits
 * on the list's lock before the next round. Both loops use the same socket; the sender reads and
 * writes DeviceList.state under DeviceList.lock, and it fills in targetAddress when that is
 * missing.
 */
package unnamed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class DiscoveryRunnable implements Runnable {
    /**
     * Chooses the loop in run(): 0 is the receiver, and any other value is the sender.
     */
    public final byte taskType;
    public final DeviceList owner;

    public DiscoveryRunnable(DeviceList deviceList, byte b) {
        taskType = b;
        owner = deviceList;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                DeviceList deviceList = owner;
                try {
                    // Datagrams longer than 256 bytes are cut to the buffer size by receive, so
                    // only their first 256 bytes are parsed.
                    byte[] buffer = new byte[256];
                    DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                    while (!deviceList.isStopped()) {
                        Arrays.fill(buffer, (byte) 0);
                        deviceList.socket.receive(datagramPacket);
                        // Blocking receive may return after a stop was requested, so the flag is
                        // checked again here. Datagrams of 0 or 1 bytes are ignored.
                        if (!deviceList.isStopped() && datagramPacket.getLength() > 1) {
                            String reply = new String(datagramPacket.getData(), 0, datagramPacket.getLength(), StandardCharsets.UTF_8).trim();
                            if (!reply.isEmpty()) {
                                // A reply needs at least three ';'-separated fields. For example,
                                // "host:5900;dev1;1" gives port 5900, id "dev1" and flag "1",
                                // which calls onFound(5900, sender, "dev1"). With flag "0" the
                                // call is onRemoved("dev1") instead.
                                String[] fields = reply.split(";");
                                if (fields.length >= 3) {
                                    // The reported address is the packet's sender, not the host
                                    // part of the first field, which is only split to reach the
                                    // port.
                                    String hostAddress = datagramPacket.getAddress().getHostAddress();
                                    String[] hostPort = fields[0].split(":");
                                    if (hostPort.length >= 2) {
                                        // A reply with a non-numeric port is skipped; listening
                                        // goes on.
                                        int port;
                                        try {
                                            port = Integer.parseInt(hostPort[1]);
                                        } catch (NumberFormatException e) {
                                            continue;
                                        }
                                        // Ports of zero or below are dropped without a callback.
                                        if (port > 0) {
                                            if (!deviceList.isStopped()) {
                                                if (deviceList.listener != null) {
                                                    if (fields[2].equals("0")) {
                                                        ((DiscoveryListener) deviceList.listener).onRemoved(fields[1]);
                                                    } else {
                                                        ((DiscoveryListener) deviceList.listener).onFound(port, hostAddress, fields[1]);
                                                    }
                                                }
                                            } else {
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            default:
                DeviceList scanner = owner;
                InetAddress broadcastAddress = null;
                try {
                    // A missing or unresolvable preference leaves broadcastAddress null, and that
                    // turns off the broadcast sends below.
                    broadcastAddress = InetAddress.getByName(AppController.instance.prefs.getString("pre_broadcast_address", "255.255.255.255"));
                } catch (Exception ignored) {
                }
                int deviceListState;
                synchronized (scanner.lock) {
                    deviceListState = scanner.state;
                }
                while (deviceListState != 3) {
                    try {
                        int port = 5895;
                        // Each round sends to ports 5895 through 5902. Each send has its own try,
                        // so one failed port or address does not stop the others.
                        for (int i = 0; i < 8; port++, i++) {
                            if (scanner.targetAddress != null) {
                                try {
                                    DatagramSocket datagramSocket = scanner.socket;
                                    byte[] payload = scanner.payload;
                                    DatagramPacket datagramPacket = new DatagramPacket(payload, payload.length, scanner.targetAddress, port);
                                    datagramSocket.send(datagramPacket);
                                } catch (Exception ignored) {
                                }
                            }
                            if (broadcastAddress != null) {
                                try {
                                    DatagramSocket datagramSocket = scanner.socket;
                                    byte[] payload = scanner.payload;
                                    datagramSocket.send(new DatagramPacket(payload, payload.length, broadcastAddress, port));
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        // Preset to 3 so that, if the wait or the lock throws before state is read
                        // again, the outer loop ends.
                        deviceListState = 3;
                        synchronized (scanner.lock) {
                            // In state 1 the loop waits up to 5 seconds or until notified. State 2
                            // starts a new round at once and is reset to 1, and state 3 ends the
                            // loop.
                            if (scanner.state == 1) {
                                scanner.lock.wait(5000);
                            }
                            deviceListState = scanner.state;
                            if (deviceListState == 2) {
                                scanner.state = 1;
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // A round started through state 2 tries to resolve a target address if none is
                    // set yet, so later rounds also send directly to it.
                    if (deviceListState == 2 && scanner.targetAddress == null) {
                        scanner.targetAddress = AddressResolver.resolveAddress();
                    }
                }
                return;
        }
    }
}
