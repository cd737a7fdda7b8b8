/*
 * Builds a filtered text dump of the calling thread's stack for trace logging. A frame is kept
 * only when it starts with one of the startsWith prefixes and with none of the doesntStartWith
 * prefixes. Both lists get defaults in the constructor and can be extended with the chaining
 * methods.
 */
package com.belritix.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CurrentStackTrace {

	private List<String> doesntStartWith = new LinkedList<String>();
	private List<String> startsWith = new LinkedList<String>();
	
	public CurrentStackTrace() {
		startsWith.add("com.domo");
		startsWith.add("com.life");

		// Keeps this class's own frames out of the dump.
		doesntStartWith.add("com.belritix.util.CurrentStackTrace");
	}

	public CurrentStackTrace doesntStartWith(String str) {
		doesntStartWith.add(str);
		return this;
	}

	public CurrentStackTrace startsWith(String str) {
		startsWith.add(str);
		return this;
	}

	@Override
	public String toString() {
		// The stack is captured when toString runs, not when the object is built.
		StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
		StringBuilder sb = new StringBuilder();
		if (stackElements != null) {
			for (int i = 0; i < stackElements.length; i++) {
				if (stackElements[i] != null) {
					String stackElementStr = stackElements[i].toString();
					boolean filtered = false;
					// Exclusions are checked first, so a frame that matches both lists is dropped.
					for (Iterator<String> it = doesntStartWith.iterator(); it.hasNext(); ) {
						String key = it.next();
						if (stackElementStr.startsWith(key)) {
							filtered = true;
							break;
						}
					}
					if (!filtered) {
						boolean allow = false;
						for (Iterator<String> it = startsWith.iterator(); it.hasNext(); ) {
							String key = it.next();
							if (stackElementStr.startsWith(key)) {
								allow = true;
								break;
							}
						}
						if (allow) {
							// Each kept frame goes on its own line, indented by two tabs; if no
							// frame matches, the result is an empty string.
							sb.append("\n\t\t");
							sb.append(stackElementStr);
						}
					}
				}
			}			
		}
		return sb.toString();
	}
}
