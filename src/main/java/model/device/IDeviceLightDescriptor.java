/*
 * A read-only device view of label, room, picture key and DeviceTypeEnum type, plus state lookups.
 */
package model.device;

public interface IDeviceLightDescriptor extends IObjectWithState
{
	String getLabel();
	String getRoom_label();
	String getPicture_key();
	DeviceTypeEnum getDevc_clsid();
}
