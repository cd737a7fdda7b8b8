/*
 * Lists the fields a search can target, as parsed by SearchCriteriaDescriptor from raw text.
 */
package model.audiovideo.multiroom;

public enum SearchCriteriaTypeEnum {
	ARTIST("ARTIST"),
	ALBUM("ALBUM"),
	TRACK("TRACK"),
	STATION("STATION");

	private final String value;

	SearchCriteriaTypeEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
