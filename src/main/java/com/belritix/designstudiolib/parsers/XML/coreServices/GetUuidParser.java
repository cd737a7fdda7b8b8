package com.belritix.designstudiolib.parsers.XML.coreServices;

import org.xml.sax.SAXException;

/**
 * Parser pour la réponse d'un web service.
 * <p>La réponse peut être un code d'erreur ou l'UUID.</p>
 */
public class GetUuidParser extends ServerResponseParser {

    private String uuid;

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // Overwritten at every closing tag. After parsing, it holds the text gathered since the
        // last opening tag, without surrounding whitespace.
        uuid = buffer.toString().trim();
    }

    public String getUuidResponse() {
        return uuid;
    }
}
