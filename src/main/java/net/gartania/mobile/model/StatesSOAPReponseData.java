/*
 * Collects the state elements directly inside states into a list; getStates returns null when none
 * were parsed.
 */
package net.gartania.mobile.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "states")
public class StatesSOAPReponseData {
	@ElementList(name = "state", inline = true, required = false)
	private List<StateSOAPReponseData> state;

	public List<StateSOAPReponseData> getStates() {
		return state;
	}
}
