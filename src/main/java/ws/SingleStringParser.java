/*
 * Returns the text of the event right after the first <return> start tag, such as its plain-text
 * content.
 */
package ws;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SingleStringParser extends SingleReturnParser<String> {
    @Override
    public String read(XmlPullParser parser) throws XmlPullParserException,
            IOException {
        return parser.getText();
    }
}
