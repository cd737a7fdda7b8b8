/*
 * Pulls current weather and up to five daily forecasts out of a weather feed into one
 * WeatherChannelData. readElement skips ahead to the first start tag and hands off to read, which
 * walks the rest of the document event by event. Two flags track whether the walk is inside a
 * channel and inside an item. Tags under channel fill the temperature unit and the city, tags
 * under item fill the current condition and the forecasts, and a counter routes each forecast to
 * its numbered set of fields.
 */
package com.belritix.designstudiolib.parsers.XML.widget;

import com.belritix.designstudiolib.business.sensor.WeatherChannelData;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class WidgetMeteoParser extends
		SingleReturnParser<WeatherChannelData> {

	public WidgetMeteoParser() {
	}

	@Override
	public WeatherChannelData readElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// The initial value is overwritten by the first next() before use; the loop returns at the
		// first START_TAG, so any earlier events such as whitespace or processing instructions are
		// passed over.
		int tokenType = XmlPullParser.END_TAG;
		while ((tokenType = parser.next()) != XmlPullParser.END_DOCUMENT) {
			switch (tokenType) {
			case XmlPullParser.START_TAG:
				return read(parser);

			}
		}
		// Reached only when the document holds no start tag at all, so callers get null rather
		// than an empty WeatherChannelData.
		return null;
	}

	@Override
	public WeatherChannelData read(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// read begins at the parser's current event, so the START_TAG left by readElement is
		// examined itself; fields whose tags never appear keep whatever WeatherChannelData's
		// constructor gives them.
		WeatherChannelData MyChannel = new WeatherChannelData();
		// The flags scope the tag checks: units and location count only inside channel, while
		// condition and forecast count only inside an item that is itself inside channel.
		boolean channelParsed = false;
		boolean itemParsed = false;
		// Counts forecast tags seen so far: the first fills the fields ending in 1, the second
		// those ending in 2, and so on up to 5, while a sixth or later forecast matches no branch
		// and is dropped.
		int forecastDesired=0;
		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName() != null) {
				// Clearing the flag on the closing tag stops tags with the same names after the
				// block from being taken as data.
				if (channelParsed && parser.getName().equals("channel")) {
					channelParsed = false;
				} else if (itemParsed && parser.getName().equals("item")) {
					itemParsed = false;
				}
			} else if (parser.getEventType() == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// A channel tag switches channel scope on whatever the current state is.
				if (name.equals("channel")) {
					channelParsed = true;
				} else if (channelParsed) {

					if (name.equals("yweather:units")) {
						int attributesCount = parser.getAttributeCount();
						for (int i = 0; i < attributesCount; ++i) {
							if (parser.getAttributeName(i).equals("temperature")) {
								MyChannel.temperature_unit=parser.getAttributeValue(i);
							}
						}
						
					} else if (name.equals("yweather:location")) {
						int attributesCount = parser.getAttributeCount();
						for (int i = 0; i < attributesCount; ++i) {
							if (parser.getAttributeName(i).equals("city")) {
								MyChannel.location_city=parser.getAttributeValue(i);
							}
						}
					} else if (name.equals("item")) {
						itemParsed = true;
					} 
					else if (itemParsed) {

						if (name.equals("yweather:condition")) {

							int attributesCount = parser.getAttributeCount();
							for (int i = 0; i < attributesCount; ++i) {
								if (parser.getAttributeName(i).equals("code")) {
									// The condition code is spliced into a fixed image address,
									// e.g. code "28" gives an address ending in "28.gif"; the code
									// itself is not stored.
									MyChannel.picture_url="http://l.yimg.com/a/i/us/we/52/"+parser.getAttributeValue(i)+".gif";
									
								} else if ( parser.getAttributeName(i).equals("temp") ){
									                         
									MyChannel.temperature=parser.getAttributeValue(i);
									
								}
							}
							
						} 
						
						else if (name.equals("yweather:forecast")) {
							// Incremented before the attributes are read, so the first forecast
							// tag is number 1.
							forecastDesired++;
							int attributesCount = parser.getAttributeCount();
							for (int i = 0; i < attributesCount; ++i) {
							        // Each attribute pass tests all five counter values, but only
							        // the one equal to forecastDesired matches, so every attribute
							        // of one forecast lands in the same numbered fields.
							        if (forecastDesired==1){
									if (parser.getAttributeName(i).equals("code")) {
										MyChannel.picture_url1="http://l.yimg.com/a/i/us/we/52/"+parser.getAttributeValue(i)+".gif";
										
									} else if ( parser.getAttributeName(i).equals("date") ){
										MyChannel.date1=parser.getAttributeValue(i);			                        
										
									}else if ( parser.getAttributeName(i).equals("low") ){
										MyChannel.temperature_low1=parser.getAttributeValue(i);			                        
										
									} else if ( parser.getAttributeName(i).equals("high") ){
										MyChannel.temperature_high1=parser.getAttributeValue(i);			                        
										
									}
								}
							        if(forecastDesired==2){
						                     
									if (parser.getAttributeName(i).equals("code")) {
										MyChannel.picture_url2="http://l.yimg.com/a/i/us/we/52/"+parser.getAttributeValue(i)+".gif";
										
									} else if ( parser.getAttributeName(i).equals("date") ){
										MyChannel.date2=parser.getAttributeValue(i);			                        
										
									}else if ( parser.getAttributeName(i).equals("low") ){
										MyChannel.temperature_low2=parser.getAttributeValue(i);			                        
										
									} else if ( parser.getAttributeName(i).equals("high") ){
										MyChannel.temperature_high2=parser.getAttributeValue(i);			                        
										
									}
								}
							        if(forecastDesired==3){
						                      
									if (parser.getAttributeName(i).equals("code")) {
										MyChannel.picture_url3="http://l.yimg.com/a/i/us/we/52/"+parser.getAttributeValue(i)+".gif";
										
									} else if ( parser.getAttributeName(i).equals("date") ){
										MyChannel.date3=parser.getAttributeValue(i);			                        
										
									}else if ( parser.getAttributeName(i).equals("low") ){
										MyChannel.temperature_low3=parser.getAttributeValue(i);			                        
										
									} else if ( parser.getAttributeName(i).equals("high") ){
										MyChannel.temperature_high3=parser.getAttributeValue(i);			                        
										
									}
								}
							        if(forecastDesired==4){
						                      
									if (parser.getAttributeName(i).equals("code")) {
										MyChannel.picture_url4="http://l.yimg.com/a/i/us/we/52/"+parser.getAttributeValue(i)+".gif";
										
									} else if ( parser.getAttributeName(i).equals("date") ){
										MyChannel.date4=parser.getAttributeValue(i);			                        
										
									}else if ( parser.getAttributeName(i).equals("low") ){
										MyChannel.temperature_low4=parser.getAttributeValue(i);			                        
										
									} else if ( parser.getAttributeName(i).equals("high") ){
										MyChannel.temperature_high4=parser.getAttributeValue(i);			                        
										
									}
								}
							        if(forecastDesired==5){
						                      
									if (parser.getAttributeName(i).equals("code")) {
										MyChannel.picture_url5="http://l.yimg.com/a/i/us/we/52/"+parser.getAttributeValue(i)+".gif";
										
									} else if ( parser.getAttributeName(i).equals("date") ){
										MyChannel.date5=parser.getAttributeValue(i);			                        
										
									}else if ( parser.getAttributeName(i).equals("low") ){
										MyChannel.temperature_low5=parser.getAttributeValue(i);			                        
										
									} else if ( parser.getAttributeName(i).equals("high") ){
										MyChannel.temperature_high5=parser.getAttributeValue(i);			                        
										
									}
								}							

				
							}
						}
					}	
				}
			}
			// Advancing at the end of every pass, including passes that matched nothing, is what
			// moves the loop forward; because getEventType is read at the top, the first pass sees
			// the event readElement stopped on.
			parser.next();
		}
		// Returned even when no channel tag was found.
		return MyChannel; 
	}
}
