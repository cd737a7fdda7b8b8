/*
 * Names one search criterion by id and type, parsing the raw type text into SearchCriteriaTypeEnum
 * when set. BrowseHistoryDescriptor keeps one of these for each search step.
 */
package model.audiovideo.multiroom;

import helpers.EnumHelper;

import java.io.Serializable;

public class SearchCriteriaDescriptor implements Serializable {

	private static final long serialVersionUID = -9163761947522989581L;
	
	private String id;
	private SearchCriteriaTypeEnum type;
	private String type_cdata;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public SearchCriteriaTypeEnum getType() {
		return type;
	}

	public String getType_cdata() {
		return type_cdata;
	}

	public void setType_cdata(String type_cdata) {
		this.type_cdata = type_cdata;
		this.type = EnumHelper.getEnumFromString(SearchCriteriaTypeEnum.class, type_cdata);
	}

}
