/*
 * Parses one return element of a visiophone list response into a Visiophone, including a nested
 * sipAddrLD block that becomes a SipAdress. The method tracks the current tag name and whether it
 * is inside sipAddrLD. Inside that block, text for login, password, port, proxy, sipDomain and
 * sipUser goes to the SIP address, and text for other recognised tags goes to the visiophone.
 */
package data.visio.request;

import java.io.IOException;

import model.SipAdress;
import model.camera.Visiophone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class VisiophoneDescriptorParser extends MultipleReturnParser<Visiophone> {
    @Override
    public Visiophone readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        Visiophone intercom = new Visiophone();
        String current = null;
        // True between the sipAddrLD start and end tags, and it decides which object receives text
        // events.
        boolean isParsingSipAddr = false;
        SipAdress sipAdress = null;

        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            // A sipAddrLD start tag, matched ignoring case, creates a new SipAdress. If the block
            // appears twice, the second one replaces the first once its end tag is reached.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                current = parser.getName();
                if ("sipAddrLD".equalsIgnoreCase(current)) {
                    isParsingSipAddr = true;
                    sipAdress = new SipAdress();
                }
            }

            // The closing sipAddrLD tag attaches the collected address to the visiophone. An empty
            // block still attaches a SipAdress that has no fields set.
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("sipAddrLD")) {
                intercom.setSipAddrLD(sipAdress);
                sipAdress = null;
                isParsingSipAddr = false;
            }

            // current is cleared on every end tag, so text between elements is never credited to
            // the tag that just closed.
            if (parser.getEventType() == XmlPullParser.END_TAG) {
                current = null;
            }

            // No whitespace check is made. Whitespace right after a container start tag such as
            // return or sipAddrLD matches no field name and is ignored.
            if (parser.getEventType() == XmlPullParser.TEXT && current != null) {
                // Field names here are compared case-sensitively, unlike the return and sipAddrLD
                // checks.
                if (isParsingSipAddr && sipAdress != null) { // Sip Address
                    if (current.equals("login")) {
                        sipAdress.setLogin(parser.getText());
                    } else if (current.equals("password")) {
                        sipAdress.setPassword(parser.getText());
                    } else if (current.equals("port")) {
                        // A non-numeric port such as "abc" is only logged, the port stays
                        // unchanged and parsing continues.
                        try {
                            sipAdress.setPort(Integer.parseInt(parser.getText()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (current.equals("proxy")) {
                        sipAdress.setProxy(parser.getText());
                    } else if (current.equals("sipDomain")) {
                        sipAdress.setSipDomain(parser.getText());
                    } else if (current.equals("sipUser")) {
                        sipAdress.setSipUser(parser.getText());
                    }
                } else {
                    if (current.equals("catg_clsid")) {
                        intercom.setCatgClsid(parser.getText());
                    } else if (current.equals("ip_visio")) {
                        intercom.setIpVisio(parser.getText());
                    } else if (current.equals("label")) {
                        intercom.setLabel(parser.getText());
                    } else if (current.equals("login_visu_visio")) {
                        intercom.setLoginVisuVisio(parser.getText());
                    } else if (current.equals("model_clsid")) {
                        intercom.setModelClsid(parser.getText());
                    } else if (current.equals("ordr_view")) {
                        // Integer.parseInt throws NumberFormatException out of readElement for a
                        // value like "1a", because this call has no try block.
                        intercom.setOrdrView(Integer.parseInt(parser.getText()));
                    } else if (current.equals("password_visu_visio")) {
                        intercom.setPasswordVisuVisio(parser.getText());
                    } else if (current.equals("picture_key")) {
                        intercom.setPictureKey(parser.getText());
                    } else if (current.equals("visio_key")) {
                        intercom.setVisioKey(parser.getText());
                    } else if (current.equals("sipAddrDoorStation")) {
                        intercom.setSipAddrDoorStation(parser.getText());
                    } else if (current.equals("showOpenDoorButton")) {
                        // Boolean.parseBoolean yields true only for "true" in any letter case, so
                        // values such as "1" or "yes" give false.
                        intercom.setShowOpenDoorButton(Boolean.parseBoolean(parser.getText()));
                    } else if (current.equals("type")) {
                        intercom.setType(parser.getText());
                    } else if (current.equals("camera_key")) {
                        intercom.setCamera_key(parser.getText());
                    }
                }
            }

            parser.next();
        }

        return intercom;
    }
}
