/*
 * Reads one search-criteria entry of a multi-result XML reply into a SearchCriteriaDescriptor,
 * keeping only the id and type children and ignoring any other tag.
 */
package data.audiovideo.multiroom.request;

import java.io.IOException;

import model.audiovideo.multiroom.SearchCriteriaDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class SearchCriteriaListParser extends MultipleReturnParser<SearchCriteriaDescriptor>
{
    @Override
    public SearchCriteriaDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        SearchCriteriaDescriptor searchCriteria = new SearchCriteriaDescriptor();

        // The call to next() in the condition advances one event per pass. The loop stops at an
        // end tag named return in any letter case, while child tag names must match exactly.
        while (!((parser.next()==XmlPullParser.END_TAG) && parser.getName().equalsIgnoreCase("return")))
        {
            if (parser.getEventType()==XmlPullParser.START_TAG)
            {
                String nodeName = parser.getName();
                parser.next();
                if (nodeName.equals("id"))
                {
                    searchCriteria.setId(parser.getText());
                }
                else if (nodeName.equals("type"))
                {
                    searchCriteria.setType_cdata(parser.getText());
                }
            }
        }

        return searchCriteria;
    }
}
