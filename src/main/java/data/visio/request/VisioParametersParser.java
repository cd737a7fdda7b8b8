package data.visio.request;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * Reads the ring sound of a visiophone from its configuration (the XML that GetConfiguration
 * returns): the text of its sound_key element, wherever it stands. Returns null when the
 * configuration has no sound_key or an empty one.
 */
public class VisioParametersParser extends SingleReturnParser<String> {

    private static final String SOUND_KEY = "sound_key";

    @Override
    public String readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Stops at the first sound_key; later ones are not read.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && SOUND_KEY.equals(parser.getName())) {
                // Steps onto the element's content. For <sound_key/> this is END_TAG, and read
                // returns null.
                parser.next();
                return read(parser);
            }
        }
        return null;
    }

    @Override
    public String read(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.TEXT || parser.getText() == null) {
            return null;
        }
        // Whitespace-only text counts as empty.
        String soundKey = parser.getText().trim();
        return soundKey.isEmpty() ? null : soundKey;
    }
}
