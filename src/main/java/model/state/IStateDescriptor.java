/*
 * Contract for a state description: the indexes it holds values for, its label and summary, its
 * state class id and data type, each kept both as raw text and as a parsed enum, and one value per
 * index.
 */
package model.state;

import java.util.List;

public interface IStateDescriptor {

	public List<Integer> getIndexes();
	public String getLabel();
	public String getResume();
	public DeviceStateEnum getState_clsid();
	public String getState_clsid_cdata();

	public ValueDescriptor getValue(int index);
	public StateDataTypeEnum getData_type();
	
	public String getData_type_cdata();
	/**
	 * Takes raw text; StateDescriptor derives getData_type from it through EnumHelper.
	 */
	public void setData_type(String data_type_cdata);

	public void setIndexes(List<Integer> indexes);
	public void setLabel(String label);
	
	public void setResume(String resume);
	public void setState_clsid(String state_clsid_cdata);
	public void setValue(Integer index, ValueDescriptor value);

}
