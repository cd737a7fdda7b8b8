/*
 * Builds one DeviceDescriptor from the entire response, reading until END_DOCUMENT rather than
 * stopping at a closing return tag. Parsing is a small mode machine: at top level, tags set
 * descriptor fields; an "actions" tag starts a new Action and switches to action mode, and a
 * "states" tag starts a new StateDescriptor and switches to state mode. In either mode, child tags
 * fill the current object, and its "type" tag closes it: the action is added to the descriptor, or
 * the state receives its collected indexes, is passed through DeviceData.checkAndStoreState and is
 * added. So "type" must be the last child of each block, since tags after it are read as top-level
 * fields.
 */
package com.belritix.designstudiolib.core.data.device.request;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Action;

import data.device.DeviceData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.state.StateDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetDeviceDescriptorOptimizedParser extends SingleReturnParser<DeviceDescriptor>{

    @Override
    public DeviceDescriptor read(XmlPullParser xmlpp) throws XmlPullParserException, IOException {
        DeviceDescriptor deviceDescriptor = new DeviceDescriptor();
        List<Integer> prop_numrs = null;
        StateDescriptor state = null;
        Action action = null;
        boolean stateOn = false;
        boolean actionOn = false;
        // The parser only moves through the next() calls below: one after each START_TAG to reach
        // its text, and one for every other event.
        while (xmlpp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if(xmlpp.getEventType() == XmlPullParser.START_TAG){
                String currentTagName = xmlpp.getName();
                xmlpp.next();
                // Action mode is tested first, so a tag such as "label" inside an action block
                // goes to the action, not the device.
                if(actionOn){
                    if (currentTagName.equals("action_clsid")) {
                        action.setAction_clsid(xmlpp.getText());
                    }else if (currentTagName.equals("data")) {
                        action.setData(xmlpp.getText());
                    }else if (currentTagName.equals("descriptor")) {
                        action.setDescriptor(xmlpp.getText());
                    }else if (currentTagName.equals("ir")) {
                        action.setIr(Boolean.parseBoolean(xmlpp.getText()));
                    }else if (currentTagName.equals("label")) {
                        action.setLabel(xmlpp.getText());
                    }else if (currentTagName.equals("prop_clsid")) {
                        action.setProp_clsid_cdata(xmlpp.getText());
                    }else if (currentTagName.equals("target_clsid")) {
                        action.setTargetCLSID(xmlpp.getText());
                    }else if (currentTagName.equals("target_key")) {
                        action.setTargetKey(xmlpp.getText());
                    }else if (currentTagName.equals("target_prop_numr")) {
                        action.setTargetPropertyNumber(Integer.parseInt(xmlpp.getText()));
                    }else if (currentTagName.equals("target_type")) {
                        action.setTargetType(xmlpp.getText());
                    }else if (currentTagName.equals("type")) {
                        action.setType(xmlpp.getText());
                        // The same Action object is added once; the next "actions" tag creates a
                        // fresh one.
                        deviceDescriptor.addActions(action);
                        actionOn = false;
                    }
                }else if(stateOn){
                    if (currentTagName.equals("indexes")) {
                        // Text that is not a number counts as 0, because the empty catch keeps
                        // this initial value.
                        Integer indexBuf = 0;
                        try{
                            indexBuf = Integer.valueOf(xmlpp.getText());
                            if(indexBuf == null){
                                indexBuf = 0;
                            }
                        }catch(NumberFormatException ex){
                        }if(!prop_numrs.contains(indexBuf)){
                            prop_numrs.add(indexBuf);
                        }
                    }else if (currentTagName.equals("label")) {
                        state.setLabel(xmlpp.getText());
                    }else if (currentTagName.equals("resume")) {
                        state.setResume(xmlpp.getText());
                    }else if (currentTagName.equals("state_clsid")) {
                        state.setState_clsid(xmlpp.getText());
                    }else if (currentTagName.equals("state_type")) {
                        state.setData_type(xmlpp.getText());
                    }else if (currentTagName.equals("type")) {
                        // The list is handed to the state as is; prop_numrs is set to null
                        // afterwards and a new list is made at the next "states" tag.
                        state.setIndexes(prop_numrs);

                        //only if didn't already exist
                        state = DeviceData.getInstance().checkAndStoreState(state);
                        // The descriptor keeps whatever instance checkAndStoreState returns, not
                        // necessarily the one just parsed.
                        deviceDescriptor.addState(state);
                        prop_numrs = null;
                        stateOn = false;
                    }
                }else{
                    // "actions", "states" and "feedback_enbl" are matched ignoring case; all other
                    // tag names must match exactly.
                    if(currentTagName.equalsIgnoreCase("actions")){
                        action = new Action();
                        actionOn = true;
                    }else if(currentTagName.equalsIgnoreCase("states")){
                        prop_numrs = new ArrayList<>();
                        state = new StateDescriptor();
                        //set device state
                        state.setTargetType("DEVICE"); //fixed
                        // The key is read from the descriptor at this point, so device_key must
                        // come before the first states block to be set on its states.
                        state.setTargetKey(deviceDescriptor.getDevice_key());
                        stateOn = true;
                    }else if(currentTagName.equals("devc_clsid")){
                        deviceDescriptor.setDevc_clsid(xmlpp.getText());
                    }else if(currentTagName.equals("device_key")){
                        deviceDescriptor.setDevice_key(xmlpp.getText());
                    }else if(currentTagName.equals("catg_clsid")){
                        deviceDescriptor.setCatg_clsid(xmlpp.getText());
                    }else if(currentTagName.equals("domn_clsid")){
                        deviceDescriptor.setDomainCLSID(xmlpp.getText());
                    }else if(currentTagName.equals("family")){
                        deviceDescriptor.setFamilyCLSID(xmlpp.getText());
                    }else if(currentTagName.equals("label")){
                        deviceDescriptor.setLabel(xmlpp.getText());
                    }else if(currentTagName.equals("page_clsid")){
                        deviceDescriptor.setPageCLSID(xmlpp.getText());
                    }else if(currentTagName.equals("picture_key")){
                        deviceDescriptor.setPictureKey(xmlpp.getText());
                    }else if(currentTagName.equals("power")){
                        // Unlike indexes, a non-numeric power value is not caught, and the
                        // NumberFormatException ends the whole parse.
                        deviceDescriptor.setPower(Integer.parseInt(xmlpp.getText()));
                    }else if(currentTagName.equals("resume")){
                        deviceDescriptor.setResume(xmlpp.getText());
                    }else if(currentTagName.equals("room_key")){
                        deviceDescriptor.setRoomKey(xmlpp.getText());
                    }else if(currentTagName.equals("room_label")){
                        deviceDescriptor.setRoom_label(xmlpp.getText());
                    }else if(currentTagName.equals("alarm")){
                        // Boolean.parseBoolean gives true only for "true" in any case; any other
                        // text gives false.
                        deviceDescriptor.setAlarm(Boolean.parseBoolean(xmlpp.getText()));
                    }else if(currentTagName.equalsIgnoreCase("feedback_enbl")){
                        deviceDescriptor.setFeedback_enbl(Boolean.parseBoolean(xmlpp.getText()));
                    }
                }
            }else{
                xmlpp.next();
            }
        }

        return deviceDescriptor;
    }
}
