/*
 * Uploads picture bytes to the web service with a POST and returns the response body as one
 * string. The constructor fixes the method and a URL that has no query string. getConnection hands
 * the session key, size_dtyp, base_picture_key and the bytes to ConnectionFactory, which opens the
 * connection. parse collapses the reply into a single string.
 */
package data.picture.request;

import data.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParserException;

import ws.ConnectionFactory;
import ws.SingleStringParser;
import ws.WSRequest;

public class UploadPictureRequest extends WSRequest<String> {

    /* --------------------------------------------------------------------- */
    /* Variables membres                                                     */
    /* --------------------------------------------------------------------- */

    protected String size_dtyp;
    protected String base_picture_key;
    protected byte[] content;

    /* --------------------------------------------------------------------- */
    /* Constructeur                                                          */
    /* --------------------------------------------------------------------- */

    public UploadPictureRequest(
        String size_dtyp,
        String base_picture_key,
        byte[] content) {

        super();

        // The upload URL carries no parameters. Every value reaches the server through the
        // getConnection override instead.
        this.httpMethod = "POST";
        this.size_dtyp = size_dtyp;
        this.base_picture_key = base_picture_key;
        // The caller's array itself is kept, not a copy, so changing it before the request runs
        // changes what is handed to ConnectionFactory.
        this.content = content;

        parser = new SingleStringParser();

        try {

            // The session key is not fixed here. getConnection reads it at connection time, so a
            // key replaced after construction is still the one sent.
            this.url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Picture/UploadPicture"));
        } catch (MalformedURLException e) {
        }
    }

    /* --------------------------------------------------------------------- */
    /* getConnection                                                         */
    /* --------------------------------------------------------------------- */

    @Override
    protected HttpURLConnection getConnection(int timeout) throws IOException {

        return ConnectionFactory.getConnection(
                url,
                Session.getInstance().getSessionKey(),
                size_dtyp,
                base_picture_key,
                content,
                timeout);
    }

    /* --------------------------------------------------------------------- */
    /* getConnection                                                         */
    /* --------------------------------------------------------------------- */

    @Override
    protected HttpURLConnection getConnection() throws IOException {

        // Forwards a timeout of 0 to the timed form, so both paths build the connection the same
        // way.
        return getConnection(0);
    }

    /* --------------------------------------------------------------------- */
    /* parse                                                                 */
    /* --------------------------------------------------------------------- */

    @Override
    public String parse(InputStream response) throws XmlPullParserException, IOException {

        // No charset is given, so the reader uses the platform default.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response));

        StringBuilder builder = new StringBuilder();
        String line;

        // readLine strips line terminators and nothing is added back. A body with lines "a" and
        // "b" therefore comes back as "ab", and an empty body gives an empty string.
        while ((line = bufferedReader.readLine()) != null) {
            builder.append(line);
        }

        return builder.toString();
    }
}
