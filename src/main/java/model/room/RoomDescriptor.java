/*
 * Holds a room's descriptive fields and presents the room as an action target of type ROOM through
 * the TargetDescriptor overrides. Callers fill it through the setters. Generic target code then
 * reads getKey, which returns room_key, and getLabel, which returns label. getPictureKey and
 * getSubLabel return null and haveContent returns true, whatever the fields hold.
 */
package model.room;

import java.io.Serializable;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class RoomDescriptor extends TargetDescriptor implements Serializable {

    /**
     * Fixed serialization id: serialized rooms can be read back only while this value stays the
     * same.
     */
    private static final long serialVersionUID = 755489895912120432L;
    private String areaDescription;
    private String family;
    private String label;
    private String levelDescription;
    /**
     * Readable only through getPicture_key; the getPictureKey override does not look at it.
     */
    private String picture_key;
    private String resume;
    private String room_key;
    private String type;
    private String type_label;

    @Override
    public ActionTargetTypeEnum getTargetType() {
        return ActionTargetTypeEnum.ROOM;
    }

    /**
     * The target key is the room_key, so it stays null until setRoom_key is called.
     */
    @Override
    public String getKey() {
        return getRoom_key();
    }

    /**
     * Returns null even when picture_key is set, so generic target code sees no picture for a
     * room.
     */
    @Override
    public String getPictureKey() {
        return null;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getSubLabel() {
        return null;
    }

    public String getAreaDescription() {
        return areaDescription;
    }

    public void setAreaDescription(String areaDescription) {
        this.areaDescription = areaDescription;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLevelDescription() {
        return levelDescription;
    }

    public void setLevelDescription(String levelDescription) {
        this.levelDescription = levelDescription;
    }

    public String getPicture_key() {
        return picture_key;
    }

    public void setPicture_key(String picture_key) {
        this.picture_key = picture_key;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getRoom_key() {
        return room_key;
    }

    public void setRoom_key(String room_key) {
        this.room_key = room_key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType_label() {
        return type_label;
    }

    public void setType_label(String type_label) {
        this.type_label = type_label;
    }

    /**
     * Reports content unconditionally, even on a freshly constructed room with every field null.
     */
    @Override
    public boolean haveContent() {
        return true;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
