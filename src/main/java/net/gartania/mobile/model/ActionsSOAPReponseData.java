/*
 * Collects the action elements directly inside an actions element into a list, which stays null
 * when there are none.
 */
package net.gartania.mobile.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "actions")
public class ActionsSOAPReponseData {
	@ElementList(name = "action", inline = true, required = false)
	private List<ActionSOAPReponseData> action;

	public List<ActionSOAPReponseData> getAction() {
		return action;
	}
}
