/*
 * Callback interface that receives the final picked ARGB color.
 */
package com.google;

public interface OnPickingColorListener {
    public void colorPicked(int color);
}
