/*
 * Holds two picture key strings, and the second one is exposed through the HbPictureKey accessors.
 */
package com.belritix.designstudiolib.model.demo;

public class LDPicture {

    private String pictureKey;
    private String hdPictureKey;

    public String getPictureKey() {
        return pictureKey;
    }

    public void setPictureKey(String pictureKey) {
        this.pictureKey = pictureKey;
    }

    public String getHbPictureKey() {
        return hdPictureKey;
    }

    public void setHbPictureKey(String hbPictureKey) {
        this.hdPictureKey = hbPictureKey;
    }
}
