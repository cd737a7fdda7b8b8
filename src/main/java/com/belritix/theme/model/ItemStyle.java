/*
 * List-item style whose string fields cover normal and selected states. Theme.getItemStyleColor
 * reads a field by name through getProperty and resolves its value with Theme.getColor. make takes
 * the same snapshot as BaseStyle but reflects on ItemStyle.class, and it must run before
 * getProperty returns anything.
 */
package com.belritix.theme.model;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ItemStyle {


    public String backgroundColor;
    public String backgroundColorSelected;

    public String textBackgroundColor;
    public String textBackgroundColorSelected;

    public String icon;
    public String iconSelected;

    public String textPrimaryColor;
    public String textPrimaryColorSelected;

    public String textSecondaryColor;
    public String textSecondaryColorSelected;

    public String textThirdColor;
    public String textThirdColorSelected;

    /**
     * Key under which Theme.make registers this style.
     */
    public String name;

    private transient Map<String, Object> map;

    public void make() {
        System.out.println("ButtonStyle : make !!");
        map = new HashMap<>();

        try {
            for (Field field : ItemStyle.class.getDeclaredFields()) {
                field.setAccessible(true);
                if (!field.getName().equals("map"))
                    map.put(field.getName(), field.get(this));
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public String getProperty(String key) {
        if ((map != null) && map.containsKey(key)) {
            Object value = map.get(key);
            return (value != null) ? value.toString() : null;
        }
        return null;
    }
}
