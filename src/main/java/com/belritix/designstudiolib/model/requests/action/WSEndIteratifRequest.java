/*
 * Prepares a request that ends an iterative action: the constructor picks the one-action result
 * parser and builds the endpoint URL from the shared Session's host, web-service port and session
 * key.
 */
package com.belritix.designstudiolib.model.requests.action;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.parsers.XML.coreServices.ExecuteOneActionParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSEndIteratifRequest extends WSRequest<Boolean> {
    public WSEndIteratifRequest(DesignStudioApplication application, String actionKey) {
        super();
        try {
            this.parser = new ExecuteOneActionParser();
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s","https://", Session.getInstance().getHostname(), ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Action/EndIteratif?id=",actionKey,"&session_key=",Session.getInstance().getSessionKey()
            ));

        } catch (MalformedURLException e) {}
    }
}
