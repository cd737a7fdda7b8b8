/*
 * Builds a request whose parser, CheckVersionParser, turns the reply into an Integer version, sent
 * to a fixed update address with the caller's key as the only query value.
 */
package com.belritix.designstudiolib.model.requests.demo;

import com.belritix.designstudiolib.parsers.XML.coreServices.CheckVersionParser;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetDEMOVersion extends WSRequest<Integer>
{
    public WSGetDEMOVersion(String key)
    {
        try
        {
            this.parser = new CheckVersionParser();
            String version_url = "https://update.vendor.example:9443/LDWS/Demo/GetVersion?key=";
            // A single %s returns the joined text unchanged, so the URL is the fixed address
            // followed directly by the key.
            this.url = new URL(String.format("%s", version_url+key));
        }
        catch (MalformedURLException e)
        {

        }
    }
}
