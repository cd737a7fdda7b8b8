/*
 * Reads one group entry of a multi-result XML reply into a GroupDescriptor, including a list of
 * PlayerDescriptor built from its players elements. readElement steps the pull parser by hand from
 * just after the current tag up to the closing return tag. The inPlayers flag routes the shared
 * tag names id and name to the current player inside players and to the group outside it. Unknown
 * tags are passed over.
 */
package data.audiovideo.multiroom.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.GroupDescriptor;
import model.audiovideo.multiroom.PlayerDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GroupListParser extends MultipleReturnParser<GroupDescriptor>
{
    @Override
    public GroupDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        GroupDescriptor group = new GroupDescriptor();
        PlayerDescriptor player = null;
        List<PlayerDescriptor> players = null;
        // inPlayers is true between a players start tag and its end tag, and player holds the
        // entry being filled during that span.
        boolean inPlayers = false;

        parser.next();

        while (!((parser.getEventType()==XmlPullParser.END_TAG) && parser.getName().equalsIgnoreCase("return")))
        {
            // While inside players, any event except the players end tag is handled as field data.
            // That end tag goes to the else branch instead.
            if (!inPlayers || ((parser.getEventType()!=XmlPullParser.END_TAG) || !parser.getName().equalsIgnoreCase("players")))
            {
                if (parser.getEventType()==XmlPullParser.START_TAG)
                {
                    String nodeName = parser.getName();
                    // Moves to the element content so getText reads its text. For players, the
                    // content may already be the first child start tag.
                    parser.next();
                    if (!inPlayers)
                    {
                        if (nodeName.equals("coordinator_key"))
                        {
                            group.setCoordinatorKey(parser.getText());
                        }
                        else if (nodeName.equals("id"))
                        {
                            group.setId(parser.getText());
                        }
                        else if (nodeName.equals("name"))
                        {
                            group.setName(parser.getText());
                        }
                        else if (nodeName.equals("album"))
                        {
                            group.setAlbum(parser.getText());
                        }
                        else if (nodeName.equals("artist"))
                        {
                            group.setArtist(parser.getText());
                        }
                        else if (nodeName.equals("coverLink"))
                        {
                            group.setCoverLink(parser.getText());
                        }
                        else if (nodeName.equals("title"))
                        {
                            group.setTitle(parser.getText());
                        }
                        else if (nodeName.equals("playing"))
                        {
                            // parseBoolean yields true only for "true" in any letter case; any
                            // other text gives false.
                            group.setPlaying(Boolean.parseBoolean(parser.getText()));
                        }
                        else if (nodeName.equals("players"))
                        {
                            player = new PlayerDescriptor();
                            inPlayers = true;
                        }
                    }
                    else
                    {
                        if (nodeName.equals("device_key"))
                        {
                            player.setDevice_key(parser.getText());
                        }
                        else if (nodeName.equals("groupId"))
                        {
                            player.setGroupId(parser.getText());
                        }
                        else if (nodeName.equals("id"))
                        {
                            player.setId(parser.getText());
                        }
                        else if (nodeName.equals("ip"))
                        {
                            player.setIp(parser.getText());
                        }
                        else if (nodeName.equals("name"))
                        {
                            player.setName(parser.getText());
                        }
                    }
                }
                // A start tag reached by the content step is left for the next pass, so in
                // "<players><device_key>k</device_key>" the device_key tag is still handled. Any
                // other event is stepped past.
                if (parser.getEventType()!=XmlPullParser.START_TAG)
                {
                    parser.next();
                }
            }
            else
            {
                // This branch does not advance the parser. Clearing inPlayers makes the next pass
                // treat the same end tag as ordinary data and step past it.
                if (players == null)
                {
                    players = new ArrayList<PlayerDescriptor>();
                }
                players.add(player);
                player = null;
                inPlayers = false;
            }
        }
        // players stays null when the group has no players element.
        group.setPlayers(players);
        return group;
    }
}
