/*
 * Reads one element of a web-service reply into a new ProjectDescriptor. It fills label and
 * project_key from the text of tags with those names and stops at the closing return tag.
 */
package data.project.request;

import java.io.IOException;

import model.project.ProjectDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetGotoProjectListParser extends MultipleReturnParser<ProjectDescriptor> {

    @Override
    public ProjectDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        ProjectDescriptor project = new ProjectDescriptor();

        String currentParam = null;

        // Steps event by event until the parser sits on an END_TAG named return, matched without
        // regard to case. The method leaves the parser on that tag.
        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {

            if (parser.getEventType() != XmlPullParser.END_TAG) {

                if (parser.getEventType() == XmlPullParser.START_TAG) {

                    // The latest start tag name decides which field later text goes to. It is not
                    // reset at end tags, and whitespace-only text is skipped, so indentation never
                    // overwrites a field.
                    currentParam = parser.getName();
                } else if (parser.getEventType() == XmlPullParser.TEXT && currentParam != null && !parser.isWhitespace()) {

                    // These tag names are matched case-sensitively. Text under any other tag is
                    // ignored.
                    if (currentParam.equals("label")) {

                        project.setLabel(parser.getText());
                    } else if (currentParam.equals("project_key")) {

                        project.setProject_key(parser.getText());
                    }
                }
            }

            parser.next();
        }

        return project;
    }
}
