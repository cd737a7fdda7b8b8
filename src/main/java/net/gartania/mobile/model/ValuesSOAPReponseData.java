/*
 * Collects the value entries directly inside values into a list that stays null when the element
 * has none.
 */
package net.gartania.mobile.model;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "values")
public class ValuesSOAPReponseData {
	@ElementList(name = "value", inline = true, required = false)
	private List<ValueSOAPResponseData> value;

	public List<ValueSOAPResponseData> getValue() {
		return value;
	}
}
