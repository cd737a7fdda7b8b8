/*
 * Parses text such as "a=1,b=2" into a caller-supplied map: it splits on the separator, then
 * splits each item on the assignator.
 */
package com.belritix.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class StringifiedMap {

	public static final String DEFAULT_ASSIGNATOR = "=";
	public static final String DEFAULT_SEPARATOR = ",";

	private Map<String, String> map = new LinkedHashMap<String, String>();
	private String separator;
	private String assignator;

	public StringifiedMap(Map<String, String> map, String separator, String assignator) {
		this.map = map;
		this.separator = separator;
		this.assignator = assignator;
	}

	public StringifiedMap(Map<String, String> map) {
		this(map, DEFAULT_SEPARATOR, DEFAULT_ASSIGNATOR);
	}

	public void populateItems(String str) {
		if (str != null) {
			// Both separator and assignator are regular expressions for String.split, so
			// characters such as "|" or "." must be escaped.
			String[] strArray = str.split(separator);
			for (String s : strArray) {
				if (s != null) {
					String[] sItem = s.split(assignator);
					// Items without exactly two parts, such as "a", "a=" or "a=1=2", are skipped;
					// a repeated key keeps its last value.
					if (sItem.length == 2) {
						String key = sItem[0];
						String value = sItem[1];
						map.put(key, value);
					}
				}
			}
		}
	}

	public Map<String, String> getMap() {
		return map;
	}
}
