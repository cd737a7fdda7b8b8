/*
 * Reads one media entry of a multi-result XML reply into a MediaDescriptor, matching each child
 * tag name exactly and storing its text. readElement advances the pull parser itself until the
 * closing return tag and returns the filled descriptor. The IBrowsable type parameter lets
 * SearchRequest and SearchInContainerRequest both install it for their results.
 */
package data.audiovideo.multiroom.request;

import java.io.IOException;

import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.MediaDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class MediaListParser extends MultipleReturnParser<IBrowsable>
{
    @Override
    public MediaDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        MediaDescriptor media = new MediaDescriptor();

        // The condition advances one event per pass. After the content step below, the next call
        // lands on the field's end tag, which is not return, so the loop goes on.
        while (!((parser.next()==XmlPullParser.END_TAG) && parser.getName().equalsIgnoreCase("return")))
        {
            if (parser.getEventType()==XmlPullParser.START_TAG)
            {
                String nodeName = parser.getName();
                parser.next();
                if (nodeName.equals("album"))
                {
                    media.setAlbum(parser.getText());
                }
                else if (nodeName.equals("artist"))
                {
                    media.setArtist(parser.getText());
                }
                else if (nodeName.equals("id"))
                {
                    media.setId(parser.getText());
                }
                else if (nodeName.equals("imageUrl"))
                {
                    media.setImageUrl(parser.getText());
                }
                else if (nodeName.equals("name"))
                {
                    media.setName(parser.getText());
                }
                else if (nodeName.equals("playable"))
                {
                    // parseBoolean gives true only for "true", ignoring case; other text, such as
                    // "1", gives false.
                    media.setPlayable(Boolean.parseBoolean(parser.getText()));
                }
                else if (nodeName.equals("browsable"))
                {
                    media.setBrowsable(Boolean.parseBoolean(parser.getText()));
                }
                else if (nodeName.equals("searchable"))
                {
                    media.setSearchable(Boolean.parseBoolean(parser.getText()));
                }
                else if (nodeName.equals("queueId"))
                {
                    // parseInt throws NumberFormatException for text that is not a decimal int,
                    // such as "12a", and that ends the whole readElement call.
                    media.setQueueId(Integer.parseInt(parser.getText()));
                }
                else if (nodeName.equals("type"))
                {
                    media.setType_cdata(parser.getText());
                }
                else if (nodeName.equals("addableToFavorites"))
                {
                    media.setAddableToFavorites(Boolean.parseBoolean(parser.getText()));
                }
                else if (nodeName.equals("deletableFromFavorites"))
                {
                    media.setDeletableFromFavorites(Boolean.parseBoolean(parser.getText()));
                }
                else if (nodeName.equals("authorizedAddTypes"))
                {
                    // authorizedAddTypes may repeat, and each occurrence is passed separately to
                    // addAuthorizedAddType.
                    media.addAuthorizedAddType(parser.getText());
                }
            }
        }

        return media;
    }
}
