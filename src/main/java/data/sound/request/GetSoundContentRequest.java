/*
 * Builds a request that fetches a sound's content by key, read back as one string; in demo mode it
 * sets neither parser nor URL.
 */
package data.sound.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class GetSoundContentRequest extends WSRequest<String> {

    public GetSoundContentRequest(String key) {
        super();

        if (!Session.getInstance().isDemo()) {
            try {
                parser = new SingleStringParser();
                url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(),"/DomoBox/Sound/GetContent?session_key=", Session.getInstance().getSessionKey(), "&sound_key=", key));
            } catch (MalformedURLException ignored) {
            }
        }
    }
}
