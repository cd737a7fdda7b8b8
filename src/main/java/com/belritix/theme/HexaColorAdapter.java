/*
 * Writes @HexColor ints as eight-digit lower-case hex, for example 0xFF000000 as "#ff000000", and
 * reads strings back with Color.parseColor.
 */
package com.belritix.theme;

import android.annotation.SuppressLint;
import android.graphics.Color;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

public class HexaColorAdapter {

    @SuppressLint("DefaultLocale")
    @ToJson
    String toJson(@HexColor int rgb) {
        return String.format("#%08x",rgb);
    }

    @FromJson
    @HexColor
    int fromJson(String rgb) {
        return Color.parseColor(rgb);
    }
}
