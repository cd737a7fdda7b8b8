/*
 * Builds one CameraDescriptor from the tags inside a "return" element, copying each known tag's
 * text into the matching setter. Unknown tags are ignored, and a repeated tag overwrites the
 * earlier value. Only the two URL tags are turned into Uri objects, and only when their text is
 * not empty. The others are kept as plain strings.
 */
package com.belritix.designstudiolib.parsers.XML.camera;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import model.camera.CameraDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetObjectAccessListParser extends MultipleReturnParser<CameraDescriptor> {

    @Override
    public CameraDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        // Fields that no tag matches keep the values the CameraDescriptor constructor gives them.
        CameraDescriptor camera = new CameraDescriptor();
        String name;

        // Cette boucle permet de parcourir l'ensemble des balises du fichier XML.
        while ((parser.next() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return"))) {

            // Vérifie si la valeur récupérée est bien une balise XML de début.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                // The name is saved before advancing, because after the next step the parser sits
                // on the tag's text and getName() no longer gives the tag name.
                name = parser.getName();

                // Récupère la valeur à l'intérieur de la balise.
                parser.next();

                if (name.equals("camera_clsid")) {
                    camera.setCameraCLSID(parser.getText());

                } else if (name.equals("camera_key")) {
                    camera.setCameraKey(parser.getText());

                } else if (name.equals("format_clsid")) {
                    camera.setFormatCLSID(parser.getText());

                } else if (name.equals("label")) {
                    camera.setLabel(parser.getText());

                } else if (name.equals("login")) {
                    camera.setLogin(parser.getText());

                } else if (name.equals("password")) {
                    camera.setPassword(parser.getText());

                } else if (name.equals("picture_key")) {
                    camera.setPictureKey(parser.getText());

                } else if (name.equals("url") && !TextUtils.isEmpty(parser.getText())) {
                    // Empty or missing text skips this branch. Since no later branch matches
                    // "url", the internal URL then stays unset.
                    camera.setInternalUrl(Uri.parse(parser.getText()));

                } else if (name.equals("url_ext") && !TextUtils.isEmpty(parser.getText())) {
                    // This uses the same guard as the internal URL: an empty "url_ext" leaves the
                    // external URL untouched.
                    camera.setExternalUrl(Uri.parse(parser.getText()));

                } else if (name.equals("url_down")) {
                    camera.setUrlDown(parser.getText());

                } else if (name.equals("url_left")) {
                    camera.setUrlLeft(parser.getText());

                } else if (name.equals("url_right")) {
                    camera.setUrlRight(parser.getText());

                } else if (name.equals("url_up")) {
                    camera.setUrlUp(parser.getText());

                } else if (name.equals("url_preset1")) {
                    camera.setUrlPreset1(parser.getText());

                } else if (name.equals("url_preset2")) {
                    camera.setUrlPreset2(parser.getText());

                } else if (name.equals("url_preset3")) {
                    camera.setUrlPreset3(parser.getText());

                } else if (name.equals("url_preset4")) {
                    camera.setUrlPreset4(parser.getText());
                }
            }
        }

        // Returned once next() reaches the closing "return" tag, matched in any case. The event
        // current on entry is skipped by the loop's first next().
        return camera;
    }
}
