/*
 * Simple XML mapping of a language element: an id attribute and the inline list of translation
 * entries read from its code elements.
 */
package model.account;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "language")
public class Language {

    /* Fields */
    @Attribute
    private String id;

    /**
     * inline = true means the code elements sit directly under language, without a wrapping list
     * element.
     */
    @ElementList(name = "code", inline = true)
    private List<Translation> translation;

	/* Getters - Setters */

    public String getId() {
        return id;
    }

    public List<Translation> getTranslation() {
        return translation;
    }
}
