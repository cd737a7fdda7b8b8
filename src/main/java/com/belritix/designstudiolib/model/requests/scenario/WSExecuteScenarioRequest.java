/*
 * Prepares a request that runs one scenario by key, with SingleStringParser reading the reply as a
 * plain String. There is no demo check, so the URL is always built. It carries scenarioKey with
 * the Session site, user and session keys, and uses the Session host and port as they stand when
 * the constructor runs.
 */
package com.belritix.designstudiolib.model.requests.scenario;

import com.belritix.designstudiolib.core.DesignStudioApplication;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSExecuteScenarioRequest extends WSRequest<String> {
    public WSExecuteScenarioRequest(DesignStudioApplication application, String scenarioKey) {
        try {
            parser = new SingleStringParser();
            // The twelve arguments fill the twelve %s slots in order, so a scenarioKey of "s1"
            // yields "?scenario_key=s1&site_key=" followed by the site key.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Scenario/ExecuteScenario?scenario_key=",
                    scenarioKey,
                    "&site_key=",
                    Session.getInstance().getSiteKey(),
                    "&user_key=",
                    Session.getInstance().getUserKey(),
                    "&session_key=",
                    Session.getInstance().getSessionKey()));
        } catch (MalformedURLException ignored) {
        }
    }
}
