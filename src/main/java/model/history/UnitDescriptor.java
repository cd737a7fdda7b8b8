package model.history;

/**
 * A unit of the history charts: its clsid and its label.
 */
public class UnitDescriptor {
	private String clsid;
	/**
	 * Both fields stay null until set.
	 */
	private String label;

	public void setClsid(String clsid) {
		this.clsid = clsid;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
