package com.belritix.designstudiolib.model;

import model.room.RoomDescriptor;

/**
 * A room of the design-studio project (Room/GetRoomDescriptor): the room target of the data layer
 * with the accessors the design-studio screens use, and the room's display order.
 */
public class Room extends RoomDescriptor {

    /**
     * Display order of the room, kept here rather than in RoomDescriptor; 0 until set.
     */
    private int order;

    /**
     * These camel-case accessors only forward to the inherited snake-case ones, so the key is
     * stored once.
     */
    public String getRoomKey() {
        return getRoom_key();
    }

    public void setRoomKey(String roomKey) {
        setRoom_key(roomKey);
    }

    public void setPictureKey(String pictureKey) {
        setPicture_key(pictureKey);
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
