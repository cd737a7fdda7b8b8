/*
 * Builds one VariableDescriptor from a single return element of a list reply. This is the
 * readElement hook of MultipleReturnParser, called with the XmlPullParser inside that element.
 * Only label and variable_key are taken; any other child tags are ignored, and a missing field
 * stays unset.
 */
package data.logique.request;

import java.io.IOException;

import model.logique.VariableDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetVariableObjectListParser extends MultipleReturnParser<VariableDescriptor> {

    public GetVariableObjectListParser()
    {

    }

    @Override
    public VariableDescriptor readElement(XmlPullParser p) throws XmlPullParserException, IOException {

        VariableDescriptor vd = new VariableDescriptor();
        String currentNode = null;

        // The loop advances until an end tag named return, matched case-insensitively. For
        // example, label Temp then variable_key V3 gives label "Temp" and key "V3". Non-whitespace
        // text goes to the last start tag seen, and the parser is left on the closing return tag.
        while (p.getEventType() != XmlPullParser.END_TAG || !p.getName().equalsIgnoreCase("return")) {
            if (p.getEventType() != XmlPullParser.END_TAG) {
                if (p.getEventType() == XmlPullParser.START_TAG)
                    currentNode = p.getName();
                else if (p.getEventType() == XmlPullParser.TEXT && currentNode != null && !p.isWhitespace()) {
                    if (currentNode.equals("label"))
                        vd.setLabel(p.getText());
                    else if (currentNode.equals("variable_key"))
                        vd.setVariable_key(p.getText());
                }
            }
            p.next();
        }

        return vd;
    }

}
