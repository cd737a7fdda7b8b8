/*
 * Serialises the ExecuteActionUserList payload as three key strings followed by one repeated
 * actions element for each action identifier. The constructor converts the caller's plain string
 * list into Actions wrappers, so each string is written as the text of its own element.
 */
package net.gartania.action.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Data dans les requêtes du webservice SOAP Action
 *
 * Pour exécuter une liste d'actions.
 */
@NamespaceList(
        {
                @Namespace(prefix = "ns1", reference = "http://Actions.ws.vendor.example/"),
                @Namespace(prefix = "ns2", reference = "http://Actions.ws.vendor.example/")
        }
)
@Root(name = "ns2:ExecuteActionUserList")
public class ExecuteActionUserListSOAPRequestData {

    // Every key is optional, so a null key is simply left out of the XML instead of causing a
    // serialisation error.
    @Element(name = "session_key", required = false)
    private String session_key;

    @Element(name = "site_key", required = false)
    private String site_key;

    @Element(name = "user_key", required = false)
    private String user_key;

    // inline = true drops any wrapping list element. For example, actions a and b become two
    // sibling actions elements rather than one container holding both.
    @ElementList(inline = true, name = "actions", required = false)
    private List<Actions> actions;

    public ExecuteActionUserListSOAPRequestData(String session_key, String site_key, String user_key, List<String> actions)
    {
        this.session_key = session_key;
        this.site_key = site_key;
        this.user_key = user_key;

        // A null list leaves the field null, and because the element is optional nothing is
        // written for it.
        if(actions != null)
        {
            this.actions = new ArrayList<>();
            // Each string becomes its own wrapper in the caller's order, including duplicates and
            // nulls. No getter or setter exists for this list, so only the constructor can fill
            // it.
            for(String action : actions)
            {
                this.actions.add(new Actions(action));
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

    public String getUser_key() {
        return user_key;
    }

    public void setUser_key(String user_key) {
        this.user_key = user_key;
    }


    // The root name actions gives each inline entry its element name. @Text makes the string the
    // element's content instead of a child element.
    @Root(name = "actions")
    public static class Actions {

        @Text
        private String actions;

        public Actions(String actions)
        {
            this.actions = actions;
        }

    }

}
