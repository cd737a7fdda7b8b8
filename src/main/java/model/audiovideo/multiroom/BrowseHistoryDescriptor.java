/*
 * Records one step of browsing history. The step is either a visit to a source or container, or a
 * search with its criteria and keyword.
 */
package model.audiovideo.multiroom;

public class BrowseHistoryDescriptor {
	public enum BrowseHistoryTypeEnum {SOURCE, CONTAINER, SEARCH}
	
	private String sourceId;
	private String containerId;
	private BrowseHistoryTypeEnum type;
	private SearchCriteriaDescriptor searchCriteria;
	private String keyword;

	/**
	 * Used for source and container steps; the search criteria and keyword stay null.
	 */
	public BrowseHistoryDescriptor(String sourceId, String containerId, BrowseHistoryTypeEnum type) {
		this.sourceId = sourceId;
		this.containerId = containerId;
		this.type = type;
	}

	/**
	 * A search step always gets type SEARCH and leaves the container id null.
	 */
	public BrowseHistoryDescriptor(String sourceId, SearchCriteriaDescriptor searchCriteria, String keyword) {
		this.sourceId = sourceId;
		this.searchCriteria = searchCriteria;
		this.keyword = keyword;
		this.type = BrowseHistoryTypeEnum.SEARCH;
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getContainerId() {
		return containerId;
	}

	public SearchCriteriaDescriptor getSearchCriteria(){
		return searchCriteria;
	}

	public String getKeyword() {
		return keyword;
	}

	public BrowseHistoryTypeEnum getType() {
		return type;
	}
}
