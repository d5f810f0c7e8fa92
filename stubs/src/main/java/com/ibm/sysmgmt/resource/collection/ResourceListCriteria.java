/* Stand-in for the host's resource list criteria: a resource type, a query string and filters. */
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;

public class ResourceListCriteria {
	private String resourceType;
	private String queryString;
	private final List<ResourceFilter> filters = new ArrayList<ResourceFilter>();

	public ResourceListCriteria() {
	}

	public ResourceListCriteria(String resourceType) {
		this.resourceType = resourceType;
	}

	public ResourceListCriteria(String resourceType, String name, String queryString) {
		this.resourceType = resourceType;
		this.queryString = queryString;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public void addResourceFilter(ResourceFilter filter) {
		filters.add(filter);
	}

	public List<ResourceFilter> getResourceFilters() {
		return filters;
	}

	public String toString() {
		return resourceType + "[" + queryString + "] " + filters;
	}
}
