// Box stand-in: the IP cameras the box lists. Each answers an MJPEG stream over HTTP
// (multipart/x-mixed-replace) of plain frames drawn here (shapes only, no fonts), behind the camera's Basic login, and a
// single JPEG at /camera/<key>.jpg. A camera that turns (BoxCameraPtz) takes its PTZ commands at
// /camera/<key>/ptz?move=up|down|left|right, and ?preset=<n> for its presets (BoxCameraPreset).
package standin.box;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Camera {

    static final String BOUNDARY = "standinframe";
    /** Frames sent per stream before it ends; the app reconnects when it wants more. */
    static final int FRAMES_PER_STREAM = 300;

    private final HttpServer server;
    private final Model model;

    public Camera(Model model, int port) throws IOException {
        this.model = model;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/camera/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-camera");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring("/camera/".length());
            boolean ptz = name.endsWith("/ptz");
            int dot = name.lastIndexOf('.');
            String key = ptz ? name.substring(0, name.length() - "/ptz".length()) : dot > 0 ? name.substring(0, dot) : name;
            Map<String, String> cam = model.t.first("DEMOCamera", "key", key);
            if (cam == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String expected = "Basic " + Base64.getEncoder().encodeToString((cam.get("login") + ":" + cam.get("password")).getBytes(StandardCharsets.UTF_8));
            if (cam.get("login") != null && !expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"camera\"");
                ex.sendResponseHeaders(401, -1);
                return;
            }
            if (ptz) {
                // a PTZ command turns the camera one step (up to its limit), where a camera turns
                Map<String, String> position = model.t.first("BoxCameraPtz", "CameraKey", key);
                String query = ex.getRequestURI().getQuery();
                String move = query == null ? "" : query.replace("move=", "");
                // a preset turns the camera to the position stored in it
                Map<String, String> preset = model.t.first("BoxCameraPreset", "CameraKey", key, "Preset", move.replace("preset=", ""));
                if (position != null && preset != null && move.startsWith("preset=")) {
                    position.put("Pan", preset.get("Pan"));
                    position.put("Tilt", preset.get("Tilt"));
                    ex.sendResponseHeaders(200, -1);
                    return;
                }
                if (position == null || !(move.equals("up") || move.equals("down") || move.equals("left") || move.equals("right"))) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                String axis = move.equals("up") || move.equals("down") ? "Tilt" : "Pan";
                int step = move.equals("up") || move.equals("right") ? 1 : -1;
                int max = Integer.parseInt(position.get("MaxStep"));
                position.put(axis, String.valueOf(Math.max(-max, Math.min(max, Integer.parseInt(position.get(axis)) + step))));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            if (name.endsWith(".jpg")) {
                byte[] jpeg = frame(cam.get("label"), 0);
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, jpeg.length);
                ex.getResponseBody().write(jpeg);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
            ex.sendResponseHeaders(200, 0);
            OutputStream out = ex.getResponseBody();
            for (int i = 0; i < FRAMES_PER_STREAM; i++) {
                byte[] jpeg = frame(cam.get("label"), i);
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // viewer went away
        } finally {
            ex.close();
        }
    }

    /** A plain frame: a coloured block that moves with the frame number over a dark background. */
    static byte[] frame(String label, int n) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(40, 60, 90));
        g.fillRect(0, 0, 320, 240);
        g.setColor(new Color(230, 160, 40));
        g.fillRect((n * 8) % 320, 150, 60, 40);
        // one light square per camera-name letter, so each camera looks different without fonts
        g.setColor(Color.WHITE);
        int letters = label == null ? 1 : label.length();
        for (int i = 0; i < letters; i++) {
            g.fillRect(16 + i * 14, 30, 10, 10);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
