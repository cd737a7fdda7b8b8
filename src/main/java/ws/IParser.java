/*
 * Contract for parsers that turn an XML byte stream or character reader into a result of type E.
 */
package ws;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParserException;

public interface IParser<E> {
	E parse(InputStream stream) throws XmlPullParserException, IOException;
	E parse(Reader reader) throws XmlPullParserException, IOException;
}
