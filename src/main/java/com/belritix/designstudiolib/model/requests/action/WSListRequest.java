/*
 * Prepares a request that lists item descriptors for a target key, using the host, port and keys
 * from the shared Session. In demo mode the constructor leaves the parser, URL and results
 * untouched.
 */
package com.belritix.designstudiolib.model.requests.action;

import com.belritix.designstudiolib.parsers.XML.action.GetListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.state.ItemDescriptor;

import ws.WSRequest;

public class WSListRequest extends WSRequest<ArrayList<ItemDescriptor>> {

    public WSListRequest(final String target, final String target_key) {
        if (!Session.getInstance().isDemo()) {
            try {
                parser = new GetListParser();

                // The target string is appended directly to the path: for example, a target of "X"
                // gives /DomoBox/Action/ListX.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(),
                        "/DomoBox/Action/List", target,
                        "?target_key=", target_key,
                        "&site_key=", Session.getInstance().getSiteKey(),
                        "&session_key=", Session.getInstance().getSessionKey()));
            } catch (final MalformedURLException e) {}
        }
    }
}
