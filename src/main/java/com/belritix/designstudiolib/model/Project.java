/*
 * A mutable bean for one project. It holds its keys, label, summary text, display order, raw
 * parameter string and the key of its default page, plus a flag marking the default project. Every
 * setter stores its value with no checks.
 */
package com.belritix.designstudiolib.model;

/**
 * Project informations
 */
public class Project {

	private String defaultPageKey;
	/**
	 * Named with an underscore because default is a Java keyword; it is exposed as isDefault and
	 * setDefault.
	 */
	private boolean _default;
	private String label;
	/**
	 * Display position; no sorting or checks are done in this class.
	 */
	private int orderView;
	/**
	 * Kept as raw text; nothing here parses it.
	 */
	private String parameters;
	private String projectKey;
	private String resume;
	private String siteKey;
	private String userKey;

	public boolean isDefault() {
		return _default;
	}
	
	public void setDefault(boolean _default) {
		this._default = _default;
	}
	
	public String getDefaultPageKey() {
		return defaultPageKey;
	}
	
	public void setDefaultPageKey(String defaultPageKey) {
		this.defaultPageKey = defaultPageKey;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public int getOrderView() {
		return orderView;
	}
	
	public void setOrderView(int orderView) {
		this.orderView = orderView;
	}
	
	public String getParameters() {
		return parameters;
	}
	
	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
	
	public String getProjectKey() {
		return projectKey;
	}
	
	public void setProjectKey(String projectKey) {
		this.projectKey = projectKey;
	}
	
	public String getResume() {
		return resume;
	}
	
	public void setResume(String resume) {
		this.resume = resume;
	}
	
	public String getSiteKey() {
		return siteKey;
	}
	
	public void setSiteKey(String siteKey) {
		this.siteKey = siteKey;
	}
	
	public String getUserKey() {
		return userKey;
	}
	
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	
}
