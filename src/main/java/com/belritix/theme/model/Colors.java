/*
 * Named color palette whose int fields are filled from hex strings through the @HexColor adapter.
 * make copies every field into a name-to-color map by reflection; after that, hasColor tells Theme
 * whether a key is a palette name and getColor returns its value. Values changed after make are
 * not seen until make runs again.
 */
package com.belritix.theme.model;

import android.support.annotation.ColorInt;

import com.belritix.theme.HexColor;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Colors {

    @HexColor
    @ColorInt
    public int white;
    @HexColor
    @ColorInt
    public int white20;
    @HexColor
    @ColorInt
    public int white40;
    @HexColor
    @ColorInt
    public int white50;
    @HexColor
    @ColorInt
    public int white12;
    @HexColor
    @ColorInt
    public int black;
    @HexColor
    @ColorInt
    public int black12;
    @HexColor
    @ColorInt
    public int black20;
    @HexColor
    @ColorInt
    public int black40;
    @HexColor
    @ColorInt
    public int black50;
    @HexColor
    @ColorInt
    public int primary;
    @HexColor
    @ColorInt
    public int primaryDark;
    @HexColor
    @ColorInt
    public int textPrimary;
    @HexColor
    @ColorInt
    public int textSecondary;
    @HexColor
    @ColorInt
    public int textThird;
    @HexColor
    @ColorInt
    public int textDisabled;
    @HexColor
    @ColorInt
    public int textPrimarySelected;
    @HexColor
    @ColorInt
    public int textSecondarySelected;
    @HexColor
    @ColorInt
    public int textThirdSelected;

    @HexColor
    @ColorInt
    public int icon;
    @HexColor
    @ColorInt
    public int iconSelected;

    @HexColor
    @ColorInt
    public int divider;

    @HexColor
    @ColorInt
    public int appWindowBackground;
    @HexColor
    @ColorInt
    public int appItemsBackground;

    @HexColor
    @ColorInt
    public int widgetBackground;
    @HexColor
    @ColorInt
    public int widgetErrorBackground;

    @HexColor
    @ColorInt
    public int greyButton;

    /**
     * Transient, so it stays out of the serialized palette; only make builds it.
     */
    private transient Map<String, Integer> map;

    public void make() {
        System.out.println("Colors : make !!");
        map = new HashMap<>();

        try {
            for (Field field : Colors.class.getDeclaredFields()) {
                field.setAccessible(true);
                // Field.get boxes each int as an Integer; map itself must be skipped because that
                // cast would throw ClassCastException, which the catch below does not handle.
                if (!field.getName().equals("map"))
                    map.put(field.getName(), (Integer) field.get(this));
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public boolean hasColor(String key) {
        return ((map != null) && map.containsKey(key));
    }

    @ColorInt
    public int getColor(String key) {
        if ((map != null) && map.containsKey(key)) {
            return map.get(key);
        }
        // Unknown keys, or any key before make, give 0, which is fully transparent.
        return 0;
    }

}
