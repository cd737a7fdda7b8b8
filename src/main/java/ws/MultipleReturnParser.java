/*
 * Parses SOAP responses holding several return elements into a list, with one entry per return
 * element decoded by a subclass. A static pool shared by all instances lends the pull parsers.
 * Each parse call checks one out, turns namespace processing off so tags keep their prefixes,
 * reads the list, then closes the input and checks the parser back in. The parser field holds the
 * one in use and is overwritten by every call.
 */
package ws;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class MultipleReturnParser<E extends Object> implements  IParser<ArrayList<E>>{

	/**
	 * Pooled parsers always pass validation and expiry does nothing, so the pool only discards
	 * parsers idle for more than 30 seconds.
	 */
	static ObjectPool<XmlPullParser> parserPool;
	static {
		// Static initialisation
		if(parserPool == null){
			parserPool = new ObjectPool<XmlPullParser>() {
	
				@Override
				protected XmlPullParser create() {
					return Xml.newPullParser();
				}
	
				@Override
				public void expire(XmlPullParser parser) {}
	
				@Override
				public boolean validate(XmlPullParser parser) {
					return true;
				}
			};
		}
	}
	XmlPullParser parser;
	
	@Override
	public ArrayList<E> parse(InputStream stream) throws XmlPullParserException, IOException {
		try{
			parser = parserPool.checkOut();
			if(parser.getFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES)){
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			}
			// A null encoding lets the parser take the encoding from the XML declaration or its
			// default.
			parser.setInput(stream, null);
			return readList(parser);
		}finally{
			stream.close();
			if(parser != null ) {
				// The stream is detached before check-in so a pooled parser keeps no reference to
				// it.
				parser.setInput(null);
				parserPool.checkIn(parser);
			}
		}
	}

  
	@Override
	public ArrayList<E> parse(Reader reader) throws XmlPullParserException, IOException {
		try{
			parser = parserPool.checkOut();
			if(parser.getFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES)){
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			}
			parser.setInput(reader);
			return readList(parser);
		}finally {
			reader.close();
			if(parser != null ) parserPool.checkIn(parser);			
		}
	}
	
	public ArrayList<E> readList(XmlPullParser parser) throws XmlPullParserException, IOException{
		// Stops at the first end tag met while scanning, so readElement must consume its element
		// through the closing return tag. A failure in one element is logged and skipped, keeping
		// the others; a socket timeout also calls WSRequest.finishByException.
		ArrayList<E> result = new ArrayList<E>(20);
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("return")) {
				try{
					result.add(readElement(parser));
				}
				catch (SocketTimeoutException e) {
					e.printStackTrace();
					WSRequest.finishByException();
				}
				catch (Exception e){
					e.printStackTrace();
				}
				catch (Error e){
					e.printStackTrace();
				}
			}
			eventType = parser.next();
		}
		return result;
	}
	
	
	public abstract E readElement(XmlPullParser parser) throws XmlPullParserException, IOException;

}
