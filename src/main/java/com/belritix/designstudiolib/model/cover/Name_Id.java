package com.belritix.designstudiolib.model.cover;

import java.io.Serializable;

/**
 * A named entry of a movie (actor, director...) with its id. Serializable, so Movie can write it
 * with Parcel.writeValue and read it back without a class loader.
 */
public class Name_Id implements Serializable {

    /**
     * Fixed so an entry written by one build still reads back after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
