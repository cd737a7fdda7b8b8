/*
 * Mutable holder for one alarm-central fault: its label and the id, name, type and zone of the
 * product at fault, all kept as strings behind plain getters and setters.
 */
package model.protection.tyxalplus;

/**
 * A fault reported by a Tyxal+ alarm central: the product at fault, its zone and label.
 */
public class XxdAlarmFaultDescriptor {
	private String label;
	/**
	 * The product fields are set one at a time and nothing ties them together, so any of them may
	 * be null while the others are set.
	 */
	private String productId;
	private String productName;
	private String productType;
	private String zone;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}
}
