/*
 * Plain holder for one multiroom player's id, name, network address, group id and device key,
 * filled through setters; only the name and device key can be read back here.
 */
package model.audiovideo.multiroom;

/**
 * A multiroom audio player, member of a group.
 */
public class PlayerDescriptor {
	private String id;
	private String name;
	private String ip;
	private String groupId;
	private String device_key;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getDevice_key() {
		return device_key;
	}

	public void setDevice_key(String device_key) {
		this.device_key = device_key;
	}
}
