// Box stand-in: the box's TCP push socket. Every connected app gets each notification as a
// 4-byte big-endian length followed by the XML (<State .../>, <Alert .../>, <Refresh .../>...).
package standin.box;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {

    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();

    public PushServer(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    clients.add(s);
                    // the app sends nothing: a read ending means the app closed the socket
                    Thread reader = new Thread(() -> {
                        try {
                            while (s.getInputStream().read() >= 0) {
                                // ignored
                            }
                        } catch (IOException ignored) {
                        }
                        clients.remove(s);
                        close(s);
                    }, "standin-push-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "standin-push");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public int clientCount() {
        return clients.size();
    }

    public void send(String xml) {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        for (Socket s : clients) {
            try {
                synchronized (s) {
                    DataOutputStream out = new DataOutputStream(s.getOutputStream());
                    out.writeInt(bytes.length);
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                clients.remove(s);
                close(s);
            }
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            close(s);
        }
        clients.clear();
    }
}
