/*
 * Reads one float from the value element inside a return element and returns 0.0 when no value
 * appears before the closing return tag.
 */
package ws;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetNetatmoMinMaxParser extends SingleReturnParser<Float>  {


  @Override
  public Float read(XmlPullParser parser) throws XmlPullParserException, IOException{
    String name = "";
    Float result = 0.0f;  
    int eventType = parser.getEventType();
    // Starts at the current event rather than the next, so the parser must already be inside the
    // return element. The last value element wins, and non-numeric text throws
    // NumberFormatException.
    while (eventType != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {      
        if(eventType == XmlPullParser.START_TAG) {
            name = parser.getName();
            eventType = parser.next();
            if (name.equals("value")) {
              result = Float.parseFloat(parser.getText());
            } 
        }
        else eventType = parser.next();
    }        
    return result;
  } 
  
}
