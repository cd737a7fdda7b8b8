/*
 * Collects the name and value attributes of every Arg element in an XML document into a list of
 * ActionParameterData. readList walks the whole document and hands each Arg start tag to
 * readElement. readElement reads that tag's attributes and then advances to the matching Arg end
 * tag. It leaves the parser there, and readList's own next call moves past it.
 */
package data.action.request;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import model.action.ActionParameterData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class ActionParameterDataParser extends MultipleReturnParser<ActionParameterData> implements Serializable {



    @Override
    public ArrayList<ActionParameterData> readList(final XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<ActionParameterData> list = new ArrayList<ActionParameterData>();
        // Moves off the event the parser stands on at entry, so that event is never tested as an
        // Arg tag.
        parser.next();
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Arg")){
                try {
                    // Any Exception or Error from one element is printed and that element is
                    // dropped; the scan carries on with the following events.
                    list.add(readElement(parser));
                }catch(Exception e){
                    e.printStackTrace();
                }catch(Error b){
                    b.printStackTrace();
                }


            }
            parser.next();
        }
        return list;
    }

    @Override
    public ActionParameterData readElement(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // We return a parameter data structure
        ActionParameterData action = new ActionParameterData();

        while(parser.getEventType() != XmlPullParser.END_DOCUMENT && !(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals("Arg"))) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // Only the Arg tag itself is read. It is the current event on entry, so its
                // attributes are taken on the first pass, and attributes other than name and value
                // are ignored.
                if(parser.getName().equals("Arg")) {
                    // We have an Arg (name=value)

                    // name and value are in the get attribute
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("name")) {
                            // the name of the attribute
                            action.name = parser.getAttributeValue(i);
                        } else if (parser.getAttributeName(i).equals("value")) {
                            // the "value" of the property
                            action.value = parser.getAttributeValue(i);
                        }
                    }

                }
            }
            parser.next();
        }

        return action;
    }

}
