package com.belritix.designstudiolib.parsers.XML.coreServices;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser pour la réponse d'un web service.
 * <p>La réponse peut être un code d'erreur ou l'UUID.</p>
 */
// -- Create the parser using SAX, we're interested in the error code or the UUID
public class ServerResponseParser extends DefaultHandler {

    private static final String RESULT_ERROR_CODE = "errorCode";
    public final static String INVALID_SESSION = "INVALID_SESSION";
    public final static String AUTHORIZATION_BY_PASS = "AUTHORIZATION_BY_PASS";
    public final static String OTHER = "OTHER";
    protected StringBuilder buffer;
    protected String errorCode;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // The buffer is reset only at opening tags. At a closing tag it holds all text since the
        // last opening tag, including text after a nested child.
        buffer = new StringBuilder();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // localName is empty unless the SAX parser is namespace aware. When several matching tags
        // are present, the last one closed sets errorCode.
        if (localName.equalsIgnoreCase(RESULT_ERROR_CODE)) {
            errorCode = buffer.toString();
        } else if (localName.equalsIgnoreCase("AUTHORIZATION_BY_PASS"))
            errorCode = buffer.toString();
        else if (localName.equalsIgnoreCase("OTHER"))
            errorCode = buffer.toString();
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        buffer.append(ch, start, length);
    }

    public String getErrorCode() {
        return errorCode;
    }
}
