// Box stand-in: answers the app's LAN discovery probe (UDP multicast 229.51.0.13:51013) with the
// binary reply the app parses (header, then name, type, system, uuid and software type). It joins
// the group on the loopback interface only; the probe reaches it when the test or start command
// routes the group to loopback (see the README).
package standin.box;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Discovery {

    public static final String GROUP = "229.51.0.13";
    public static final int PORT = 51013;
    static final int REQUEST = 1;
    static final int RESPONSE = 2;

    private final MulticastSocket socket;
    private final Model model;

    public Discovery(Model model) throws IOException {
        this.model = model;
        NetworkInterface loopback = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
        socket = new MulticastSocket(PORT);
        socket.joinGroup(new InetSocketAddress(GROUP, PORT), loopback);
        if (!routedToLoopback()) {
            System.err.println("standin box: no route sends " + GROUP + " to lo, so the app's probe would leave this machine;"
                    + " run: ip route replace " + GROUP + "/32 dev lo src 127.0.0.1");
        }
        Thread thread = new Thread(this::loop, "standin-discovery");
        thread.setDaemon(true);
        thread.start();
    }

    private void loop() {
        byte[] buffer = new byte[256];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                byte[] reply = reply(in.getData(), in.getLength());
                if (reply != null) {
                    // the request carries the port to answer to; the sender's address is this machine
                    int h = in.getData()[0] & 0xFF;
                    int port = ((in.getData()[h + 1] & 0xFF) << 8) | (in.getData()[h + 2] & 0xFF);
                    if (port == 0) {
                        port = in.getPort();
                    }
                    try (java.net.DatagramSocket out = new java.net.DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                        out.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), port));
                    }
                }
            } catch (SocketException e) {
                // closed
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The response to a request of this box's software type, or null for anything else. */
    byte[] reply(byte[] data, int length) {
        // header: length (4), version, total length, type; request body: length, port (2), software type
        if (length < 4 || (data[0] & 0xFF) < 4 || (data[3] & 0xFF) != REQUEST) {
            return null;
        }
        int header = data[0] & 0xFF;
        Map<String, String> info = model.info();
        int softwareType = Integer.parseInt(info.get("SoftwareType"));
        int requested = length > header + 3 ? data[header + 3] & 0xFF : 1;
        if (requested != softwareType) {
            return null;
        }
        byte[] name = info.get("Name").getBytes(StandardCharsets.UTF_8);
        byte[] uuid = info.get("Uuid").getBytes(StandardCharsets.UTF_8);
        int bodyLength = 6 + name.length + uuid.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(4);
        out.write(1);
        out.write(bodyLength + 4);
        out.write(RESPONSE);
        out.write(bodyLength);
        out.write(name.length);
        out.write(name, 0, name.length);
        out.write(Integer.parseInt(info.get("BoxType")));
        out.write(Integer.parseInt(info.get("System")));
        out.write(uuid.length);
        out.write(uuid, 0, uuid.length);
        out.write(softwareType);
        return out.toByteArray();
    }

    /** Whether the kernel's routing table sends the discovery group to the loopback interface (Linux). */
    static boolean routedToLoopback() {
        try {
            for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get("/proc/net/route"))) {
                String[] f = line.trim().split("\\s+");
                // 229.51.0.13 is 0D0033E5 in the table's little-endian hex; 224.0.0.0/4 is 000000E0/000000F0
                if (f.length > 7 && f[0].equals("lo") && (f[1].equals("0D0033E5") || (f[1].equals("000000E0") && f[7].equals("000000F0")))) {
                    return true;
                }
            }
        } catch (IOException | RuntimeException e) {
            // not Linux: nothing to check
        }
        return false;
    }

    public void stop() {
        socket.close();
    }
}
