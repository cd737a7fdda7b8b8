/*
 * Maps each return element of a reply to a Project, reading up to nine child fields until the
 * closing return tag. Text fields are copied as they are, while default and order_view are
 * converted.
 */
package com.belritix.designstudiolib.parsers.XML.project;

import com.belritix.designstudiolib.model.Project;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetProjectObjectListParser extends MultipleReturnParser<Project> {

    @Override
    public Project readElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Project project = new Project();
        // Nothing tracks depth, so a known tag nested anywhere inside return is applied just like
        // a direct child. A repeated tag calls its setter again, in document order.
        while(parser.next() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String tag = parser.getName();
            parser.next();
            if (tag.equals("default"))
                project.setDefault(Boolean.parseBoolean(parser.getText()));
            else if (tag.equals("default_page_key"))
                project.setDefaultPageKey(parser.getText());
            else if (tag.equals("label"))
                project.setLabel(parser.getText());
            else if (tag.equals("order_view"))
                project.setOrderView(Integer.parseInt(parser.getText()));
            else if (tag.equals("parameters"))
                project.setParameters(parser.getText());
            else if (tag.equals("project_key"))
                project.setProjectKey(parser.getText());
            else if (tag.equals("resume"))
                project.setResume(parser.getText());
            else if (tag.equals("site_key"))
                project.setSiteKey(parser.getText());
            else if (tag.equals("user_key"))
                project.setUserKey(parser.getText());
        }
        return project;
    }
}
