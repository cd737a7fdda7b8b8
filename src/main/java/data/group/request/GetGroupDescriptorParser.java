/*
 * Reads one group descriptor from a pull-parser stream: it walks events until the closing "return"
 * tag and copies the text of each recognised child element into a new GroupDescriptor, ignoring
 * any other element names.
 */
package data.group.request;

import java.io.IOException;

import model.group.GroupDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetGroupDescriptorParser extends SingleReturnParser<GroupDescriptor>
{
    @Override
    public GroupDescriptor read(XmlPullParser parser) throws XmlPullParserException,IOException
    {
        GroupDescriptor group = new GroupDescriptor();
        
        // The short-circuit means getName is only called on END_TAG events, so the loop stops only
        // at a closing tag named "return", in any letter case.
        while((parser.getEventType()!=XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")))
        {
            if(parser.getEventType()!=XmlPullParser.START_TAG)
            {
                parser.next();
            }
            else
            {
                String key = parser.getName();
                // Advancing once puts the parser on the element's text. That TEXT event is not a
                // start tag, so the next pass just steps past it. For <order>3</order>, key is
                // "order" and the text is "3".
                parser.next();
                
                if(key.equals("family"))
                {
                    group.setFamily(parser.getText());
                }
                else if(key.equals("group_key"))
                {
                    group.setGroup_key(parser.getText());
                }
                else if(key.equals("label"))
                {
                    group.setLabel(parser.getText());
                }
                else if(key.equals("order"))
                {
                    // Integer.parseInt throws NumberFormatException for non-numeric text, and the
                    // exception leaves read without returning a descriptor.
                    group.setOrder(Integer.parseInt(parser.getText()));
                }
                else if(key.equals("picture_key"))
                {
                    group.setPicture_key(parser.getText());
                }
                else if(key.equals("resume"))
                {
                    group.setResume(parser.getText());
                }
            }
        }
        
        return group;
    }
}
