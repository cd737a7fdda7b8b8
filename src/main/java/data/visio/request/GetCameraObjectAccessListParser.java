/*
 * Parses each return element of a camera access list response into a CameraDescriptor holding
 * label, camera and format class ids, key, login and password. The method remembers the latest
 * start tag name and sends every non-whitespace text event to the setter that matches that name.
 */
package data.visio.request;

import java.io.IOException;

import model.camera.CameraDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetCameraObjectAccessListParser extends MultipleReturnParser<CameraDescriptor> {
    @Override
    public CameraDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        CameraDescriptor camera = new CameraDescriptor();
        // Only start tags overwrite current and it is never cleared, so text after an end tag is
        // still credited to the last opened element when it is not whitespace.
        String current = null;
        // Consumes events from the current position up to the closing return tag and leaves the
        // parser on it. return is matched ignoring case, while the field names below are
        // case-sensitive.
        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    current = parser.getName();
                    break;
                case XmlPullParser.TEXT:
                    if (current == null || parser.isWhitespace()) {
                        break;
                    }

                    // Any other tag name is read and discarded, leaving the descriptor's fields
                    // unchanged.
                    switch (current) {
                        case "label":
                            camera.setLabel(parser.getText());
                            break;
                        case "camera_clsid":
                            camera.setCameraCLSID(parser.getText());
                            break;
                        case "camera_key":
                            camera.setCameraKey(parser.getText());
                            break;
                        case "format_clsid":
                            camera.setFormatCLSID(parser.getText());
                            break;
                        case "login":
                            camera.setLogin(parser.getText());
                            break;
                        case "password":
                            camera.setPassword(parser.getText());
                            break;
                    }
                    break;
            }
            parser.next();
        }
        return camera;
    }
}
