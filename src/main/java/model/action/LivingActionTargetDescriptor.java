/*
 * Describes a device targeted by a living action. It reports itself as a DEVICE target with no
 * content, sub-label or picture key from the overridden accessors, while its picture key and room
 * label are kept in separate plain fields.
 */
package model.action;

import model.TargetDescriptor;

public class LivingActionTargetDescriptor extends TargetDescriptor {
    private String living_action_clsid;
    private String target_key;
    private String label;
    private String picture_key;
    private String room_label;

    @Override
    public ActionTargetTypeEnum getTargetType() {
        return ActionTargetTypeEnum.DEVICE;
    }

    /**
     * Concatenates the action clsid and the target key; for example, A1 and D7 give A1D7, and a
     * null part appears as the text null.
     */
    @Override
    public String getKey() {
        return getLiving_action_clsid() + getTarget_key();
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getSubLabel() {
        return null;
    }

    @Override
    public boolean haveContent() {
        return false;
    }

    /**
     * Returns null even when picture_key is set; that value is reachable only through
     * getPicture_key.
     */
    @Override
    public String getPictureKey() {
        return null;
    }

    public String getTarget_key() {
        return target_key;
    }

    public void setTarget_key(String target_key) {
        this.target_key = target_key;
    }

    public String getLiving_action_clsid() {
        return living_action_clsid;
    }

    public void setLiving_action_clsid(String living_action_clsid) {
        this.living_action_clsid = living_action_clsid;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPicture_key() {
        return picture_key;
    }

    public void setPicture_key(String picture_key) {
        this.picture_key = picture_key;
    }

    public String getRoom_label() {
        return room_label;
    }

    public void setRoom_label(String room_label) {
        this.room_label = room_label;
    }
}
