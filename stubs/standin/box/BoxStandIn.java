// Box stand-in: the home-automation box the app drives. It serves the box's HTTPS web services at
// /DomoBox/<Service>/<Method> (GET queries and SOAP POSTs), its push socket, the LAN discovery
// reply and its cameras, all on loopback, from the small model in demo.sql and box.sql.
// Start: BoxStandIn.start() / stop() from a test, or standin.StandIn's main for the program.
package standin.box;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import standin.Pictures;
import standin.Tables;
import standin.Tls;

public class BoxStandIn {

    public interface Handler {
        /** The reply's content: zero or more <return> elements. */
        String handle(Soap.Call call) throws Soap.Fault;
    }

    /** Methods callable without a session key. */
    static final java.util.Set<String> OPEN = new java.util.HashSet<>(java.util.Arrays.asList(
            "CoreServices/CheckVersion", "CoreServices/CheckIPhoneVersion", "CoreServices/GetVersion",
            "Account/GetUUID", "Account/ExportTranslationXML", "Site/GetNameList", "User/GetNameList",
            "User/Login", "User/GetLanguageList", "User/SetUserPassword", "Device/GetCategoryLabel",
            "Widget/GetWidgetTypesDeftObjectList", "Widget/GetWidgetTypesObjectList", "Sound/GetContent",
            "Device/GetUnitObject"));

    public static final int DEFAULT_WS_PORT = 8443;
    public static final int DEFAULT_SOCKET_PORT = 8090;
    public static final int DEFAULT_CAMERA_PORT = 8081;

    private static BoxStandIn running;

    public final Model model;
    final Map<String, Handler> handlers = new HashMap<>();
    private final HttpsServer https;
    private final PushServer push;
    private final Camera camera;
    private Discovery discovery;

    /** Starts the box on the default ports (8443 web services, 8090 push, 8081 cameras, 51013 discovery). */
    public static synchronized BoxStandIn start() throws Exception {
        if (running == null) {
            running = new BoxStandIn(Integer.getInteger("standin.box.ws.port", DEFAULT_WS_PORT),
                    Integer.getInteger("standin.box.socket.port", DEFAULT_SOCKET_PORT),
                    Integer.getInteger("standin.box.camera.port", DEFAULT_CAMERA_PORT));
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public BoxStandIn(int wsPort, int socketPort, int cameraPort) throws Exception {
        model = new Model(Tables.dir());
        push = new PushServer(socketPort);
        model.push = push;
        camera = new Camera(model, cameraPort);
        try {
            discovery = new Discovery(model);
        } catch (IOException e) {
            System.err.println("standin box: no discovery reply (" + e + ")");
        }
        EntryServices.register(this);
        ProjectServices.register(this);
        DeviceServices.register(this);
        MediaServices.register(this);
        ScenarioServices.register(this);
        ScenarioServices.registerEditor(this);
        MultiroomServices.register(this);
        SonosServices.register(this);
        MeterServices.register(this);
        TyxalServices.register(this);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wsPort), 50);
        https.setHttpsConfigurator(Tls.configurator());
        https.createContext("/DomoBox/", this::serve);
        https.createContext("/", ex -> {
            // the box's own web page (EULA, update page): a plain page naming the box
            reply(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + Soap.esc(model.info().get("Name"))
                    + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-box");
            t.setDaemon(true);
            return t;
        }));
        https.start();
    }

    void on(String serviceMethod, Handler handler) {
        handlers.put(serviceMethod, handler);
    }

    public int wsPort() {
        return https.getAddress().getPort();
    }

    public int socketPort() {
        return push.port();
    }

    public int cameraPort() {
        return camera.port();
    }

    /** Sends a notification on the push socket, e.g. <Alert .../> or <Refresh .../>. */
    public void notify(String xml) {
        push.send(xml);
    }

    /** The box's push service stops: the connected apps lose their socket and cannot reconnect. */
    public void stopPush() {
        push.stop();
    }

    /** Someone presses the door-phone's bell: its call rings and the apps are told (<VISIO> push). */
    public void ring(String visioKey) {
        ProjectServices.ring(model, visioKey);
    }

    /** The box raises one of its alerts (DEMOAlert): logged, and pushed to the apps (<Alert> push). */
    public void alert(String alertKey) {
        ProjectServices.alert(model, alertKey);
    }

    public void close() {
        // answers under way are finished first (a second at most): the app reads a cut answer as endless XML
        https.stop(1);
        push.stop();
        camera.stop();
        if (discovery != null) {
            discovery.stop();
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String service = "Unknown";
        try {
            String[] parts = ex.getRequestURI().getPath().split("/");
            // /DomoBox/<Service>/<Method>
            if (parts.length < 4) {
                reply(ex, 404, "text/plain", new byte[0]);
                return;
            }
            service = parts[2];
            String method = parts[3];
            // a multipart upload is read byte for byte (ISO-8859-1), the posted XML as UTF-8
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = type != null && type.startsWith("multipart/");
            String body = new String(ex.getRequestBody().readAllBytes(), multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            Soap.Call call = new Soap.Call(service, method, ex.getRequestURI().getRawQuery(), body);
            if (service.equals("Picture") && call.p("picture_key") != null) {
                byte[] uploaded = model.uploads.get(call.p("picture_key"));
                reply(ex, 200, "image/png", uploaded != null ? uploaded : Pictures.png(call.p("picture_key"), call.p("dtyp", "BASE")));
                return;
            }
            Handler h = handlers.get(service + "/" + method);
            if (h == null) {
                throw new Soap.Fault("UNKNOWN");
            }
            String key = call.p("session_key");
            if (key != null || !OPEN.contains(service + "/" + method)) {
                call.session = model.session(key);
                if (call.session == null) {
                    throw new Soap.Fault("INVALID_SESSION");
                }
            }
            String content = h.handle(call);
            if (service.equals("Picture") && method.equals("UploadPicture")) {
                // the upload answers the new picture's key alone, as plain text
                reply(ex, 200, "text/plain; charset=utf-8", Soap.tag(content, "return").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String xml = Soap.envelope(service, responseName(method), content);
            reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        } catch (Soap.Fault f) {
            reply(ex, 500, "text/xml; charset=utf-8", Soap.fault(service, f.code).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/xml; charset=utf-8", Soap.fault(service, "SERVER_ERROR").getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The response element's name; the app's envelopes spell a few of them differently from the path. */
    static String responseName(String method) {
        if (method.equals("SetOffSet")) {
            return "SetOffset";
        }
        return method;
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
