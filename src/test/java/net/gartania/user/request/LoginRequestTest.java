package net.gartania.user.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.OkHttpBuilder;
import net.ServiceFactory;
import net.rentarex.RequestResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Login as the app sends it (ServiceFactory's client, SOAP envelope parsing), against a local
 * server that answers with the SOAP text each test gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginRequestTest {

    private static final String ENVELOPE_START = "<?xml version='1.0' encoding='UTF-8'?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    private static final String ENVELOPE_END = "</soap:Body></soap:Envelope>";

    private HttpServer server;
    private int status;
    private String reply;
    private String query;

    @Before
    public void setUp() throws Exception {
        OkHttpBuilder.initUnsafeOkHttpClient(RuntimeEnvironment.getApplication());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            query = exchange.getRequestURI().getQuery();
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private RequestResponse login() {
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return LoginRequest.execute(ServiceFactory.getUserClient(baseUrl),
                new LoginRequest.LoginArgs("site-1", "user-1", "secret"));
    }

    @Test
    public void successfulLoginGivesTheSessionKey() {
        status = 200;
        reply = ENVELOPE_START
                + "<ns2:LoginResponse xmlns:ns2=\"http://Actions.ws.vendor.example/\">"
                + "<return>0123456789abcdef0123456789abcdef01234567</return>"
                + "</ns2:LoginResponse>" + ENVELOPE_END;

        RequestResponse response = login();

        assertTrue(response.isSuccessful());
        assertEquals("0123456789abcdef0123456789abcdef01234567", response.getValue());
        assertTrue(query.contains("site_key=site-1") && query.contains("user_key=user-1"));
    }

    @Test
    public void faultGivesItsErrorCode() {
        status = 500;
        reply = ENVELOPE_START
                + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>session</faultstring>"
                + "<detail><ns1:WSException xmlns:ns1=\"http://Actions.ws.vendor.example/\">"
                + "<errorCode>INVALID_SESSION</errorCode></ns1:WSException></detail>"
                + "</soap:Fault>" + ENVELOPE_END;

        RequestResponse response = login();

        assertFalse(response.isSuccessful());
        assertNull(response.getValue());
        assertEquals("INVALID_SESSION", response.getErrorCode());
        assertTrue(response.isInvalidSession());
    }
}
