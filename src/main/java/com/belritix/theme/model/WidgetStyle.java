/*
 * Holds a widget's style values as strings and, once make() has run, lets callers look them up by
 * field name through getProperty.
 */
package com.belritix.theme.model;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class WidgetStyle {
    public String name;
    public String backgroundColor;
    public String backgroundColorError;
    public String borderColor;
    public String borderWidth;
    public String stateTextColor;
    public String subStateTextColor;
    public String titleTextColor;

    private transient Map<String, Object> map;

    /**
     * Copies the current value of each field declared on WidgetStyle itself, except map, into a
     * fresh map; later field changes are not seen until make() runs again, and a failing read ends
     * the loop with the earlier fields already copied.
     */
    public void make(){
        System.out.println("WidgetStyle : make !!");
        map = new HashMap<>();
        Field[] fields = WidgetStyle.class.getDeclaredFields();
        try {
            for (Field field : fields) {
                field.setAccessible(true);
                String key = field.getName();
                if(key.equals("map") == false) {
                    Object value = field.get(this);
                    map.put(key, value);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before make() has run, for an unknown name, and for a field that held null.
     */
    public String getProperty(String name){
        if(map != null && map.containsKey(name) == true){
            Object value = map.get(name);
            return value != null ? value.toString() : null;
        }
        return null;
    }
}
