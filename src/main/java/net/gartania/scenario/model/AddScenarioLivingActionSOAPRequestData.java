/*
 * Holds the fields of an AddScenarioLivingAction request, which Simple XML writes as child
 * elements of the ns2-prefixed root; both prefixes map to the same namespace. The constructor
 * copies the scalar arguments and turns each target key string into its own target_keys element.
 * Getters and setters then let single fields change before serialising. Every element is optional,
 * so null strings are left out of the output.
 */
package net.gartania.scenario.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@NamespaceList({@Namespace(reference = "http://Scenario.ws.domobox.com/", prefix = "ns1"), @Namespace(reference = "http://Scenario.ws.domobox.com/", prefix = "ns2")})
@Root(name = "ns2:AddScenarioLivingAction")
public class AddScenarioLivingActionSOAPRequestData {
    @Element(name = "session_key", required = false)
    private String session_key;

    @Element(name = "site_key", required = false)
    private String site_key;

    @Element(name = "scenario_key", required = false)
    private String scenario_key;

    @Element(name = "living_action_clsid", required = false)
    private String living_action_clsid;

    @Element(name = "data", required = false)
    private String data;

    // As a primitive int, offset can never be null and is always written, even when it is zero.
    @Element(name = "offset", required = false)
    private int offset;

    // Inline list: each key becomes a sibling target_keys element with no wrapping list element,
    // so the keys a and b give two target_keys elements in a row.
    @ElementList(name = "target_keys", inline = true, required = false)
    private List<Target_keys> target_keys;

    public AddScenarioLivingActionSOAPRequestData(String sessionKey, String siteKey, String scenarioKey, String livingActionClsid, List<String> targetKeys, String data, int offset) {
        this.session_key = sessionKey;
        this.site_key = siteKey;
        this.scenario_key = scenarioKey;
        this.living_action_clsid = livingActionClsid;
        this.data = data;
        this.offset = offset;

        // A null key list leaves the field null, so no target_keys element is written; an empty
        // list also writes none. The list is built here, so later changes to the caller's list
        // don't reach it.
        if (targetKeys != null) {
            this.target_keys = new ArrayList<>();
            for (String targetKey : targetKeys) {
                this.target_keys.add(new Target_keys(targetKey));
            }
        }
    }

    public String getSession_key() {
        return session_key;
    }

    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }

    public String getSite_key() {
        return site_key;
    }

    public void setSite_key(String site_key) {
        this.site_key = site_key;
    }

    public String getScenario_key() {
        return scenario_key;
    }

    public void setScenario_key(String scenario_key) {
        this.scenario_key = scenario_key;
    }

    public String getLiving_action_clsid() {
        return living_action_clsid;
    }

    public void setLiving_action_clsid(String living_action_clsid) {
        this.living_action_clsid = living_action_clsid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    // Wraps one key so that it serialises as a target_keys element whose text is the key itself.
    @Root(name = "target_keys")
    public static class Target_keys {
        @Text
        private String target_keys;

        public Target_keys(String target_keys) {
            this.target_keys = target_keys;
        }
    }
}
