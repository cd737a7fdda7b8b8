/*
 * Holds one widget type's identifiers, label, order and default device list, with its size
 * parameters parsed from XML. The constructor starts defaultDeviceCLSID as an empty list.
 * setParameters runs WidgetTypeParametersParser over an XML string and keeps only the parsed
 * height and width object.
 */
package com.belritix.designstudiolib.model;

import com.belritix.designstudiolib.parsers.XML.widget.WidgetTypeParametersParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class WidgetType {
    public WidgetType() {
        // Starts empty so getDefaultDeviceCLSID returns a usable list until a setter replaces it,
        // possibly with null.
        defaultDeviceCLSID = new ArrayList<String>();
    }

    // ---------- Private members
        private String categoryCLSID;
        private ArrayList<String> defaultDeviceCLSID;
        private String deviceCLSID;
        private String label;
        private int orderView;
        /**
         * Null until setParameters parses successfully; it stays null if every parse fails.
         */
        private WidgetTypeParameters parameters;
        private String pictureKey;
        private String resume;
        private String widgetCLSID;


        // ---------- Public accessors

        public String getCategoryCLSID() {
            return categoryCLSID;
        }
        public void setCategoryCLSID(String _categoryCLSID) {
            this.categoryCLSID = _categoryCLSID;
        }

        public ArrayList<String> getDefaultDeviceCLSID() {
            return defaultDeviceCLSID;
        }
        /**
         * Stores the caller's list itself, so later changes by the caller show through the getter.
         */
        public void setDefaultDeviceCLSID(ArrayList<String> _defaultDeviceCLSID) {
            this.defaultDeviceCLSID = _defaultDeviceCLSID;
        }

        public String getDeviceCLSID() {
            return deviceCLSID;
        }
        public void setDeviceCLSID(String _deviceCLSID) {
            this.deviceCLSID = _deviceCLSID;
        }

        public String getLabel() {
            return label;
        }
        public void setLabel(String _label) {
            this.label = _label;
        }

        public int getOrderView() {
            return orderView;
        }
        public void setOrderView(int _orderView) {
            this.orderView = _orderView;
        }

        public WidgetTypeParameters getParameters() {
            return parameters;
        }
        /**
         * Assigns parameters only when the parse returns. Parse or IO errors are printed and the
         * previous value stays, so a failed call doesn't clear an earlier result.
         */
        public void setParameters(String xmlString) {


            WidgetTypeParametersParser parser = new WidgetTypeParametersParser();
            try {
                this.parameters = parser.parse(new StringReader(xmlString));
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        public String getPictureKey() {
            return pictureKey;
        }
        public void setPictureKey(String _pictureKey) {
            this.pictureKey = _pictureKey;
        }

        public String getResume() {
            return resume;
        }
        public void setResume(String _resume) {
            this.resume = _resume;
        }

        public String getWidgetCLSID() {
            return widgetCLSID;
        }
        public void setWidgetCLSID(String _widgetCLSID) {
            this.widgetCLSID = _widgetCLSID;
        }



        // ---------- Public classes

        static public class WidgetTypeParameters {
            // ---------- Public members
            public int height;
            /**
             * Public fields with no checks; both start at 0 until the parser or a caller assigns
             * them.
             */
            public int width;
        }
}
