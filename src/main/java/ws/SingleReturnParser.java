/*
 * Parses an XML reply into one value. Each parse call borrows an XmlPullParser from a static pool
 * shared by all subclasses and turns namespace processing off. It then feeds in the input, and
 * readElement moves to the first <return> start tag before handing the parser to the subclass's
 * read. finally blocks close the input and give the parser back to the pool.
 */
package ws;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SingleReturnParser<E> implements IParser<E> {

    XmlPullParser parser;

    public E parse(InputStream is)
            throws XmlPullParserException, IOException {
        try{
            parser = parserPool.checkOut();
            // With namespace processing off, getName reports a prefixed tag such as ns:return with
            // its prefix, so only an unprefixed return tag matches.
            if (parser.getFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES)) {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            }
            parser.setInput(is, null);
            return readElement(parser);
        } finally {
            is.close();
            if(parser != null){
                // Detaches the closed stream before the parser goes back to the pool for reuse.
                parser.setInput(null);
                parserPool.checkIn(parser);
            }
        }
    }

    public E parse(Reader reader) throws XmlPullParserException, IOException {
        try{
            parser = parserPool.checkOut();
            if (parser.getFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES)) {
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            }
            parser.setInput(reader);
            return readElement(parser);
        }
        finally {
            reader.close();
            if(parser != null) {
                parserPool.checkIn(parser);
            }
        }
    }

    static ObjectPool<XmlPullParser> parserPool;
    static
    {
        if (parserPool == null)
        {
            parserPool = new ObjectPool<XmlPullParser>() {
                protected XmlPullParser create() {
                    return Xml.newPullParser();
                }

                // Every pooled parser is accepted for reuse, and nothing is done when one expires.
                public boolean validate(XmlPullParser o) {
                    return true;
                }

                public void expire(XmlPullParser o) {
                }
            };
        }
    }

    // Reads the content that follows the first <return> start tag
    public E readElement(XmlPullParser parser)
            throws XmlPullParserException,IOException {
        while(parser.next()!=XmlPullParser.END_DOCUMENT){
            if(parser.getEventType() == XmlPullParser.START_TAG){
                if(parser.getName().equals("return")) {
                    // Steps once past the start tag, so read begins on the event inside it: for
                    // <return>42</return> that is the text event 42. If the document ends without
                    // a return tag, the method returns null.
                    parser.next();
                    return read(parser);
                }
            }
        }
        return null;
    }

    abstract public E read(XmlPullParser parser)
            throws XmlPullParserException, IOException;
}
