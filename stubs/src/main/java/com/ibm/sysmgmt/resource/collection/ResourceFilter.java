/* Stand-in for the host's resource filter: a resource type and a query string that resources must match. */
package com.ibm.sysmgmt.resource.collection;

public class ResourceFilter {
	private final String resourceType;
	private final String queryString;

	public ResourceFilter(String resourceType, String name, String queryString) {
		this.resourceType = resourceType;
		this.queryString = queryString;
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getQueryString() {
		return queryString;
	}

	public String toString() {
		return resourceType + "[" + queryString + "]";
	}
}
