/*
 * Builds HttpURLConnection objects for the web services: SOAP POST requests whose envelope is
 * derived from the URL path, multipart image uploads, and plain GETs. It also has helpers that
 * open the response or error body, decoding gzip when the server declares it. The POST builders
 * write the body before returning, so callers only read the response. Timeouts above 1000 ms are
 * used as given; any smaller value, including 0, falls back to 30 seconds.
 */
package ws;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionFactory {

    private static final int HTTP_TIMEOUT_MS = 30000;

    /**
     * Construct an HTTP Connection from the specified URL and ws_data
     */
    public static HttpURLConnection getConnection(URL url, String method, String ws_data, int timeout) throws IOException {
        // Only the exact string "POST" builds a SOAP request; anything else, including null, opens
        // an HTTPS GET and ws_data is ignored.
        if ("POST".equals(method)) {
            return getConnection(url, ws_data, timeout);
        } else {
            return getConnection(url, timeout);
        }
    }

    /**
     * Construct an HTTP Connection from the specified URL and ws_data
     */
    public static HttpURLConnection getConnection(URL url, String method, String ws_data) throws IOException {
        // Same dispatch with timeout 0, which the builders replace with the 30-second default.
        if ("POST".equals(method)) {
            return getConnection(url, ws_data, 0);
        } else {
            return getConnection(url, 0);
        }
    }

    /**
     * Construct an HTTP Connection from the specified URL and ws_data
     */
    public static HttpURLConnection getConnection(URL url, String ws_data, int timeout) throws IOException {
        // The body element is named after the last path segment, and the service segment is read
        // from index 9 up to the next slash. A path like /abcdefg/Hue/setLight yields element
        // ns2:setLight and service Hue. If no slash follows index 9, indexOf returns -1 and
        // substring throws StringIndexOutOfBoundsException.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        if (timeout > 1000) {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        } else {
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
        }
        connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
        connection.setUseCaches(false);

        // SOAP envelope: the operation is the last path segment, the namespace comes from the service path segment
        String envelopeStart, envelopeEnd;
        envelopeStart = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">";
        envelopeStart += "<soap:Body><ns2:" + url.getPath().substring(url.getPath().lastIndexOf("/") + 1, url.getPath().length()) + " ";
        // The listed service segments map to fixed namespace names, with History mapped to Histo.
        // Any other segment is placed directly into the default namespace.
        if (url.getPath().substring(9, url.getPath().indexOf("/", 9)).equals("Action")) {
            envelopeStart += "xmlns:ns2=\"http://" + "Actions" + ".ws.hubsystem.example/\">";
        } else if (url.getPath().substring(9, url.getPath().indexOf("/", 9)).equals("TelleTorXxd")) {
            envelopeStart += "xmlns:ns2=\"http://" + "TelleTorXxd" + ".ws.hubservices.example/\">";
        } else if (url.getPath().substring(9, url.getPath().indexOf("/", 9)).equals("History")) {
            envelopeStart += "xmlns:ns2=\"http://" + "Histo" + ".ws.hubservices.example/\">";
        } else if (url.getPath().substring(9, url.getPath().indexOf("/", 9)).equals("Hue")) {
            envelopeStart += "xmlns:ns2=\"http://" + "Hue" + ".ws.hubservices.example/\">";
        } else if (url.getPath().substring(9, url.getPath().indexOf("/", 9)).equals("MultiRoomCommun")) {
            envelopeStart += "xmlns:ns2=\"http://" + "MultiRoomCommun" + ".ws.hubservices.example/\">";
        } else {
            envelopeStart += "xmlns:ns2=\"http://" + url.getPath().substring(9, url.getPath().indexOf("/", 9)) + ".ws.hubsystem.example/\">";
        }
        // The closing tag repeats the operation name so the body element is balanced.
        envelopeEnd = "</ns2:" + url.getPath().substring(url.getPath().lastIndexOf("/") + 1, url.getPath().length()) + ">";
        envelopeEnd += "</soap:Body></soap:Envelope>";

        connection.setDoOutput(true);

        // ws_data is inserted unchanged between the tags, so it must already be well-formed XML
        // for the operation's children. Writing to the output stream sends the request, so the
        // method, timeouts and headers must be set before this line.
        connection.getOutputStream().write((envelopeStart + ws_data + envelopeEnd).getBytes());

        return connection;
    }


    /**
     * Multipart POST uploading an image together with its session and picture keys.
     */
    public static HttpURLConnection getConnection(URL url, String session_key, String size_dtyp,
                                                  String base_picture_key, byte[] content, int timeout) throws IOException {
        // Fixed boundary string; the upload fails to split correctly if the image bytes or field
        // values contain it.
        final String BOUNDARY = "--------------======-------------------AaB03x";
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        if (timeout > 1000) {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        } else {
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
        }
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        connection.setUseCaches(false);
        // Every part after the first starts with CRLF, then "--" and the boundary, as
        // multipart/form-data requires.
        String crlf_boundary = "\r\n" + "--" + BOUNDARY;

        // Three text fields, then the headers of the file part. Field values are inserted
        // unescaped, and the file part declares the image byte count as its length.
        String localPart = "--" + BOUNDARY + "\r\n" + "Content-Disposition: form-data; name=\"session_key\"\r\n\r\n" + session_key
                + crlf_boundary + "\r\n" + "Content-Disposition: form-data; name=\"size_dtyp\"\r\n\r\n" + size_dtyp
                + crlf_boundary + "\r\n" + "Content-Disposition: form-data; name=\"base_picture_key\"\r\n\r\n" + base_picture_key
                + crlf_boundary + "\r\n" + "Content-Disposition: form-data; name=\"Filedata\"; filename=\"image.png\"\r\n" + "Content-Transfer-Encoding: binary\r\n" + "Content-Length: " + content.length + "\r\n" + "Content-Type: application/octet-stream\r\n\r\n";
        byte[] data_start = localPart.getBytes();

        // The closing delimiter adds "--" after the last boundary to end the multipart body.
        byte[] data_end = (crlf_boundary + "--" + "\r\n").getBytes();
        // The buffer is sized exactly to the three pieces, so array() holds only the body: for
        // example, 180 header bytes, a 2048-byte image and a 50-byte end make 2278 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(data_start.length + content.length + data_end.length);
        buffer.put(data_start);
        buffer.put(content);
        buffer.put(data_end);
        connection.setDoOutput(true);
        connection.getOutputStream().write(buffer.array());

        return connection;
    }

    /**
     * The result is cast to HttpsURLConnection, so the URL must use https; an http URL throws
     * ClassCastException. Every non-POST call through the dispatching overloads ends here.
     */
    public static HttpsURLConnection getConnection(URL url, int timeout) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        if (timeout > 1000) {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
        } else {
            connection.setConnectTimeout(HTTP_TIMEOUT_MS);
            connection.setReadTimeout(HTTP_TIMEOUT_MS);
        }
        connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * Plain GET with fixed 30-second timeouts; casting to HttpURLConnection accepts both http and
     * https URLs.
     */
    public static HttpURLConnection getHTTPConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(HTTP_TIMEOUT_MS);
        connection.setReadTimeout(HTTP_TIMEOUT_MS);
        connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
        connection.setUseCaches(false);
        return connection;
    }

    /**
     * The body is wrapped in GZIPInputStream only when Content-Encoding equals gzip, ignoring
     * case. Reading the header first makes the connection send the request and receive the
     * response headers.
     */
    public static BufferedInputStream getInputStream(URLConnection connection) throws SocketException, IOException {
        String contentEncoding = connection.getHeaderField("Content-Encoding");
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
            return new BufferedInputStream(new GZIPInputStream(connection.getInputStream()));
        } else {
            return new BufferedInputStream(connection.getInputStream());
        }
    }

    /**
     * Same gzip rule applied to the error body, which is read after a failing status.
     */
    public static BufferedInputStream getErrorStream(HttpURLConnection connection) throws IOException {
        String contentEncoding = connection.getHeaderField("Content-Encoding");
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip")) {
            return new BufferedInputStream(new GZIPInputStream(connection.getErrorStream()));
        } else {
            return new BufferedInputStream(connection.getErrorStream());
        }
    }
}
