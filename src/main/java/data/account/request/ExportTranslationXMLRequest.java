/*
 * Prepares a web-service call to the server's Account/ExportTranslationXML endpoint, sending the
 * lang_clsid_deft value from the shared Session, with a SingleStringParser that reads the reply as
 * one String.
 */
package data.account.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class ExportTranslationXMLRequest extends WSRequest<String> {

    public ExportTranslationXMLRequest() {
        try {
            this.parser = new SingleStringParser();
            String hostname = Session.getInstance().getHostname();
            int portWS = Session.getInstance().getPortWS();
                this.url = new URL(String.format("%s%s%s%s%s%s",
                        "https://",
                        hostname,
                        ":",
                        portWS,
                        "/DomoBox/Account/ExportTranslationXML?lang_clsid=",
                        Session.getInstance().getLang_clsid_deft()
                ));
        } catch (MalformedURLException ignore) {
            // A malformed URL means this.url is not assigned here, yet the object is still built
            // and no error reaches the caller.
            return;
        }
    }


}
