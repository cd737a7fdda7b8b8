package model.state;

/**
 * One item of a list value (ValueDescriptor items, action parameters): its id and label.
 */
public class ItemDescriptor {
	/**
	 * Both fields stay null until set. Nothing here checks that an id is unique within its list.
	 */
	private String id;
	private String label;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
