/*
 * Plain serializable bean that pairs a key string with click timing settings and six string slots:
 * one for a click, one for a long push and one for each of the four move directions. It has no
 * logic or validation. Each getter returns exactly what its setter stored, so unset strings read
 * as null, unset ints as 0 and the flag as false.
 */
package com.belritix.designstudiolib.business.painter;

import java.io.Serializable;

public class Color implements Serializable {
    private String key;
    /**
     * Starts as false until setClickIterative is called. Nothing in this class reads it or adjusts
     * the timing fields because of it.
     */
    private boolean clickIterative;
    /**
     * clickDelay and clickDuration carry no unit and no range check, so negative or zero values
     * are stored as given.
     */
    private int clickDelay;
    private int clickDuration;
    private String click;
    private String longPush;
    private String moveUp;
    private String moveDown;
    private String moveRight;
    private String moveLeft;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isClickIterative() {
        return clickIterative;
    }

    public void setClickIterative(boolean clickIterative) {
        this.clickIterative = clickIterative;
    }

    public int getClickDelay() {
        return clickDelay;
    }

    public void setClickDelay(int clickDelay) {
        this.clickDelay = clickDelay;
    }

    public int getClickDuration() {
        return clickDuration;
    }

    public void setClickDuration(int clickDuration) {
        this.clickDuration = clickDuration;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getLongPush() {
        return longPush;
    }

    public void setLongPush(String longPush) {
        this.longPush = longPush;
    }

    public String getMoveUp() {
        return moveUp;
    }

    public void setMoveUp(String moveUp) {
        this.moveUp = moveUp;
    }

    public String getMoveDown() {
        return moveDown;
    }

    public void setMoveDown(String moveDown) {
        this.moveDown = moveDown;
    }

    public String getMoveRight() {
        return moveRight;
    }

    public void setMoveRight(String moveRight) {
        this.moveRight = moveRight;
    }

    public String getMoveLeft() {
        return moveLeft;
    }

    public void setMoveLeft(String moveLeft) {
        this.moveLeft = moveLeft;
    }
}
