/*
 * Copies the fields a subclass declares into a name-to-value map, so getProperty can return any of
 * them as a string; for example, an int borderWidth of 2 comes back as "2". getProperty returns
 * null before make has run, for an unknown key, or for a null value.
 */
package com.belritix.theme.model;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class BaseStyle {

    private transient Map<String, Object> map;

    public void make() {
        System.out.println("StepperStyle : make !!");
        map = new HashMap<>();

        try {
            // collect the fields of the concrete style class
            for (Field field : getClass().getDeclaredFields()) {
                // Only fields declared by the runtime class itself are seen here; inherited ones,
                // including map when a subclass calls make, are skipped.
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
