/* Stand-in for the host's resource reference: a resource named by its ID and type. */
package com.ibm.sysmgmt.resource.collection;

import java.util.Objects;

public class ResourceReference {
	private final String name;
	private final String resourceId;
	private final String resourceType;

	public ResourceReference(String name, String resourceId, String resourceType) {
		this.name = name;
		this.resourceId = resourceId;
		this.resourceType = resourceType;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getResourceType() {
		return resourceType;
	}

	/** A plain reference to the same resource. */
	public ResourceReference getResourceReference() {
		return new ResourceReference(name, resourceId, resourceType);
	}

	public boolean equals(Object other) {
		return other instanceof ResourceReference
				&& Objects.equals(resourceId, ((ResourceReference) other).resourceId)
				&& Objects.equals(resourceType, ((ResourceReference) other).resourceType);
	}

	public int hashCode() {
		return Objects.hash(resourceId, resourceType);
	}

	public String toString() {
		return resourceType + ":" + resourceId;
	}
}
