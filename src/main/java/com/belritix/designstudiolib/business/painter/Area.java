package com.belritix.designstudiolib.business.painter;

import java.io.Serializable;

/**
 * One cell of a painter grid: its column and row, the key of its colour as parsed, and the Color
 * (with the cell's gesture actions) that the parser joins to it by that key.
 */
public class Area implements Serializable {
    private int column;
    private int row;
    private String colorKey;
    private Color color;

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getColorKey() {
        return colorKey;
    }

    public void setColorKey(String colorKey) {
        this.colorKey = colorKey;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }
}
